/*
 * Holds one region row's RegionItemBinding and passes the binding's root view to RecyclerView as
 * the item view.
 */
package app.ui;

import app.binding.model.RegionItemBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class RegionViewHolder extends RecyclerView.ViewHolder {
    public final RegionItemBinding binding;

    public RegionViewHolder(RegionItemBinding regionItemBinding) {
        super(regionItemBinding.root);
        this.binding = regionItemBinding;
    }
}
