// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over an OrderedRealmCollection. With autoUpdate, while attached to a
 * RecyclerView it listens to its RealmResults and calls notifyDataSetChanged() after every commit.
 */
public abstract class RealmRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final boolean autoUpdate;
    /**
     * Every change refreshes the whole list here; Realm's adapter sends item range notifications
     * built from the change set.
     */
    private final RealmChangeListener<Object> listener = changed -> notifyDataSetChanged();
    @Nullable
    private OrderedRealmCollection<T> data;
    private boolean attached;

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        // Unmanaged collections are accepted here; Realm's adapter throws IllegalStateException
        // for them.
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attached = true;
        if (autoUpdate) {
            listen(data, true);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attached = false;
        listen(data, false);
    }

    /**
     * 0 when there is no data or it is no longer valid.
     */
    @Override
    public int getItemCount() {
        return isDataValid() ? data.size() : 0;
    }

    /**
     * Null when there is no data or it is no longer valid.
     */
    @Nullable
    public T getItem(int index) {
        return isDataValid() ? data.get(index) : null;
    }

    @Nullable
    public OrderedRealmCollection<T> getData() {
        return data;
    }

    /**
     * Shows another collection, moving the listener over to it, and refreshes the list.
     */
    public void updateData(@Nullable OrderedRealmCollection<T> data) {
        if (autoUpdate && attached) {
            listen(this.data, false);
            listen(data, true);
        }
        this.data = data;
        notifyDataSetChanged();
    }

    private boolean isDataValid() {
        return data != null && data.isValid();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void listen(@Nullable OrderedRealmCollection<T> collection, boolean on) {
        if (collection instanceof RealmResults) {
            RealmResults results = (RealmResults) collection;
            if (on) {
                results.addChangeListener(listener);
            } else {
                results.removeChangeListener(listener);
            }
        }
    }
}
