/*
 * Runs when an alert dialog is shown, to wire up behaviour that needs the dialog's buttons to
 * exist. Kind 0 forwards everything to MainActivity.onConditionDialogShow. Any other kind replaces
 * the positive button's click listener with an AppPickerClickListener built from the app list, the
 * context, a shared finished flag, a confirmation callback and an array of checked flags. The
 * three Object fields change type with the kind, so the caller must pass matching values.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.binding.model.ConditionEditor;

import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.model.ShowConditionRule;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.List;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final int kind;
    public final AlertDialog dialog;
    public final List apps;
    public final Context context;
    /**
     * A ConditionEditor for kind 0, otherwise a Ref.BooleanRef that is shared with the click
     * listener.
     */
    public final Object finished;
    public final Object onConfirmed;
    public final Object checked;

    public DialogShowListener(AlertDialog alertDialog, List list, Context context, Object finished, Object onConfirmed, Object checked, int kind) {
        this.kind = kind;
        this.dialog = alertDialog;
        this.apps = list;
        this.context = context;
        this.finished = finished;
        this.onConfirmed = onConfirmed;
        this.checked = checked;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int kind = this.kind;
        Context context = this.context;
        Object checkedArg = this.checked;
        Object confirmedArg = this.onConfirmed;
        Object finishedArg = this.finished;
        switch (kind) {
            case 0:
                MainActivity.onConditionDialogShow(this.dialog, this.apps, (MainActivity) context, (ConditionEditor) finishedArg, (ShowConditionRule) confirmedArg, (ShowConditionRule) checkedArg, dialogInterface);
                return;
            default:
                Ref.BooleanRef finished = (Ref.BooleanRef) finishedArg;
                Function1 finishedCallback = (Function1) confirmedArg;
                boolean[] checkedItems = (boolean[]) checkedArg;
                AlertDialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                List apps = this.apps;
                Intrinsics.checkNotNullParameter(apps, "$apps");
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(finished, "$finished");
                Intrinsics.checkNotNullParameter(finishedCallback, "$onConfirmed");
                Intrinsics.checkNotNullParameter(checkedItems, "$checked");
                // getButton only returns a button once the dialog is showing, so this wiring has
                // to happen in onShow. Setting the button's own click listener replaces the
                // default handling, so a positive click no longer dismisses the dialog
                // automatically.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new AppPickerClickListener(apps, context, finished, dialog, finishedCallback, checkedItems));
                return;
        }
    }
}
