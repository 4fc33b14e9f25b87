package a1;

/**
 * Stands for two androidx.transition classes that the shrinker put under one name: PathMotion (the
 * type of a transition's path motion, d1.p_2.t) and ViewUtilsBase (the base that d1.z_2 extends).
 * No caller calls a member of either role: a path motion is only handed from a set to its
 * children, and z_2 brings its own methods.
 */
public abstract class f_2 {
}
