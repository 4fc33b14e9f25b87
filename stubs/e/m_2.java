package e;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * Stands for androidx.appcompat.app.AlertDialog: the real dialog is held in a, and f.k is its
 * positive button once the dialog is shown (before its show listener runs).
 */
public final class m_2 {
    public final AlertDialog a;
    public final Controller f = new Controller();

    /** Stands for the AppCompat AlertController: k is the positive button. */
    public static final class Controller {
        public Button k;
    }

    public m_2(AlertDialog dialog) {
        this.a = dialog;
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        a.setOnShowListener(listener);
    }

    public void show() {
        a.show();
        f.k = a.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** dismiss. */
    public void d() {
        a.dismiss();
    }
}
