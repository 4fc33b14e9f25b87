package j;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * View binding for the item_show_condition layout (shrunk name). ConditionAdapter looks the views
 * up and casts b to g back to their own types.
 */
public final class h4 {
   /** tvConditionApps. */
   @NonNull
   public final TextView a;
   /** The root LinearLayout. */
   @NonNull
   public final View b;
   /** btnDeleteCondition. */
   @NonNull
   public final View c;
   /** btnEditCondition. */
   @NonNull
   public final View d;
   /** switchCondition. */
   @NonNull
   public final View e;
   /** tvConditionLabels. */
   @NonNull
   public final View f;
   /** tvConditionRegion. */
   @NonNull
   public final View g;

   public h4(@NonNull LinearLayout root, @NonNull ImageButton btnDeleteCondition, @NonNull ImageButton btnEditCondition, @NonNull SwitchMaterial switchCondition, @NonNull TextView tvConditionApps, @NonNull TextView tvConditionLabels, @NonNull TextView tvConditionRegion) {
      this.b = root;
      this.c = btnDeleteCondition;
      this.d = btnEditCondition;
      this.e = switchCondition;
      this.a = tvConditionApps;
      this.f = tvConditionLabels;
      this.g = tvConditionRegion;
   }
}
