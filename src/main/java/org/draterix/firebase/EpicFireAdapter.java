/*
 * Shows the snapshots of a FireArray in a RecyclerView, turning each snapshot into a model through
 * a FirebaseViewHolderFactory at bind time. The constructor subscribes to the array, so each add,
 * change, remove, move or invalidate becomes the matching adapter notification, followed by an
 * item-count callback when one is set. Counts and positions come straight from the array, which
 * may be a filtered one. cleanup passes through to the array's own cleanup.
 */
package org.draterix.firebase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import org.draterix.factories.FirebaseViewHolderFactory;
import org.draterix.interfaces.OnFireItemCountChangeListener;
import org.draterix.models.FirebaseModel;
import org.draterix.viewholders.BasicViewHolder;

public class EpicFireAdapter extends RecyclerView.Adapter<BasicViewHolder<FirebaseModel>> {
    protected FireArray mArray;
    protected LayoutInflater mInflater;
    protected FirebaseViewHolderFactory mFactory;
    protected OnFireItemCountChangeListener mItemCountListener;

    public EpicFireAdapter(Context context, FireArray array, FirebaseViewHolderFactory factory) {
        mInflater = LayoutInflater.from(context);
        mArray = array;
        mFactory = factory;
        setOnChangedListener();
    }

    public void setOnChangedListener(){
        mArray.setOnChangedListener(new FireArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex, DataSnapshot ds) {
                switch (type) {
                    case Added:
                        notifyItemInserted(index);
                        break;
                    case Changed:
                        notifyItemChanged(index);
                        break;
                    case Removed:
                        notifyItemRemoved(index);
                        break;
                    case Moved:
                        // Moves carry both positions, old position first as notifyItemMoved
                        // expects.
                        notifyItemMoved(oldIndex, index);
                        break;
                    case Invalidate:
                        notifyDataSetChanged();
                        break;
                    default:
                        throw new IllegalStateException("Incomplete case statement");
                }
                // Runs after every event, Invalidate included, with the array's current count.
                if (mItemCountListener != null) {
                    mItemCountListener.onItemCountChanged(getItemCount());
                }
            }

            @Override
            public void onDataChanged(boolean state, DataSnapshot ds) {
                EpicFireAdapter.this.onDataChanged(state, ds);
            }
        });
    }

    public void setItemCountListener(OnFireItemCountChangeListener listener) {
        mItemCountListener = listener;
    }

    public void cleanup() {
        mArray.cleanup();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses view type 0, so the factory always receives 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mArray.getCount();
    }

    public FirebaseModel getItem(int position) {
        // A new model is built from the snapshot on each call, so binding converts again every
        // time a row is shown.
        return mFactory.getModel(mArray.getItem(position));
    }

    public DatabaseReference getRef(int position) {
        return mArray.getItem(position).getRef();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the key's hash, so they follow the key across moves; two different keys
        // can share a hash.
        return mArray.getItem(position).getKey().hashCode();
    }

    @Override
    public BasicViewHolder<FirebaseModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        return mFactory.create(parent, viewType, mInflater);
    }

    @Override
    public void onBindViewHolder(BasicViewHolder<FirebaseModel> holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * Empty hook that receives the array's onDataChanged calls; subclasses override it.
     */
    public void onDataChanged(boolean state, DataSnapshot ds) {}
}
