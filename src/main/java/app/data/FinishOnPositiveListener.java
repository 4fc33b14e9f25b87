/*
 * Button click handler with the same finished-flag guard as FinishOnCancelListener; AppPicker
 * attaches it to the negative button, and the which argument is not used.
 */
package app.data;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.content.DialogInterface;

public final class FinishOnPositiveListener implements DialogInterface.OnClickListener {
    public final Function0 onDone;
    public final Ref.BooleanRef finished;

    public FinishOnPositiveListener(Ref.BooleanRef finished, Function0 onDone) {
        this.finished = finished;
        this.onDone = onDone;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Ref.BooleanRef finished = this.finished;
        Intrinsics.checkNotNullParameter(finished, "$finished");
        // The callback runs at most once per dialog.
        if (!finished.element) {
            // The flag is shared with the cancel listener, so only the first of the two to fire
            // calls onDone; it is set before the call.
            finished.element = true;
            Function0 it = this.onDone;
            if (it != null) {
                it.invoke();
            }
        }
    }
}
