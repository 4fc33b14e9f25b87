/*
 * Shows MainActivity's showConditions list as RecyclerView rows, one per rule, reading the list
 * live for both the count and each bind. Each bound row shows the rule's apps, its keywords with
 * the minimum match count, and its region text. Its switch, edit and delete buttons get listeners
 * that look up the row's position when they fire. onCreateViewHolder inflates the row layout and
 * checks that every required child view exists before wrapping them in a binding.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.R;
import com.pelvoto.antiburn.model.ShowConditionRule;

import app.binding.model.ItemShowConditionBinding;

import kotlin.collections.CollectionsKt;

public final class ConditionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final MainActivity activity;

    public ConditionAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        // The count comes straight from the activity's list, so any change to that list needs a
        // matching notify call for the rows to stay in step.
        return activity.showConditions.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConditionViewHolder conditionHolder = (ConditionViewHolder) holder;
        MainActivity activity = this.activity;
        ShowConditionRule showConditionRule = (ShowConditionRule) activity.showConditions.get(position);
        ItemShowConditionBinding binding = conditionHolder.binding;
        binding.tvConditionApps.setText(activity.formatAppLabels(showConditionRule.packages()));
        binding.tvConditionLabels
                .setText("关键词：" + CollectionsKt.joinToString(showConditionRule.labelList(), "、", "", "", -1, "...", null)
                + "（≥" + showConditionRule.getMinMatch() + "）");
        binding.tvConditionRegion.setText(activity.formatRegionPct(showConditionRule));
        SwitchMaterial switchMaterial = binding.switchCondition;
        // The old listener is removed before setChecked. Otherwise, restoring this rule's state on
        // a reused row would fire the previous listener and persist a change the user never made.
        switchMaterial.setOnCheckedChangeListener(null);
        switchMaterial.setChecked(showConditionRule.getEnabled());
        // The new listener is built from the holder, not from position, and looks the position up
        // only when it fires.
        switchMaterial.setOnCheckedChangeListener(new ToggleCheckedListener(conditionHolder, activity, 0));
        binding.btnEditCondition.setOnClickListener(new RuleClickListener(conditionHolder, activity, 3));
        binding.btnDeleteCondition.setOnClickListener(new ConditionClickListener(conditionHolder, activity, this));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_show_condition, recyclerView, false);
        // i always holds the ID being looked up, so the exception below names the first child that
        // is missing.
        int i = R.id.btnDeleteCondition;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.btnDeleteCondition);
        if (imageButton != null) {
            i = R.id.btnEditCondition;
            ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.btnEditCondition);
            if (imageButton2 != null) {
                i = R.id.switchCondition;
                SwitchMaterial switchMaterial = (SwitchMaterial) ViewBindings.findChildViewById(inflate, R.id.switchCondition);
                if (switchMaterial != null) {
                    i = R.id.tvConditionApps;
                    TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvConditionApps);
                    if (textView != null) {
                        i = R.id.tvConditionLabels;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvConditionLabels);
                        if (textView2 != null) {
                            i = R.id.tvConditionRegion;
                            TextView textView3 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvConditionRegion);
                            if (textView3 != null) {
                                // The inflated root must be a LinearLayout for this cast to
                                // succeed.
                                return new ConditionViewHolder(new ItemShowConditionBinding((LinearLayout) inflate, imageButton, imageButton2, switchMaterial, textView, textView2, textView3));
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
