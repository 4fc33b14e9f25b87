/*
 * Picks a version-specific helper when the class loads, d0_2 on API 29 and later and c0_2
 * otherwise, and routes view bounds changes through it.
 */
package d1;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import j.q3;

public abstract class y_2 {
    public static c0_2 a;
    public static final q3 b;

    static {
        if (Build.VERSION.SDK_INT >= 29) {
            a = new d0_2();
        } else {
            a = new c0_2();
        }
        b = new q3(Float.class, "translationAlpha", 6);
        new q3(Rect.class, "clipBounds", 7);
    }

    public static void a(final View view, final int left, final int top,
                         final int right, final int bottom) {
        // Delegates to the helper chosen by SDK level, passing the four ints in left, top, right,
        // bottom order.
        a.g(view, left, top, right, bottom);
    }
}
