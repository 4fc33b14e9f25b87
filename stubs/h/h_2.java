package h;

import android.view.View;

import d1.x_2;

/**
 * Stands for androidx.transition.TransitionValuesMaps: the values one transition captured, by
 * view (one map for its start, one for its end).
 */
public final class h_2 {
    public final m.b_2<View, x_2> a = new m.b_2<>();
}
