/*
 * Shows the time-valid promotions of one place in a list backed by a live database query, and
 * opens a chosen promotion in a child StampsFragment placed over the list. newInstance stores the
 * place and an optional action bundle in the arguments; onCreateView reads them and builds the
 * adapter through populate. It then either opens the bundle's promotion at once or keeps the
 * bundle as extras for the next promotion shown. Each data change re-applies accept to pick
 * between the empty view, the list, or opening a single valid promotion directly, which also makes
 * canGoBack false.
 */
package com.belretra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.belretra.GroupActivity;
import com.belretra.R;
import com.belretra.interfaces.Filter;
import com.belretra.interfaces.OnPromotionClickListener;
import com.belretra.models.Place;
import com.belretra.models.Promotion;
import com.belretra.utils.SuperGroupUtil;
import com.belretra.viewholders.RewardBlockViewHolder;

import org.draterix.factories.FirebaseViewHolderFactory;
import org.draterix.firebase.EpicFireAdapter;
import org.draterix.firebase.FilterFireArray;
import org.draterix.models.FirebaseModel;
import org.draterix.viewholders.BasicViewHolder;

import timber.log.Timber;

public class PlacePromotionsFragment extends BaseFragment implements OnPromotionClickListener, Filter<DataSnapshot> {

	@BindView(R.id.progress_indicator)
	View mProgressIndicator;
	@BindView(R.id.promotions_recyclerview)
	RecyclerView mRecyclerView;
	@BindView(R.id.promotions_empty_view)
	View mEmptyView;
	@BindView(R.id.promotion_fragment)
	View mPromotionView;
	@BindView(R.id.promotions_content)
	View mContentView;

	private Context mContext;
	private Place mPlace;
	private EpicFireAdapter mAdapter;

	public PlacePromotionsFragment() {
		// Required empty public constructor
	}

	/**
	 * The action bundle is optional; when present it is read once in onCreateView and then removed
	 * from the arguments, so a recreated view does not act on it again.
	 */
	public static PlacePromotionsFragment newInstance(Place place, Bundle action) {
		PlacePromotionsFragment fragment = new PlacePromotionsFragment();
		Bundle args = new Bundle();
		args.putSerializable("place", place);
		if (action != null) {
			args.putBundle("action_bundle", action);
		}

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_place_promotions, container, false);
		ButterKnife.bind(this, v);

		Bundle args = getArguments();
		mPlace = (Place) args.getSerializable("place");
		// mContext is set in onAttach, which the fragment lifecycle runs before onCreateView, so
		// it is non-null here.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		populate();
		if(args.containsKey("action_bundle")){
			Bundle b = args.getBundle("action_bundle");
			// A bundle naming a promotion opens it immediately; any other bundle is held as extras
			// and passed to the next promotion shown.
			if(b.containsKey("promotion")){
				showPromotion((Promotion)b.getSerializable("promotion"), b);
			}
			else{
				mExtras = b;
			}
			args.remove("action_bundle");
		}
		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mContext = null;
	}

	private void populate(){
		// Matches promotions whose filter/place_promotions child equals "true|false|" followed by
		// this place's key; time validity is checked separately by accept.
		Query query = db("promotions").orderByChild("filter/place_promotions")
				.equalTo("true|false|"+mPlace.getKey());
		// A view recreated while the fragment lives gets a new adapter; the old one's database
		// listeners are released first.
		if(mAdapter != null){
			mAdapter.cleanup();
		}
		mAdapter = new EpicFireAdapter(
				mContext,
				new FilterFireArray(query, this),
				new FirebaseViewHolderFactory() {
					@Override
					public FirebaseModel getModel(DataSnapshot dataSnapshot) {
						Promotion prom = model(dataSnapshot, Promotion.class);
						// Each model gets this fragment as its click listener so taps in the list
						// reach onPromotionClicked.
						prom.setListener(PlacePromotionsFragment.this);
						return prom;
					}

					@Override
					public BasicViewHolder<FirebaseModel> create(ViewGroup parent, int viewType, LayoutInflater inflater) {
						//noinspection unchecked
						return new RewardBlockViewHolder(inflater, parent);
					}
				}) {
			@Override
			public void onDataChanged(boolean hasData, DataSnapshot dataSnapshot) {
				mProgressIndicator.setVisibility(View.GONE);
				mEmptyView.setVisibility(hasData?View.GONE:View.VISIBLE);
				// Once a single promotion has replaced the list, later updates only refresh the
				// progress and empty views.
				if(mHideList){
					return;
				}
				if(hasData){
					// Counts the children that pass accept and keeps the last one, so prom is
					// non-null whenever count is 1.
					int count = 0;
					Promotion prom = null;
					for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
						if(accept(snapshot)){
							++count;
							prom = model(snapshot, Promotion.class);
						}
					}
					// Exactly one valid promotion that is not isSurismiles is shown directly and
					// the list stays hidden from then on; e.g. two children where one has an
					// end_date in the past leave count at 1.
					if(count == 1 && !prom.isSurismiles()){
						mHideList = true;
						if(!mShowingPromotion){
							showPromotion(prom, mExtras);
						}
						mContentView.setVisibility(View.GONE);
					} else if(!mShowingPromotion) {
						mContentView.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		mRecyclerView.setAdapter(mAdapter);
	}

	private boolean mShowingPromotion;
	private boolean mHideList;

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.cleanup();
	}

	private Bundle mExtras;

	@Override
	public void onPromotionClicked(Promotion promotion) {
		showPromotion(promotion, mExtras);
		mExtras = null;
	}

	private void showPromotion(Promotion promotion, Bundle extras){
		// isSurismiles promotions are not opened here; the callback starts GroupActivity with the
		// super group as "place", and no visibility state changes.
		if(promotion.isSurismiles()){
			SuperGroupUtil.getSuperGroup(superGroup -> {
				Intent intent = new Intent(mContext, GroupActivity.class);
				intent.putExtra("place", superGroup);
				mContext.startActivity(intent);
			});
			return;
		}
		mShowingPromotion = true;
		mPromotionView.setVisibility(View.VISIBLE);
		Timber.e("hiding content view");
		mContentView.setVisibility(View.INVISIBLE);
		StampsFragment fragment = StampsFragment.newInstance(mPlace, promotion, extras);
		// commitAllowingStateLoss lets this run after the state was saved, e.g. from a late data
		// callback, at the cost of the transaction not being restored.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.promotion_fragment, fragment)
				.commitAllowingStateLoss();
	}

	 public boolean canGoBack(){
		// False when the list was replaced by a single promotion, since there is no list to go
		// back to.
		return !mHideList && mPromotionView.getVisibility() == View.VISIBLE;
	}

	 public void goBack(){
		mShowingPromotion = false;
		mPromotionView.setVisibility(View.GONE);
		// findFragmentById expects the StampsFragment added by showPromotion to still be in the
		// container.
		getChildFragmentManager().beginTransaction()
				.remove(getChildFragmentManager().findFragmentById(R.id.promotion_fragment))
				.commit();
		mContentView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean accept(DataSnapshot snapshot) {
		// A missing end_date or start_date counts as 0, meaning that side is unbounded.
		long e = snapshot.hasChild("end_date") ?
				snapshot.child("end_date").getValue(Long.class) : 0;
		long s = snapshot.hasChild("start_date") ?
				snapshot.child("start_date").getValue(Long.class) : 0;
		long c = System.currentTimeMillis();
		// Rejects promotions past a positive end or before a positive start: with s=1000, e=2000,
		// c=1500 it returns true; with c=2500 it returns false because c > e; with s=0 and e=0 it
		// always returns true.
		return !(e > 0 && c > e) && (s <= 0 || s <= c);
	}
}
