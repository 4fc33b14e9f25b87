package d1;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Stands for androidx.transition.TransitionManager's MultiListener on scene root b: when the root
 * next draws, captures transition a's end values and plays it (b left to wait in d1.s_2.c: it is
 * dropped when it leaves the window). It listens to a too, to take it off the root's running list
 * when it ends.
 */
public final class r_2 implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener, o_2 {
    public p_2 a;
    public ViewGroup b;

    private void stopWaiting() {
        b.getViewTreeObserver().removeOnPreDrawListener(this);
        b.removeOnAttachStateChangeListener(this);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<p_2> running() {
        m.b_2 all = s_2.b();
        ArrayList<p_2> transitions = (ArrayList<p_2>) all.get(b);
        if (transitions == null) {
            transitions = new ArrayList<>();
            all.put(b, transitions);
        }
        return transitions;
    }

    @Override
    public boolean onPreDraw() {
        stopWaiting();
        if (s_2.c.remove(b)) {
            ArrayList<p_2> running = running();
            ArrayList<p_2> paused = new ArrayList<>(running);
            running.add(a);
            a.a(this);
            a.h(b, false);
            // Those were paused by d1.s_2 while a captured its start values
            for (p_2 transition : paused) {
                transition.x(b);
            }
            a.play(b);
        }
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        stopWaiting();
        s_2.c.remove(b);
        for (p_2 transition : running()) {
            transition.x(b);
        }
    }

    @Override
    public void onTransitionEnd(p_2 transition) {
        running().remove(transition);
        transition.v(this);
    }
}
