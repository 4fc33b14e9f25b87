/*
 * Holds typed references to the views of the activity_main layout and builds them in one pass.
 * inflate creates the layout with no parent, then looks up each required child by its ID in a
 * fixed order; the first lookup that returns null ends the chain, and the method throws with that
 * view's resource name. Only when every lookup succeeds, including one view that is checked but
 * not kept, does it pass the root and eighteen views to the constructor, which just stores them in
 * final fields.
 */
package app.binding.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pelvoto.antiburn.R;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once in the constructor, so a binding never changes which views it
 * points to; a fresh set of views needs a fresh inflate.
 */
public final class ActivityMainBinding {
   /**
    * Top-level view of the layout. inflate casts it to LinearLayout, so the layout's root element
    * must be one, or the call ends in a ClassCastException after all lookups pass.
    */
   @NonNull
   public final LinearLayout rootView;
   @NonNull
   public final MaterialButton btnAddCondition;
   @NonNull
   public final MaterialButton btnAddRegion;
   @NonNull
   public final MaterialButton btnAutostartHint;
   @NonNull
   public final MaterialButton btnBatteryOpt;
   /**
    * Holds the reference only; the binding attaches no adapter, so whoever owns the binding must
    * supply one before any items show.
    */
   @NonNull
   public final RecyclerView recyclerConditions;
   @NonNull
   public final RecyclerView recyclerRegions;
   /**
    * The binding sets no range, progress or listener on this bar; any setup comes from the layout
    * or from the owner.
    */
   @NonNull
   public final SeekBar seekOpacity;
   @NonNull
   public final SwitchMaterial switchAutoDetect;
   @NonNull
   public final SwitchMaterial switchInteractionGate;
   @NonNull
   public final SwitchMaterial switchOverlay;
   @NonNull
   public final TextView tvBatteryStatus;
   @NonNull
   public final TextView tvConditionCount;
   @NonNull
   public final TextView tvConditionEmpty;
   @NonNull
   public final TextView tvEmpty;
   @NonNull
   public final TextView tvOpacity;
   @NonNull
   public final TextView tvOpacityValue;
   @NonNull
   public final TextView tvRegionCount;
   @NonNull
   public final TextView tvStatusBadge;

   public ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAddCondition, @NonNull MaterialButton btnAddRegion, @NonNull MaterialButton btnAutostartHint, @NonNull MaterialButton btnBatteryOpt, @NonNull RecyclerView recyclerConditions, @NonNull RecyclerView recyclerRegions, @NonNull SeekBar seekOpacity, @NonNull SwitchMaterial switchAutoDetect, @NonNull SwitchMaterial switchInteractionGate, @NonNull SwitchMaterial switchOverlay, @NonNull TextView tvBatteryStatus, @NonNull TextView tvConditionCount, @NonNull TextView tvConditionEmpty, @NonNull TextView tvEmpty, @NonNull TextView tvOpacity, @NonNull TextView tvOpacityValue, @NonNull TextView tvRegionCount, @NonNull TextView tvStatusBadge) {
      this.rootView = rootView;
      this.btnAddCondition = btnAddCondition;
      this.btnAddRegion = btnAddRegion;
      this.btnAutostartHint = btnAutostartHint;
      this.btnBatteryOpt = btnBatteryOpt;
      this.recyclerConditions = recyclerConditions;
      this.recyclerRegions = recyclerRegions;
      this.seekOpacity = seekOpacity;
      this.switchAutoDetect = switchAutoDetect;
      this.switchInteractionGate = switchInteractionGate;
      this.switchOverlay = switchOverlay;
      this.tvBatteryStatus = tvBatteryStatus;
      this.tvConditionCount = tvConditionCount;
      this.tvConditionEmpty = tvConditionEmpty;
      this.tvEmpty = tvEmpty;
      this.tvOpacity = tvOpacity;
      this.tvOpacityValue = tvOpacityValue;
      this.tvRegionCount = tvRegionCount;
      this.tvStatusBadge = tvStatusBadge;
   }

   @NonNull
   public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
      // Passing null as parent with attachToRoot false means the root gets no layout params from a
      // parent, and the caller must place rootView in a window or container itself.
      View rootView = inflater.inflate(R.layout.activity_main, null, false);
      // id is set before each lookup so that, when a lookup fails, it still holds the ID that was
      // not found; the error path after the chain depends on this.
      int id = R.id.btnAddCondition;
      // Each cast assumes the view with that ID has the matching class; a view of another type
      // fails here with ClassCastException instead of reaching the null check.
      MaterialButton btnAddCondition = (MaterialButton)ViewBindings.findChildViewById(rootView, id);
      if (btnAddCondition != null) {
         id = R.id.btnAddRegion;
         MaterialButton btnAddRegion = (MaterialButton)ViewBindings.findChildViewById(rootView, id);
         if (btnAddRegion != null) {
            id = R.id.btnAutostartHint;
            MaterialButton btnAutostartHint = (MaterialButton)ViewBindings.findChildViewById(rootView, id);
            if (btnAutostartHint != null) {
               id = R.id.btnBatteryOpt;
               MaterialButton btnBatteryOpt = (MaterialButton)ViewBindings.findChildViewById(rootView, id);
               if (btnBatteryOpt != null) {
                  id = R.id.recyclerConditions;
                  RecyclerView recyclerConditions = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
                  if (recyclerConditions != null) {
                     id = R.id.recyclerRegions;
                     RecyclerView recyclerRegions = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
                     if (recyclerRegions != null) {
                        id = R.id.seekOpacity;
                        SeekBar seekOpacity = (SeekBar)ViewBindings.findChildViewById(rootView, id);
                        if (seekOpacity != null) {
                           id = R.id.switchAutoDetect;
                           SwitchMaterial switchAutoDetect = (SwitchMaterial)ViewBindings.findChildViewById(rootView, id);
                           if (switchAutoDetect != null) {
                              id = R.id.switchInteractionGate;
                              SwitchMaterial switchInteractionGate = (SwitchMaterial)ViewBindings.findChildViewById(rootView, id);
                              if (switchInteractionGate != null) {
                                 id = R.id.switchOverlay;
                                 SwitchMaterial switchOverlay = (SwitchMaterial)ViewBindings.findChildViewById(rootView, id);
                                 if (switchOverlay != null) {
                                    id = R.id.tvAutoDetectHint;
                                    // Required in the layout, but not kept in the binding
                                    TextView tvAutoDetectHint = (TextView)ViewBindings.findChildViewById(rootView, id);
                                    // A missing hint view aborts inflate the same way a kept view
                                    // does, with its own ID in the error message.
                                    if (tvAutoDetectHint != null) {
                                       id = R.id.tvBatteryStatus;
                                       TextView tvBatteryStatus = (TextView)ViewBindings.findChildViewById(rootView, id);
                                       if (tvBatteryStatus != null) {
                                          id = R.id.tvConditionCount;
                                          TextView tvConditionCount = (TextView)ViewBindings.findChildViewById(rootView, id);
                                          if (tvConditionCount != null) {
                                             id = R.id.tvConditionEmpty;
                                             TextView tvConditionEmpty = (TextView)ViewBindings.findChildViewById(rootView, id);
                                             if (tvConditionEmpty != null) {
                                                id = R.id.tvEmpty;
                                                TextView tvEmpty = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                if (tvEmpty != null) {
                                                   id = R.id.tvOpacity;
                                                   TextView tvOpacity = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                   if (tvOpacity != null) {
                                                      id = R.id.tvOpacityValue;
                                                      TextView tvOpacityValue = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                      if (tvOpacityValue != null) {
                                                         id = R.id.tvRegionCount;
                                                         TextView tvRegionCount = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                         if (tvRegionCount != null) {
                                                            id = R.id.tvStatusBadge;
                                                            TextView tvStatusBadge = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                            if (tvStatusBadge != null) {
                                                               // Reached only after all nineteen lookups returned
                                                               // views.
                                                               return new ActivityMainBinding((LinearLayout)rootView, btnAddCondition, btnAddRegion, btnAutostartHint, btnBatteryOpt, recyclerConditions, recyclerRegions, seekOpacity, switchAutoDetect, switchInteractionGate, switchOverlay, tvBatteryStatus, tvConditionCount, tvConditionEmpty, tvEmpty, tvOpacity, tvOpacityValue, tvRegionCount, tvStatusBadge);
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached when some lookup returned null. Example: if btnAddCondition and btnAddRegion exist
      // but btnAutostartHint does not, id is R.id.btnAutostartHint and getResourceName gives its
      // package:id/btnAutostartHint form for the message.
      String missingId = rootView.getResources().getResourceName(id);
      // Throwing instead of returning null means a caller never gets a partly filled binding.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
