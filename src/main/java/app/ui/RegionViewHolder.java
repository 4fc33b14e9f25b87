package app.ui;

import app.binding.model.RegionItemBinding;

import z0.f1_2;

/**
 * Keeps the region row binding. Its root is handed to the base holder.
 */
public final class RegionViewHolder extends f1_2 {
    public final RegionItemBinding binding;

    public RegionViewHolder(RegionItemBinding regionItemBinding) {
        super(regionItemBinding.root);
        this.binding = regionItemBinding;
    }
}
