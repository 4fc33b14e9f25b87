/*
 * Holds one condition row's ItemShowConditionBinding and gives the binding's root view to
 * RecyclerView as the item view.
 */
package app.ui;

import app.binding.model.ItemShowConditionBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class ConditionViewHolder extends RecyclerView.ViewHolder {
    public final ItemShowConditionBinding binding;

    public ConditionViewHolder(ItemShowConditionBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
