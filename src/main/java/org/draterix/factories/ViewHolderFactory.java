/*
 * Builds the holder for a view type; adapters pass the parent and their own inflater on each
 * create.
 */
package org.draterix.factories;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.draterix.viewholders.BasicViewHolder;

public abstract class ViewHolderFactory<T> {
    public abstract BasicViewHolder<T> create(ViewGroup parent, int viewType, LayoutInflater inflater);
}
