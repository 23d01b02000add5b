/*
 * Lists countries from a Firebase-backed array in a RecyclerView and, when includeAll is set, puts
 * a synthetic "all" country at position 0. In that case every array index is shifted up by one.
 * getItemCount adds the row, change events are renumbered before they reach RecyclerView, and
 * getItem and getItemId subtract one to reach the array.
 */
package com.belretra.adapters;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.belretra.R;
import com.belretra.interfaces.OnCountrySelectListener;
import com.belretra.models.Country;

import org.draterix.factories.FirebaseViewHolderFactory;
import org.draterix.firebase.EpicFireAdapter;
import org.draterix.firebase.FireArray;
import org.draterix.models.FirebaseModel;

public class CountrySelectAdapter extends EpicFireAdapter {

    /**
     * When true, adapter position 0 is the synthetic row and array item i sits at position i + 1.
     */
    private boolean mIncludeAll;

    private Country mCountry;

    public CountrySelectAdapter(Context context, FireArray array,
                                FirebaseViewHolderFactory factory, boolean includeAll,
                                OnCountrySelectListener listener) {
        super(context, array, factory);
        mIncludeAll = includeAll;

        // Built once with code "all", a localized name and the listener passed in; getItem returns
        // this same object for position 0.
        mCountry = new Country();
        mCountry.setName(context.getString(R.string.filter_all));
        mCountry.setCode("all");
        mCountry.setListener(listener);
    }

    @Override
    public int getItemCount() {
        // With includeAll the count is the array size plus one, so 5 countries give 6 rows and an
        // empty array still gives the single all row.
        if (mIncludeAll && mArray.getCount() > 0)
            return  mArray.getCount() + 1;
        else
            return mIncludeAll ? 1 : mArray.getCount();
    }

    @Override
    public void setOnChangedListener() {
        mArray.setOnChangedListener(new FireArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex, DataSnapshot snapshot) {
                if (mIncludeAll) {
                    // An array event at index 2 becomes a RecyclerView notification for position
                    // 3, matching the offset getItem applies.
                    index++;
                    oldIndex++;
                }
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
                        notifyItemMoved(oldIndex, index);
                        break;
                    case Invalidate:
                        notifyDataSetChanged();
                        break;
                    default:
                        // Reached only for an event type the switch does not handle.
                        throw new IllegalStateException("Incomplete case statement");
                }
            }

            @Override
            public void onDataChanged(boolean isEmpty, DataSnapshot snapshot) {

            }
        });
    }

    @Override
    public FirebaseModel getItem(int position) {
        if (mIncludeAll) {
            if (position == 0)
                return mCountry;
            return mFactory.getModel(mArray.getItem(position - 1));
        }
        return mFactory.getModel(mArray.getItem(position));
    }

    @Override
    public long getItemId(int position) {
        // Position 0 returns id 0 whether or not the all row is shown; other rows use the hash of
        // their snapshot key, after the same one-position shift.
        if (position == 0)
            return 0;
        return mArray.getItem(mIncludeAll ? position - 1 : position).getKey().hashCode();
    }
}
