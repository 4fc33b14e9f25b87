package app.binding.model;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * View binding for the item_show_condition layout, one row of the main screen's show-condition
 * list. ConditionAdapter looks the views up and hands them over, in the parameter order shown.
 */
public final class ItemShowConditionBinding {
   @NonNull
   public final LinearLayout root;
   @NonNull
   public final ImageButton btnDeleteCondition;
   @NonNull
   public final ImageButton btnEditCondition;
   @NonNull
   public final SwitchMaterial switchCondition;
   @NonNull
   public final TextView tvConditionApps;
   @NonNull
   public final TextView tvConditionLabels;
   @NonNull
   public final TextView tvConditionRegion;

   public ItemShowConditionBinding(@NonNull LinearLayout root, @NonNull ImageButton btnDeleteCondition, @NonNull ImageButton btnEditCondition, @NonNull SwitchMaterial switchCondition, @NonNull TextView tvConditionApps, @NonNull TextView tvConditionLabels, @NonNull TextView tvConditionRegion) {
      this.root = root;
      this.btnDeleteCondition = btnDeleteCondition;
      this.btnEditCondition = btnEditCondition;
      this.switchCondition = switchCondition;
      this.tvConditionApps = tvConditionApps;
      this.tvConditionLabels = tvConditionLabels;
      this.tvConditionRegion = tvConditionRegion;
   }
}
