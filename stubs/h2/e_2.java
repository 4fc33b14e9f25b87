package h2;

import kotlin.Unit;

/** Stands for kotlin.Unit: the one value that a callback without a result returns. */
public final class e_2 {
    public static final e_2 a = new e_2();

    private e_2() {
    }

    @Override
    public String toString() {
        return Unit.INSTANCE.toString();
    }
}
