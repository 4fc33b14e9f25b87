package q2;

/** Stands for kotlin.jvm.internal.Lambda, the base of compiled Kotlin lambdas. */
public abstract class h_2 extends kotlin.jvm.internal.Lambda {
    public h_2(int arity) {
        super(arity);
    }
}
