package androidx.fragment.app;

import androidx.transition.Scene;

/**
 * Stands for two static helpers that the shrinker put in one class: a string join (d1.x_2's
 * toString) and the exit of the scene a root holds as current (d1.s_2, androidx.transition's
 * Scene.getCurrentScene(root) then exit()).
 */
public abstract class g1_2 {
    public static String g(String first, String second) {
        return first + second;
    }

    /** tag: the root's transition_current_scene tag; only a Scene there has an exit to run. */
    public static void k(Object tag) {
        if (tag instanceof Scene) {
            ((Scene) tag).exit();
        }
    }
}
