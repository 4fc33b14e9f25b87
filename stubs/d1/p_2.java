package d1;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stands for androidx.transition.Transition: captures values of the views under a scene root
 * before and after a change, builds an animator for each view that changed (createAnimator, by
 * subclass), runs them on the framework's animators and tells its listeners when it starts and
 * ends.
 */
public abstract class p_2 implements Cloneable {
    /** Start delay and duration (-1: unset) and interpolator, put on each animator it runs. */
    public long b = -1L;
    public long c = -1L;
    public TimeInterpolator d;
    /** Target views; when empty, every view under the scene root is one. */
    public ArrayList<View> f = new ArrayList<>();
    /** The set this transition is a child of. */
    public u_2 i;
    /**
     * Propagation and path motion: kept, and handed from a set to its children. Nothing sets
     * either, and neither type has a member to call, so no animator reads them.
     */
    public a2.p_2 s;
    public a1.f_2 t;

    private h.h_2 startValues = new h.h_2();
    private h.h_2 endValues = new h.h_2();
    private ArrayList<o_2> listeners = new ArrayList<>();
    // Animators built by l and not yet started by y, and those started and not yet ended
    private ArrayList<Animator> built = new ArrayList<>();
    private ArrayList<Animator> running = new ArrayList<>();
    // F calls not yet matched by m: the transition has ended when it is back to 0
    private int starts;

    /** Captures the start values of one view into values.a. */
    public abstract void d(x_2 values);

    /** Captures the end values of one view into values.a. */
    public abstract void g(x_2 values);

    /** Propagation values: only a propagation adds any, and none is ever set. */
    public void f(x_2 values) {
    }

    /** The animator for one view from its start to its end values (either may be null), or null. */
    protected Animator createAnimator(ViewGroup sceneRoot, x_2 start, x_2 end) {
        return null;
    }

    public boolean s(View view) {
        return f.isEmpty() || f.contains(view);
    }

    public void A(a2.p_2 propagation) {
        s = propagation;
    }

    public void B(TimeInterpolator interpolator) {
        d = interpolator;
    }

    public void C(a1.f_2 pathMotion) {
        t = pathMotion;
    }

    /** The setting a set hands on under its flag 2; the shrinker dropped its value, so none is kept. */
    public void D() {
    }

    public void E(long startDelay) {
        b = startDelay;
    }

    public void z(long duration) {
        c = duration;
    }

    public String G(String indent) {
        String text = indent + getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + ":";
        if (c != -1L) {
            text += " dur(" + c + ")";
        }
        if (b != -1L) {
            text += " dly(" + b + ")";
        }
        if (d != null) {
            text += " interp(" + d + ")";
        }
        return f.isEmpty() ? text : text + " tgts(" + f + ")";
    }

    public void a(o_2 listener) {
        listeners.add(listener);
    }

    public void v(o_2 listener) {
        listeners.remove(listener);
    }

    public void b(View target) {
        f.add(target);
    }

    public void w(View target) {
        f.remove(target);
    }

    /** Captures the start (start true) or end values of the targets, or of every view under sceneRoot. */
    public void h(ViewGroup sceneRoot, boolean start) {
        (start ? startValues : endValues).a.clear();
        if (f.isEmpty()) {
            captureTree(sceneRoot, start);
        } else {
            for (View target : f) {
                capture(target, start);
            }
        }
    }

    private void captureTree(View view, boolean start) {
        capture(view, start);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int n = 0; n < group.getChildCount(); n++) {
                captureTree(group.getChildAt(n), start);
            }
        }
    }

    private void capture(View view, boolean start) {
        x_2 values = new x_2(view);
        if (start) {
            d(values);
        } else {
            g(values);
        }
        values.c.add(this);
        f(values);
        (start ? startValues : endValues).a.put(view, values);
    }

    /** Pairs the captured start and end values by view, builds the animators and runs them. */
    public void play(ViewGroup sceneRoot) {
        ArrayList<x_2> starts = new ArrayList<>();
        ArrayList<x_2> ends = new ArrayList<>();
        for (x_2 start : startValues.a.values()) {
            starts.add(start);
            ends.add(endValues.a.get(start.b));
        }
        for (x_2 end : endValues.a.values()) {
            if (!startValues.a.containsKey(end.b)) {
                starts.add(null);
                ends.add(end);
            }
        }
        l(sceneRoot, startValues, endValues, starts, ends);
        y();
    }

    /** Builds the animators for the paired values of startList and endList. */
    public void l(ViewGroup sceneRoot, h.h_2 startMaps, h.h_2 endMaps,
                  ArrayList<x_2> startList, ArrayList<x_2> endList) {
        for (int n = 0; n < startList.size(); n++) {
            // Only values that this transition captured count for it: a set's children each
            // capture into the set's values.
            x_2 start = startList.get(n);
            x_2 end = endList.get(n);
            if (start != null && !start.c.contains(this)) {
                start = null;
            }
            if (end != null && !end.c.contains(this)) {
                end = null;
            }
            Animator animator = start == null && end == null ? null : createAnimator(sceneRoot, start, end);
            if (animator != null) {
                built.add(animator);
            }
        }
    }

    /** Starts the built animators; the transition ends when the last of them ends, or at once. */
    public void y() {
        F();
        for (Animator animator : built) {
            if (c >= 0L) {
                animator.setDuration(c);
            }
            if (b > 0L) {
                animator.setStartDelay(b + animator.getStartDelay());
            }
            if (d != null) {
                animator.setInterpolator(d);
            }
            F();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    running.add(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    running.remove(animation);
                    animation.removeListener(this);
                    m();
                }
            });
            animator.start();
        }
        built.clear();
        m();
    }

    /** Start: listeners hear of it on the first of nested calls. */
    public void F() {
        if (starts++ == 0) {
            for (o_2 listener : new ArrayList<>(listeners)) {
                listener.onTransitionStart(this);
            }
        }
    }

    /** End: listeners hear of it when every F has been matched. */
    public void m() {
        if (--starts == 0) {
            for (o_2 listener : new ArrayList<>(listeners)) {
                listener.onTransitionEnd(this);
            }
        }
    }

    /** Pauses the running animators (a new transition on the root captures its start values). */
    public void u(View sceneRoot) {
        for (Animator animator : new ArrayList<>(running)) {
            animator.pause();
        }
    }

    /** Resumes what u paused. */
    public void x(ViewGroup sceneRoot) {
        for (Animator animator : new ArrayList<>(running)) {
            animator.resume();
        }
    }

    /** A copy with the same settings, targets and listeners, and nothing captured or running. */
    @Override
    public p_2 clone() {
        try {
            p_2 copy = (p_2) super.clone();
            copy.f = new ArrayList<>(f);
            copy.listeners = new ArrayList<>(listeners);
            copy.startValues = new h.h_2();
            copy.endValues = new h.h_2();
            copy.built = new ArrayList<>();
            copy.running = new ArrayList<>();
            copy.starts = 0;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
