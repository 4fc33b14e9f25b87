package d1;

/** Stands for androidx.transition.Transition.TransitionListener: a transition's start and end. */
public interface o_2 {
    default void onTransitionStart(p_2 transition) {
    }

    default void onTransitionEnd(p_2 transition) {
    }
}
