/*
 * Sends a click on one of a region row's buttons to the matching MainActivity action, using that
 * row's current position.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvoto.antiburn.MainActivity;

public final class RegionActionListener implements View.OnClickListener {
    // 0: edit visibility, 1: edit apps, otherwise delete
    public final int kind;
    public final RegionViewHolder holder;
    public final MainActivity activity;

    public RegionActionListener(RegionViewHolder holder, MainActivity activity, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    // The position is read at click time, not when the listener is built, so a row
                    // that has moved since binding still acts on its own region. NO_POSITION is
                    // returned while the holder has no valid adapter position, such as during
                    // removal, and the call is skipped.
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        activity.editRegionVisibility(position);
                    }
                    return;
                }
            case 1:
                {
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        activity.editRegionApps(position);
                    }
                    return;
                }
            // Any kind other than 0 and 1 deletes, which is how RegionAdapter uses kind 2.
            default:
                {
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        activity.deleteRegion(position);
                    }
                    return;
                }
        }
    }
}
