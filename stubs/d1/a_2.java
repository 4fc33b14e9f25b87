package d1;

/**
 * Stands for androidx.transition.AutoTransition: the set d1.s_2 fills with its default children
 * (fade out, change bounds, fade in). All it does is the set's.
 */
public class a_2 extends u_2 {
}
