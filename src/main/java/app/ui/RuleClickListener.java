/*
 * Handles clicks tied to show-condition rules on the main screen. Kinds 0 to 2 pass a
 * ConditionEditor to MainActivity's bottom, top or full preset handlers. Other kinds treat the
 * stored object as a list row holder and open the rule at that row for editing.
 */
package app.ui;

import android.view.View;

import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.model.ShowConditionRule;

import app.binding.model.ConditionEditor;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class RuleClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * A ConditionEditor for kinds 0 to 2 and a ConditionViewHolder otherwise; onClick casts it by
     * kind.
     */
    public final Object holder;
    public final MainActivity activity;

    public RuleClickListener(Object holder, MainActivity activity, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        Object target = this.holder;
        switch (kind) {
            case 0:
                MainActivity.onPresetBottomClick((ConditionEditor) target, mainActivity, view);
                return;
            case 1:
                MainActivity.onPresetTopClick((ConditionEditor) target, mainActivity, view);
                return;
            case 2:
                MainActivity.onPresetFullClick((ConditionEditor) target, mainActivity, view);
                return;
            default:
                RecyclerView.ViewHolder holder = (ConditionViewHolder) target;
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Read at click time so the current row is edited even after rows above it were
                // removed. NO_POSITION means the row is unbound, and the click is ignored.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    mainActivity.editShowCondition((ShowConditionRule) mainActivity.showConditions.get(position));
                    return;
                }
                return;
        }
    }
}
