package androidx.fragment.app;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import e.i_2;
import e.m_2;

/**
 * Stands for androidx.appcompat.app.AlertDialog.Builder: title and buttons go straight to the
 * real builder, the params in b are applied to it when a() creates the dialog.
 */
public final class k_2 {
    public final i_2 b = new i_2();
    private final AlertDialog.Builder builder;

    public k_2(Context context) {
        this.builder = new AlertDialog.Builder(context);
    }

    /** setTitle. */
    public k_2 g(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /** setPositiveButton. */
    public k_2 f(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /** setNegativeButton. */
    public k_2 d(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** create. */
    public m_2 a() {
        if (b.u) {
            builder.setMultiChoiceItems(b.p, b.t, b.x);
        }
        if (b.n != null) {
            builder.setOnCancelListener(b.n);
        }
        return new m_2(builder.create());
    }
}
