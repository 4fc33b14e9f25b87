package app.ui;

import android.widget.LinearLayout;

import j.h4;

import z0.f1_2;

/**
 * Holds the row binding so bind code can reach the row's views.
 */
public final class ConditionViewHolder extends f1_2 {
    public final h4 binding;

    public ConditionViewHolder(h4 binding) {
        super((LinearLayout) binding.b);
        this.binding = binding;
    }
}
