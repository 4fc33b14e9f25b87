package app.data;

import a2.p_2;
import p2.a_2;
import q2.j_2;

import android.content.DialogInterface;

/**
 * The flag is shared with the button listener of the same dialog, so onDone fires once, whichever
 * path ends the dialog.
 */
public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final a_2 onDone;
    public final j_2 finished;

    public FinishOnCancelListener(j_2 finished, a_2 onDone) {
        this.finished = finished;
        this.onDone = onDone;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        j_2 finished = this.finished;
        p_2.u(finished, "$finished");
        // The callback runs at most once per dialog.
        if (!finished.a) {
            finished.a = true;
            a_2 it = this.onDone;
            // onDone may be null; the flag is set either way.
            if (it != null) {
                it.a();
            }
        }
    }
}
