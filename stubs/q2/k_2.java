package q2;

/** Stands for kotlin.jvm.internal.Ref.IntRef: an int that lambdas share. */
public final class k_2 {
    public int a;
}
