/*
 * Groups child transitions under one parent and passes each setting and lifecycle call on to the
 * children. Children run together when y is true, or one after another when it is false. Settings
 * already applied to the group are recorded as bits in B, so H can replay them on children added
 * later, and each child's i field points back to this group. When y starts, it registers one t_2
 * instance on every child and sets z to the child count.
 */
package d1;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class u_2 extends p_2 {
    /**
     * Set to the child count each time y starts.
     */
    public int z;
    /**
     * Children in insertion order, which is also their run order when y is false.
     */
    public ArrayList<p_2> x = new ArrayList<>();
    // true: children start together; false: each starts after the previous one ends
    public boolean y = true;
    public boolean A = false;
    // Settings already pushed to the children, replayed on children added later
    public int B = 0;

    @Override
    public final void A(a2.p_2 propagation) {
        this.s = propagation;
        // Bit 8 lets H hand this propagation to children added later.
        B |= 8;
        int numTransitions = x.size();
        for (int i = 0; i < numTransitions; ++i) {
            x.get(i).A(propagation);
        }
    }

    @Override
    public final void B(TimeInterpolator interpolator) {
        B |= 1;
        ArrayList<p_2> transitions = this.x;
        if (transitions != null) {
            int numTransitions = transitions.size();
            for (int i = 0; i < numTransitions; ++i) {
                this.x.get(i).B(interpolator);
            }
        }
        // Stored on the group after the children get it; d is what H later copies to new children.
        this.d = interpolator;
    }

    @Override
    public final void C(a1.f_2 pathMotion) {
        super.C(pathMotion);
        B |= 4;
        if (x != null) {
            for (int i = 0; i < x.size(); ++i) {
                x.get(i).C(pathMotion);
            }
        }
    }

    @Override
    public final void D() {
        B |= 2;
        int numTransitions = x.size();
        for (int i = 0; i < numTransitions; ++i) {
            x.get(i).D();
        }
    }

    @Override
    public final void E(long delay) {
        // Only records the delay on the group; l adds it to the children when they are created
        // rather than pushing it now.
        this.b = delay;
    }

    @Override
    public final String G(String indent) {
        String result = super.G(indent);
        for (int i = 0; i < x.size(); ++i) {
            // Each nesting level is indented by two more spaces, so nested groups print as a tree.
            result = result + "\n" + x.get(i).G(indent + "  ");
        }
        return result;
    }

    public final void H(p_2 transition) {
        x.add(transition);
        // Links the child back to this group; clone relinks cloned children in the same way.
        transition.i = this;
        // A negative c means no delay was set, so only a value of 0 or more is copied to the new
        // child.
        long startDelay = this.c;
        if (startDelay >= 0L) {
            transition.z(startDelay);
        }
        // Bit 1 replays the interpolator, 2 replays D, 4 the path motion and 8 the propagation,
        // matching the bits set by B, D, C and A.
        if ((B & 1) != 0) {
            transition.B(d);
        }
        if ((B & 2) != 0) {
            transition.D();
        }
        if ((B & 4) != 0) {
            transition.C(t);
        }
        if ((B & 8) != 0) {
            transition.A(s);
        }
    }

    @Override
    public final void a(o_2 transitionListener) {
        super.a(transitionListener);
    }

    @Override
    public final void b(View view) {
        // Adds the view as a target to every child and to the group's own list f; w undoes both.
        for (int i = 0; i < x.size(); ++i) {
            x.get(i).b(view);
        }
        f.add(view);
    }

    @Override
    public final void d(x_2 values) {
        // Values are offered to a child only if both the group and that child accept the view
        // through s. Each child that captured them is appended to values.c.
        if (s(values.b)) {
            for (p_2 child : x) {
                if (child.s(values.b)) {
                    child.d(values);
                    values.c.add(child);
                }
            }
        }
    }

    @Override
    public final void f(x_2 values) {
        // Unlike d and g, f reaches every child without the s check.
        int numTransitions = x.size();
        for (int i = 0; i < numTransitions; ++i) {
            x.get(i).f(values);
        }
    }

    @Override
    public final void g(x_2 values) {
        if (s(values.b)) {
            for (p_2 child : x) {
                if (child.s(values.b)) {
                    child.g(values);
                    values.c.add(child);
                }
            }
        }
    }

    @Override
    public final p_2 clone() {
        u_2 clone = (u_2) super.clone();
        // A new list of cloned children is built, with each clone's parent set to the copy, so the
        // copy and the original do not share child objects.
        clone.x = new ArrayList<>();
        int numTransitions = x.size();
        for (int i = 0; i < numTransitions; i++) {
            p_2 cloneChild = x.get(i).clone();
            clone.x.add(cloneChild);
            cloneChild.i = clone;
        }
        return clone;
    }

    @Override
    public final void l(ViewGroup sceneRoot, h.h_2 startValues,
                        h.h_2 endValues, ArrayList startValuesList,
                        ArrayList endValuesList) {
        long startDelay = this.b;
        int numTransitions = x.size();
        for (int i = 0; i < numTransitions; i++) {
            p_2 childTransition = x.get(i);
            // The group's own delay b is added to every child when children run together, but only
            // to the first child when they run in sequence, since later ones wait on their
            // predecessor. For example, group delay 100 with child delay 50 gives 150, and a child
            // with no delay gets 100.
            if (startDelay > 0L && (y || i == 0)) {
                long childStartDelay = childTransition.b;
                if (childStartDelay > 0L) {
                    childTransition.E(childStartDelay + startDelay);
                } else {
                    childTransition.E(startDelay);
                }
            }
            childTransition.l(sceneRoot, startValues, endValues,
                    startValuesList, endValuesList);
        }
    }

    @Override
    public final void u(View view) {
        super.u(view);
        int numTransitions = x.size();
        for (int i = 0; i < numTransitions; ++i) {
            x.get(i).u(view);
        }
    }

    @Override
    public final void v(o_2 transitionListener) {
        super.v(transitionListener);
    }

    @Override
    public final void w(View view) {
        for (int i = 0; i < x.size(); ++i) {
            x.get(i).w(view);
        }
        f.remove(view);
    }

    @Override
    public final void x(ViewGroup sceneRoot) {
        super.x(sceneRoot);
        int numTransitions = x.size();
        for (int i = 0; i < numTransitions; ++i) {
            x.get(i).x(sceneRoot);
        }
    }

    @Override
    public final void y() {
        // With no children, the group calls F and m at once and returns.
        if (x.isEmpty()) {
            F();
            m();
            return;
        }
        t_2 listener = new t_2();
        listener.a = this;
        for (p_2 child : x) {
            child.a(listener);
        }
        z = x.size();
        if (!y) {
            // Chain the children so each one starts when the previous one ends
            for (int i = 1; i < x.size(); ++i) {
                p_2 previous = x.get(i - 1);
                p_2 next = x.get(i);
                // Each g_2 registered on child i-1 is given child i, so only the first child is
                // started below.
                previous.a(new g_2(this, 2, next));
            }
            p_2 firstTransition = x.get(0);
            if (firstTransition != null) {
                firstTransition.y();
            }
        } else {
            for (p_2 child : x) {
                child.y();
            }
        }
    }

    @Override
    public final void z(long startDelay) {
        this.c = startDelay;
        // A negative delay is recorded on the group but is not pushed to the children.
        if (startDelay >= 0L) {
            ArrayList<p_2> transitions = this.x;
            if (transitions != null) {
                int numTransitions = transitions.size();
                for (int i = 0; i < numTransitions; ++i) {
                    this.x.get(i).z(startDelay);
                }
            }
        }
    }
}
