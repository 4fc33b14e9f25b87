/*
 * Handles clicks for the show-condition list on the main screen in two modes, picked by which
 * constructor was used. Mode 0 hands a list of apps and a ConditionEditor to MainActivity's app
 * picker. Mode 1 removes the bound row from the activity's showConditions, persists the list,
 * tells the adapter and refreshes the empty state. The two Object fields change meaning with the
 * mode, so their casts in onClick depend on that pairing.
 */
package app.ui;

import android.view.View;

import com.pelvoto.antiburn.MainActivity;

import app.binding.model.ConditionEditor;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

public final class ConditionClickListener implements View.OnClickListener {

    /**
     * Set only by the constructors: 1 for the row-delete constructor and 0 for the app-picker one.
     */
    public final int kind;
    public final Object holderOrList;
    public final MainActivity activity;
    public final Object adapterOrCallback;

    public ConditionClickListener(ConditionViewHolder conditionViewHolder, MainActivity mainActivity, ConditionAdapter conditionAdapter) {
        this.kind = 1;
        this.holderOrList = conditionViewHolder;
        this.activity = mainActivity;
        this.adapterOrCallback = conditionAdapter;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        Object adapterOrEditor = this.adapterOrCallback;
        Object holderOrList = this.holderOrList;
        switch (kind) {
            case 0:
                MainActivity.onPickApps(mainActivity, (List) holderOrList, (ConditionEditor) adapterOrEditor, view);
                return;
            default:
                RecyclerView.ViewHolder holder = (ConditionViewHolder) holderOrList;
                RecyclerView.Adapter adapter = (ConditionAdapter) adapterOrEditor;
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(adapter, "this$1");
                // The position is read at click time rather than captured at bind time, because
                // earlier removals shift rows. For example, after row 1 is removed, the holder
                // that showed row 3 reports 2.
                int position = holder.getBindingAdapterPosition();
                // -1: the holder is no longer bound to an item
                if (position != RecyclerView.NO_POSITION) {
                    // Order: the item is removed from the list and the list persisted, then
                    // notifyItemRemoved gets the same position, then the empty state is updated.
                    mainActivity.showConditions.remove(position);
                    mainActivity.persistShowConditions();
                    adapter.notifyItemRemoved(position);
                    mainActivity.updateConditionEmptyState();
                    return;
                }
                return;
        }
    }

    /**
     * Mode 0 constructor. The ArrayList and editor are handed to MainActivity.onPickApps on every
     * click.
     */
    public ConditionClickListener(ConditionEditor conditionEditor, ArrayList arrayList, MainActivity mainActivity) {
        this.kind = 0;
        this.activity = mainActivity;
        this.holderOrList = arrayList;
        this.adapterOrCallback = conditionEditor;
    }
}
