/*
 * Copies each checkbox toggle into the boolean array it was given, which AppPicker also passes to
 * the dialog's show listener.
 */
package app.data;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public MultiChoiceListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        boolean[] checked = this.checked;
        Intrinsics.checkNotNullParameter(checked, "$checked");
        // which is the row position, equal to the item's index in that array.
        checked[which] = isChecked;
    }
}
