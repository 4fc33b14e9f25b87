/*
 * Holds the values captured for one view, keyed by name, plus the list of transitions that
 * captured them. Two instances are equal when they refer to the same view object and hold equal
 * maps. The hash combines the same two parts, keeping equals and hashCode consistent.
 */
package d1;

import android.view.View;

import androidx.fragment.app.g1_2;

import java.util.ArrayList;
import java.util.HashMap;

public final class x_2 {
    public final HashMap<String, Object> a = new HashMap<String, Object>();
    /**
     * Filled by a group's d and g with each child that captured these values.
     */
    public final ArrayList<p_2> c = new ArrayList<>();
    public final View b;

    public x_2(View view) {
        this.b = view;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof x_2) {
            x_2 that = (x_2) other;
            if (this.b == that.b && this.a.equals(that.a)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = b.hashCode();
        result = 31 * result + a.hashCode();
        return result;
    }

    @Override
    public String toString() {
        String returnValue = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
        returnValue = g1_2.g(returnValue +
                "    view = " + b + "\n", "    values:");
        for (String s : a.keySet()) {
            returnValue += "    " + s + ": " + a.get(s) + "\n";
        }
        return returnValue;
    }
}
