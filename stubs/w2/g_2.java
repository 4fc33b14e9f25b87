package w2;

import kotlin.text.StringsKt;

/** Stands for kotlin.text.StringsKt: the calls are handed on to it. */
public abstract class g_2 {
    /** trim. */
    public static CharSequence o1(String text) {
        return StringsKt.trim((CharSequence) text);
    }

    /** contains(other, ignoreCase). */
    public static boolean h1(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    /** substringAfterLast('.'), the whole text when it has no dot. */
    public static String n1(String text) {
        return StringsKt.substringAfterLast(text, '.', text);
    }
}
