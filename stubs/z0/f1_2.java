package z0;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Stands for androidx.recyclerview.widget.RecyclerView.ViewHolder. */
public class f1_2 extends RecyclerView.ViewHolder {
    public f1_2(View itemView) {
        super(itemView);
    }

    /** The bound item's position, -1 (NO_POSITION) when there is none. */
    public final int c() {
        return getBindingAdapterPosition();
    }
}
