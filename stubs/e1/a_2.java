package e1;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** Stands for androidx.viewbinding.ViewBindings. */
public abstract class a_2 {
    public static View c(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
