package h0;

import android.view.View;

/** Stands for androidx.core.view.ViewCompat's isLaidOut, handed on to the framework. */
public abstract class m0_2 {
    public static boolean c(View view) {
        return view.isLaidOut();
    }
}
