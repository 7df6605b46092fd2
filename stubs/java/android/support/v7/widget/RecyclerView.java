// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7, not served): shows every item of its
// adapter, built through the adapter's view holders, in the scrolling row of its LinearLayoutManager; no recycling.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Rebuilds every item with a fresh holder whenever the manager, adapter or data is set or changes;
 * RecyclerView lays out lazily and reuses holders.
 */
public class RecyclerView extends FrameLayout {

    private LinearLayoutManager layoutManager;
    private Adapter adapter;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        removeAllViews();
        addView(layoutManager.scroller);
        fill();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        fill();
    }

    void fill() {
        if (layoutManager != null && adapter != null) {
            layoutManager.list.removeAllViews();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.addItem(layoutManager.list, i);
            }
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.fill();
            }
        }

        void addItem(LinearLayout list, int position) {
            // Always view type 0, unlike RecyclerView, which passes each item's own type.
            VH holder = onCreateViewHolder(list, 0);
            onBindViewHolder(holder, position);
            list.addView(holder.itemView);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
