package q2;

/** Stands for kotlin.jvm.internal.Ref.BooleanRef: a boolean that lambdas share. */
public final class j_2 {
    public boolean a;
}
