package d1;

/**
 * Stands for androidx.transition.TransitionSet's TransitionSetListener, on each child of set a:
 * the set starts with its first child and ends when the last running child (a.z counts them)
 * ends.
 */
public final class t_2 implements o_2 {
    public u_2 a;

    @Override
    public void onTransitionStart(p_2 transition) {
        if (!a.A) {
            a.F();
            a.A = true;
        }
    }

    @Override
    public void onTransitionEnd(p_2 transition) {
        if (--a.z == 0) {
            a.A = false;
            a.m();
        }
        transition.v(this);
    }
}
