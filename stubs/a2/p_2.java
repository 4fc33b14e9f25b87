package a2;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stands for kotlin.jvm.internal.Intrinsics (the static checks, handed on to it) and, as a type,
 * for androidx.transition.TransitionPropagation (what d1.p_2 keeps as its propagation).
 */
public class p_2 {
    public static boolean g(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void u(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void t(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void r(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void T0(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /** kotlin.collections.listOf(vararg). */
    public static List b0(Object[] elements) {
        return ArraysKt.asList(elements);
    }
}
