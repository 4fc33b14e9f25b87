package app.ui;

import android.widget.CompoundButton;

import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.model.ShowConditionRule;

import z0.f1_2;

/**
 * Kind 0 handles a show-condition switch. Any other value handles a region switch.
 */
public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    // 0: show condition switch, otherwise region switch
    public final int kind;
    public final f1_2 holder;
    public final MainActivity activity;

    public ToggleCheckedListener(f1_2 holder, MainActivity activity, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (kind) {
            case 0:
                {
                    int position = holder.c();
                    // When the holder reports -1, the toggle is dropped and nothing is changed or
                    // saved.
                    if (position != -1) {
                        ((ShowConditionRule) activity.showConditions.get(position)).setEnabled(z);
                        // The rules are saved on every toggle, right after the rule changes.
                        activity.persistShowConditions();
                    }
                    return;
                }
            default:
                {
                    int position = holder.c();
                    if (position != -1) {
                        activity.toggleRegion(position, z);
                    }
                    return;
                }
        }
    }
}
