package p2;

import kotlin.jvm.functions.Function1;

/** Stands for kotlin.jvm.functions.Function1; d is its invoke. */
public interface l_2 extends Function1 {
    Object d(Object p1);

    @Override
    default Object invoke(Object p1) {
        return d(p1);
    }
}
