package d1;

/**
 * Stands for the shrunk listeners of androidx.transition.TransitionSet, told apart by kind. Kind
 * 2, the one callers make, starts the next child c of the one-after-another set a when the child
 * it listens to ends.
 */
public final class g_2 implements o_2 {
    public final u_2 a;
    public final int b;
    public final p_2 c;

    public g_2(u_2 set, int kind, p_2 next) {
        a = set;
        b = kind;
        c = next;
    }

    @Override
    public void onTransitionEnd(p_2 transition) {
        if (b == 2) {
            c.y();
            transition.v(this);
        }
    }
}
