package d1;

import android.text.PrecomputedText;
import android.text.TextPaint;

/**
 * Static access to {@link PrecomputedText.Params.Builder}.
 */
public abstract class v_2 {

    /**
     * Creates a {@link PrecomputedText.Params.Builder} for the given paint.
     *
     * @param paint  the text paint to use for rendering the text
     */
    public static PrecomputedText.Params.Builder i(final TextPaint paint) {
        // Only the paint is given. The builder's other settings stay at their defaults.
        return new PrecomputedText.Params.Builder(paint);
    }

    /**
     * Calls {@link PrecomputedText.Params.Builder#build()} and drops the result.
     *
     * @param builder  the instance on which <code>build</code> must be called
     */
    public static void p(final PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
