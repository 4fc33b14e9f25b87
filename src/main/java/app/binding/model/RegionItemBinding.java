/*
 * Carries the ten views of one region row as final fields, so code that fills the row reads each
 * view by name instead of searching the view tree again. Nothing is looked up or checked here: the
 * constructor only stores what it is handed, and @NonNull on each parameter is an annotation, not
 * a runtime check.
 */
package app.binding.model;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * View binding for the item_region layout, one row of the main screen's region list. RegionAdapter
 * looks the views up and hands them over, in the parameter order shown.
 */
public final class RegionItemBinding {
   @NonNull
   public final LinearLayout root;
   @NonNull
   public final ImageButton btnDelete;
   @NonNull
   public final MaterialButton btnEditApps;
   @NonNull
   public final MaterialButton btnEditVisibility;
   @NonNull
   public final ImageView ivMaskPreview;
   @NonNull
   public final SwitchMaterial switchRegion;
   @NonNull
   public final TextView tvRegionApps;
   @NonNull
   public final TextView tvRegionInfo;
   @NonNull
   public final TextView tvRegionSize;
   @NonNull
   public final TextView tvRegionVisibility;

   /**
    * The caller must pass the views in exactly this order. Two MaterialButtons and four TextViews
    * sit next to each other here, so swapping two arguments of the same type still compiles and
    * wires the wrong view into the row.
    */
   public RegionItemBinding(@NonNull LinearLayout root, @NonNull ImageButton btnDelete, @NonNull MaterialButton btnEditApps, @NonNull MaterialButton btnEditVisibility, @NonNull ImageView ivMaskPreview, @NonNull SwitchMaterial switchRegion, @NonNull TextView tvRegionApps, @NonNull TextView tvRegionInfo, @NonNull TextView tvRegionSize, @NonNull TextView tvRegionVisibility) {
      this.root = root;
      this.btnDelete = btnDelete;
      this.btnEditApps = btnEditApps;
      this.btnEditVisibility = btnEditVisibility;
      this.ivMaskPreview = ivMaskPreview;
      this.switchRegion = switchRegion;
      this.tvRegionApps = tvRegionApps;
      this.tvRegionInfo = tvRegionInfo;
      this.tvRegionSize = tvRegionSize;
      this.tvRegionVisibility = tvRegionVisibility;
   }
}
