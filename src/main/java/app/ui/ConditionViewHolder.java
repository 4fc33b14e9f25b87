package app.ui;

import android.widget.LinearLayout;

import j.h4;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the row binding so bind code can reach the row's views.
 */
public final class ConditionViewHolder extends RecyclerView.ViewHolder {
    public final h4 binding;

    public ConditionViewHolder(h4 binding) {
        super((LinearLayout) binding.b);
        this.binding = binding;
    }
}
