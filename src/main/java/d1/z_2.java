package d1;

import android.view.View;

public abstract class z_2 extends a1.f_2 {

    // Cleared once the transition alpha accessors turn out to be missing at runtime;
    // plain alpha is used from then on.
    public static boolean c = true;


    public float c(View view) {
        if (c) {
            try {
                // After one failure, both getter and setter skip the call for the rest of the
                // process.
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                c = false;
            }
        }
        return view.getAlpha();
    }


    public void d(View view, float alpha) {
        if (c) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                c = false;
            }
        }
        view.setAlpha(alpha);
    }
}
