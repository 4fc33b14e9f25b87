package e;

import android.content.DialogInterface;

/**
 * Stands for the AppCompat AlertController.AlertParams: what AppPicker sets on the builder before
 * androidx.fragment.app.k_2.a() hands it to AlertDialog.Builder.
 */
public final class i_2 {
    /** The list items. */
    public CharSequence[] p;
    /** The multi-choice listener. */
    public DialogInterface.OnMultiChoiceClickListener x;
    /** The checked state of each item. */
    public boolean[] t;
    /** Whether the list is multi-choice. */
    public boolean u;
    public DialogInterface.OnCancelListener n;
}
