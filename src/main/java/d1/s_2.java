/*
 * Starts a deferred transition on a view group, at most once per root while that root stays in the
 * pending list. A shared default is used when no transition is given, and whichever transition is
 * chosen is cloned first. Each transition already listed for the root in a per-thread map gets
 * u(sceneRoot). The clone is then handed to an r_2 listener registered for pre-draw and
 * attach-state events on the root.
 */
package d1;

import android.view.ViewGroup;

import androidx.fragment.app.g1_2;

import com.pelvoto.antiburn.R;

import h0.a1_2;
import h0.m0_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class s_2 {
    public static final a_2 a;
    public static final ThreadLocal<WeakReference<m.b_2>> b;
    /**
     * Roots with a transition queued. It is checked first, so a second call for the same root is
     * ignored while the root stays listed.
     */
    public static final ArrayList<ViewGroup> c;

    static {
        a_2 autoTransition = new a_2();
        autoTransition.y = false;
        autoTransition.H(new h_2(2));
        autoTransition.H(new f_2());
        autoTransition.H(new h_2(1));
        a = autoTransition;
        b = new ThreadLocal<>();
        c = new ArrayList<>();
    }

    public static void a(final ViewGroup sceneRoot,
                         final p_2 transition) {
        ArrayList<ViewGroup> pendingTransitions = s_2.c;
        if (!pendingTransitions.contains(sceneRoot)) {
            WeakHashMap viewMap = a1_2.a;
            // Roots that fail m0_2.c get no transition and are not queued.
            if (m0_2.c(sceneRoot)) {
                pendingTransitions.add(sceneRoot);
                p_2 transitionClone = transition;
                if (transitionClone == null) {
                    transitionClone = a;
                }
                // Cloned so that h and the listener work on a copy, not on the shared default or
                // the caller's object.
                transitionClone = transitionClone.clone();
                ArrayList<p_2> currentTransitions =
                        (ArrayList<p_2>) b().getOrDefault(sceneRoot, null);
                if (currentTransitions != null && currentTransitions.size() > 0) {
                    for (p_2 previousTransition : currentTransitions) {
                        previousTransition.u(sceneRoot);
                    }
                }
                if (transitionClone != null) {
                    transitionClone.h(sceneRoot, true);
                }
                g1_2.k(sceneRoot.getTag(R.id.transition_current_scene));
                // The scene tag on the root is cleared after its old value is passed to g1_2.k.
                sceneRoot.setTag(R.id.transition_current_scene, null);
                if (transitionClone != null) {
                    r_2 listener = new r_2();
                    listener.a = transitionClone;
                    listener.b = sceneRoot;
                    sceneRoot.addOnAttachStateChangeListener(listener);
                    sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
                }
            }
        }
    }

    // Per-thread map, held weakly and recreated once collected.
    public static m.b_2 b() {
        WeakReference<m.b_2> runningTransitions = s_2.b.get();
        if (runningTransitions != null) {
            m.b_2 transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        m.b_2 transitions = new m.b_2();
        s_2.b.set(new WeakReference<>(transitions));
        return transitions;
    }
}
