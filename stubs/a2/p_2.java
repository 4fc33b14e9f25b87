package a2;

/**
 * Stands for androidx.transition.TransitionPropagation, as the type that d1.p_2 keeps as its
 * propagation.
 */
public class p_2 {
}
