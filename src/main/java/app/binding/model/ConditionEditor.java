package app.binding.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.pelvoto.antiburn.R;

/**
 * View binding for the dialog_show_condition layout: the show-condition dialog's keywords, minimum
 * match, the four region edges (percent of the screen), the apps label with its pick button and
 * the three region presets.
 */
public final class ConditionEditor {
   @NonNull
   public final ScrollView rootView;
   @NonNull
   public final EditText etKeywords;
   @NonNull
   public final EditText etMinMatch;
   @NonNull
   public final EditText etRegionLeft;
   @NonNull
   public final EditText etRegionTop;
   @NonNull
   public final EditText etRegionRight;
   @NonNull
   public final EditText etRegionBottom;
   @NonNull
   public final TextView tvConditionAppsLabel;
   @NonNull
   public final Button btnPickApps;
   @NonNull
   public final Button btnPresetBottom;
   @NonNull
   public final Button btnPresetTop;
   @NonNull
   public final Button btnPresetFull;

   private ConditionEditor(View rootView) {
      this.rootView = (ScrollView) rootView;
      this.etKeywords = find(rootView, R.id.etKeywords);
      this.etMinMatch = find(rootView, R.id.etMinMatch);
      this.etRegionLeft = find(rootView, R.id.etRegionLeft);
      this.etRegionTop = find(rootView, R.id.etRegionTop);
      this.etRegionRight = find(rootView, R.id.etRegionRight);
      this.etRegionBottom = find(rootView, R.id.etRegionBottom);
      this.tvConditionAppsLabel = find(rootView, R.id.tvConditionAppsLabel);
      this.btnPickApps = find(rootView, R.id.btnPickApps);
      this.btnPresetBottom = find(rootView, R.id.btnPresetBottom);
      this.btnPresetTop = find(rootView, R.id.btnPresetTop);
      this.btnPresetFull = find(rootView, R.id.btnPresetFull);
   }

   /** Fails fast, as ActivityMainBinding does, naming the first view missing from the layout. */
   @SuppressWarnings("unchecked")
   private static <T extends View> T find(View rootView, int id) {
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
         throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
      }
      return (T) view;
   }

   /** The layout is inflated with no parent: the dialog takes rootView as its content. */
   @NonNull
   public static ConditionEditor inflate(@NonNull LayoutInflater inflater) {
      return new ConditionEditor(inflater.inflate(R.layout.dialog_show_condition, null, false));
   }
}
