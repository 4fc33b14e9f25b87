/*
 * Reacts to a row switch by resolving the holder's current position and applying the new checked
 * state to that row's condition rule or region.
 */
package app.ui;

import android.widget.CompoundButton;

import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.model.ShowConditionRule;

import androidx.recyclerview.widget.RecyclerView;

public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    // 0: show condition switch, otherwise region switch
    public final int kind;
    public final RecyclerView.ViewHolder holder;
    public final MainActivity activity;

    public ToggleCheckedListener(RecyclerView.ViewHolder holder, MainActivity activity, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0:
                {
                    // Reading the position when the change happens keeps a moved row acting on its
                    // own item. NO_POSITION skips the change.
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        ((ShowConditionRule) activity.showConditions.get(position)).setEnabled(isChecked);
                        activity.persistShowConditions();
                    }
                    return;
                }
            default:
                {
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Enabling or disabling the region is delegated to toggleRegion, with the
                        // position and the new state.
                        activity.toggleRegion(position, isChecked);
                    }
                    return;
                }
        }
    }
}
