/*
 * Drives a RecyclerView from an in-memory list of models, where each model reports its own view
 * type and a ViewHolderFactory builds the holder for that type. On every bind the holder receives
 * this adapter as both a resource registry and a lifecycle registry, so it can enlist resources to
 * destroy and listeners for pause and resume. The hosting screen forwards onPause and onResume,
 * and detaching from the RecyclerView destroys the enlisted resources. The item methods edit the
 * list, then send the matching fine-grained change notification.
 */
package org.draterix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.draterix.factories.ViewHolderFactory;
import org.draterix.interfaces.DestroyableResource;
import org.draterix.interfaces.LifecycleListener;
import org.draterix.interfaces.LifecycleManager;
import org.draterix.interfaces.ResourceCleaner;
import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

public class BasicAdapter<T extends ViewTypeModel>
        extends RecyclerView.Adapter<BasicViewHolder<T>>
        implements ResourceCleaner, LifecycleManager {

    private LayoutInflater mInflater;
    /**
     * A LinkedList, so get(position) during binding walks the list; subclasses may reach it
     * directly.
     */
    protected List<T> mItems;
    private ViewHolderFactory<T> mFactory;
    /**
     * Filled by holders through addResourceCleaner with no duplicate check, so a resource added
     * twice is destroyed twice.
     */
    private List<DestroyableResource> mResources = new ArrayList<>();
    private List<LifecycleListener> mLifecycleListeners = new ArrayList<>();

    public BasicAdapter(Context context, ViewHolderFactory<T> factory) {
        this(context, factory, null);
    }

    public BasicAdapter(Context context, ViewHolderFactory<T> factory, List<T> items) {
        mInflater = LayoutInflater.from(context);
        mFactory = factory;
        mItems = new LinkedList<>();
        if (items != null) {
            setItems(items);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Detach is where enlisted resources are destroyed; the list is not emptied, so a later
        // cleanup destroys them again unless holders removed them.
        cleanup();
    }

    public void cleanup() {
        for (DestroyableResource r : mResources) {
            r.destroy();
        }
    }

    public void onPause() {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onPause();
        }
    }

    public void onResume() {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onResume();
        }
    }

    /**
     * Asks getItemViewType for every position, so it is linear in the item count; false for an
     * empty list.
     */
    public boolean containsViewTypeModel(int viewType) {
        for (int i = 0; i < mItems.size(); i++) {
            if (getItemViewType(i) == viewType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onViewAttachedToWindow(BasicViewHolder<T> holder) {
        super.onViewAttachedToWindow(holder);
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BasicViewHolder<T> holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

    @Override
    public BasicViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return mFactory.create(parent, viewType, mInflater);
    }

    @Override
    public void onBindViewHolder(BasicViewHolder<T> holder, int position) {
        // Runs on every bind, including rebinds of a recycled holder, before bind sees the new
        // item.
        holder.onPrepareResourceClean(this);
        holder.onPrepareLifecycleListener(this);
        holder.bind(mItems.get(position));
    }

    @Override
    public void addResourceCleaner(DestroyableResource resource) {
        mResources.add(resource);
    }

    @Override
    public void removeResourceCleaner(DestroyableResource resource) {
        mResources.remove(resource);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < mItems.size()) {
            return mItems.get(position).getViewType();
        }
        return -1;
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        // Listeners stay unique by equals, so a holder rebound many times is registered once.
        if (mLifecycleListeners.contains(listener)) {
            return;
        }
        mLifecycleListeners.add(listener);
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        mLifecycleListeners.remove(listener);
    }

    public void setItems(Collection<? extends T> items) {
        // A null collection keeps the current items, yet still sends a full refresh.
        if (items != null) {
            mItems.clear();
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItems(Collection<? extends T> items) {
        if (items != null) {
            // The old size is the first new position: with 3 items, adding 2 reports an insert of
            // 2 starting at 3.
            int size = mItems.size();
            mItems.addAll(items);
            notifyItemRangeInserted(size, items.size());
        }
    }

    public int indexOf(T t) {
        return mItems.indexOf(t);
    }

    /**
     * Returns the live list; edits through it send no notification.
     */
    public List<T> getItems() {
        return mItems;
    }

    public T removeItem(int position) {
        T t = mItems.remove(position);
        notifyItemRemoved(position);
        return t;
    }

    public void addItem(T t) {
        int size = mItems.size();
        mItems.add(t);
        notifyItemInserted(size);
    }

    public void addItem(int position, T t) {
        mItems.add(position, t);
        notifyItemInserted(position);
    }

    /**
     * Remove then insert at the target: [a, b, c] with from 0 and to 2 becomes [b, c, a], which is
     * what notifyItemMoved(0, 2) describes.
     */
    public void moveItem(int from, int to) {
        T t = mItems.remove(from);
        mItems.add(to, t);
        notifyItemMoved(from, to);
    }

    public void clearItems() {
        if (mItems != null) {
            mItems.clear();
        }
        notifyDataSetChanged();
    }
}
