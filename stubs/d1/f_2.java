package d1;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import j.q3;

/**
 * Stands for androidx.transition.ChangeBounds: moves and resizes a view that keeps its parent
 * from its start bounds to its end ones.
 */
public class f_2 extends p_2 {
    private static final String BOUNDS = "android:changeBounds:bounds";
    private static final String PARENT = "android:changeBounds:parent";
    private static final q3<Rect> EDGES = new q3<>(Rect.class, "bounds", 0);

    @Override
    public void d(x_2 values) {
        capture(values);
    }

    @Override
    public void g(x_2 values) {
        capture(values);
    }

    private static void capture(x_2 values) {
        View view = values.b;
        if (view.isLaidOut() || view.getWidth() != 0 || view.getHeight() != 0) {
            values.a.put(BOUNDS, new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
            values.a.put(PARENT, view.getParent());
        }
    }

    @Override
    protected Animator createAnimator(ViewGroup sceneRoot, x_2 start, x_2 end) {
        if (start == null || end == null) {
            return null;
        }
        Rect from = (Rect) start.a.get(BOUNDS);
        Rect to = (Rect) end.a.get(BOUNDS);
        if (from == null || to == null || from.equals(to) || start.a.get(PARENT) != end.a.get(PARENT)) {
            return null;
        }
        // The view is laid out at its end bounds already: back to the start ones before it draws
        EDGES.set(end.b, from);
        return ObjectAnimator.ofObject(end.b, EDGES, new RectEvaluator(), from, to);
    }
}
