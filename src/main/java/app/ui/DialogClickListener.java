/*
 * Routes alert-dialog button clicks to static handlers on either CalibrationActivity or
 * MainActivity, chosen by the code given at construction. Codes 0 to 2 cast the target to
 * CalibrationActivity, and every other code casts it to MainActivity, so code and activity type
 * must be paired or the click throws ClassCastException.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvoto.antiburn.CalibrationActivity;
import com.pelvoto.antiburn.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int requestCode;
    public final AppCompatActivity target;

    public DialogClickListener(AppCompatActivity target, int requestCode) {
        this.requestCode = requestCode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The dialog's which argument is passed on unchanged, so each handler can still tell which
        // button fired.
        int code = this.requestCode;
        AppCompatActivity activity = this.target;
        switch (code) {
            case 0:
                CalibrationActivity.onPositiveDialogClick((CalibrationActivity) activity, dialogInterface, which);
                break;
            case 1:
                CalibrationActivity.onNegativeDialogClick((CalibrationActivity) activity, dialogInterface, which);
                break;
            case 2:
                CalibrationActivity.onNeutralDialogClick((CalibrationActivity) activity, dialogInterface, which);
                break;
            default:
                MainActivity.onOpenAppDetailsClick((MainActivity) activity, dialogInterface, which);
                break;
        }
    }
}
