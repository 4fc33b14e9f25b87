package d1;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands for androidx.transition.Fade with its Visibility base: by mode (bit 1 in, bit 2 out) it
 * fades in on the transition alpha a view that becomes shown, and fades out one that stops being
 * shown: hidden ones are drawn as visible until the fade ends, removed ones in the root's overlay.
 */
public class h_2 extends p_2 {
    private static final String VISIBILITY = "android:visibility:visibility";
    private static final String PARENT = "android:visibility:parent";
    private static final String LOCATION = "android:visibility:screenLocation";
    private static final String ALPHA = "android:fade:transitionAlpha";

    private final int mode;

    public h_2(int mode) {
        this.mode = mode;
    }

    @Override
    public void d(x_2 values) {
        capture(values);
        values.a.put(ALPHA, y_2.a.c(values.b));
    }

    @Override
    public void g(x_2 values) {
        capture(values);
    }

    private static void capture(x_2 values) {
        values.a.put(VISIBILITY, values.b.getVisibility());
        values.a.put(PARENT, values.b.getParent());
        int[] location = new int[2];
        values.b.getLocationInWindow(location);
        values.a.put(LOCATION, location);
    }

    private static boolean shown(x_2 values) {
        return values != null && (Integer) values.a.get(VISIBILITY) == View.VISIBLE
                && values.a.get(PARENT) != null;
    }

    @Override
    protected Animator createAnimator(final ViewGroup sceneRoot, x_2 start, x_2 end) {
        final View view;
        float from;
        float to;
        // What to undo when the fade ends: the hidden visibility to put back, the overlay to leave
        final int hiddenAs;
        final boolean inOverlay;
        if (!shown(start) && shown(end) && (mode & 1) != 0) {
            view = end.b;
            from = 0f;
            to = 1f;
            hiddenAs = -1;
            inOverlay = false;
        } else if (shown(start) && !shown(end) && (mode & 2) != 0) {
            view = start.b;
            from = (Float) start.a.get(ALPHA);
            to = 0f;
            inOverlay = end == null || end.a.get(PARENT) == null;
            if (inOverlay) {
                // Gone from the tree: drawn in the root's overlay at its old place in the window
                int[] was = (int[]) start.a.get(LOCATION);
                int[] root = new int[2];
                sceneRoot.getLocationInWindow(root);
                view.offsetLeftAndRight(was[0] - root[0] - view.getLeft());
                view.offsetTopAndBottom(was[1] - root[1] - view.getTop());
                sceneRoot.getOverlay().add(view);
                hiddenAs = -1;
            } else {
                // Still in the tree: drawn as visible for the fade, without a new layout
                hiddenAs = (Integer) end.a.get(VISIBILITY);
                view.setTransitionVisibility(View.VISIBLE);
            }
        } else {
            return null;
        }
        y_2.a.d(view, from);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, y_2.b, from, to);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                y_2.a.d(view, 1f);
                if (hiddenAs >= 0) {
                    view.setTransitionVisibility(hiddenAs);
                }
                if (inOverlay) {
                    sceneRoot.getOverlay().remove(view);
                }
            }
        });
        return animator;
    }
}
