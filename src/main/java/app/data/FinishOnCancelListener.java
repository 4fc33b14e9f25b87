/*
 * Dialog cancel handler that runs the optional onDone callback, guarded by a finished flag it
 * shares with the dialog's other listeners in AppPicker.
 */
package app.data;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.content.DialogInterface;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final Function0 onDone;
    public final Ref.BooleanRef finished;

    public FinishOnCancelListener(Ref.BooleanRef finished, Function0 onDone) {
        this.finished = finished;
        this.onDone = onDone;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        Ref.BooleanRef finished = this.finished;
        Intrinsics.checkNotNullParameter(finished, "$finished");
        // The callback runs at most once per dialog.
        if (!finished.element) {
            // The flag is set before the call, so other holders of the same flag see the dialog as
            // done even if onDone throws.
            finished.element = true;
            Function0 it = this.onDone;
            if (it != null) {
                it.invoke();
            }
        }
    }
}
