/*
 * Base RecyclerView holder that inflates its own item layout, keeps the inflater's context for
 * subclasses and leaves filling the views to bind. Subclasses opt into resource cleanup or
 * lifecycle callbacks just by implementing the matching interface; the two prepare methods check
 * for it and register the holder, and do nothing otherwise.
 */
package org.draterix.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.draterix.interfaces.DestroyableResource;
import org.draterix.interfaces.LifecycleListener;
import org.draterix.interfaces.LifecycleManager;
import org.draterix.interfaces.ResourceCleaner;

public abstract class BasicViewHolder<T> extends RecyclerView.ViewHolder {

    protected Context context;

    public BasicViewHolder(LayoutInflater inflater, ViewGroup parent, int resId) {
        // attachToRoot is false because RecyclerView adds item views to the parent itself; parent
        // is passed only so the layout params resolve.
        super(inflater.inflate(resId, parent, false));
        context = inflater.getContext();
    }

    public abstract void bind(T item);

    public void onPrepareResourceClean(ResourceCleaner cleaner) {
        // noinspection ConstantConditions
        if (this instanceof DestroyableResource) {
            cleaner.addResourceCleaner((DestroyableResource) this);
        }
    }

    public void onPrepareLifecycleListener(LifecycleManager manager) {
        // noinspection ConstantConditions
        if (this instanceof LifecycleListener) {
            manager.addLifecycleListener((LifecycleListener) this);
        }
    }

    public void onViewAttachedToWindow() {}

    public void onViewDetachedFromWindow() {}

}
