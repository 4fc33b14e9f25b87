package z0;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stands for androidx.recyclerview.widget.RecyclerView.Adapter: a() is the item count, c binds a
 * holder, d creates one, and a's calls are the adapter's change notices.
 */
public abstract class g0_2 extends RecyclerView.Adapter<f1_2> {
    public final Notifier a = new Notifier();

    public abstract int a();

    public abstract void c(f1_2 holder, int position);

    public abstract f1_2 d(RecyclerView parent);

    @Override
    public final int getItemCount() {
        return a();
    }

    @Override
    public final void onBindViewHolder(f1_2 holder, int position) {
        c(holder, position);
    }

    @Override
    public final f1_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return d((RecyclerView) parent);
    }

    /** Stands for the adapter's data observable. */
    public final class Notifier {
        /** notifyItemChanged. */
        public void c(int position) {
            notifyItemChanged(position);
        }

        /** notifyItemRemoved. */
        public void d(int position) {
            notifyItemRemoved(position);
        }
    }
}
