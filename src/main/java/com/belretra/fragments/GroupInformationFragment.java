/*
 * Shows a grid of information icons for the place passed in through the arguments, and opens
 * whichever detail the user asks for. onCreateView reads the place, adds one InformationIcon per
 * kind of data the place has, and gives each icon this fragment as its InformationProvider. Each
 * provider method either starts an outside app directly, when exactly one entry exists, or adds a
 * detail fragment over the child container R.id.info_fragment on the child back stack. mContext is
 * set in onAttach and cleared in onDetach, so onCreateView and the provider methods rely on the
 * fragment being attached.
 */
package com.belretra.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.R;
import com.belretra.decorators.ItemOffsetDecoration;
import com.belretra.factories.GeneralViewHolderFactory;
import com.belretra.interfaces.InformationProvider;
import com.belretra.models.InformationIcon;
import com.belretra.models.Place;
import com.belretra.models.PlaceData;

import java.util.ArrayList;
import java.util.List;

import org.draterix.adapters.BasicAdapter;
import org.draterix.interfaces.ViewTypeModel;

public class GroupInformationFragment extends BaseFragment implements InformationProvider {

    /**
     * Read from the arguments in onCreateView; every provider method reads it, so they expect the
     * view to have been created first.
     */
    private Place mPlace;
    /**
     * Set in onAttach and null after onDetach; the icons, the adapter, toasts and mail use it.
     */
    private Context mContext;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    private BasicAdapter<ViewTypeModel> mAdapter;

    public GroupInformationFragment() { }

    /**
     * The place goes into the arguments Bundle under "place", because the framework restores
     * arguments when it recreates the fragment, while plain fields are lost.
     */
    public static GroupInformationFragment newInstance(Place place) {
        GroupInformationFragment fragment = new GroupInformationFragment();
        Bundle args = new Bundle();
        args.putSerializable("place", place);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_group_information, container, false);
        ButterKnife.bind(this, view);
        // Requires arguments holding "place", as newInstance sets; the empty constructor alone
        // leaves getArguments() null.
        mPlace = (Place) getArguments().getSerializable("place");
        // Icons are added in a fixed order, which is also their grid order, read left to right.
        // With every kind present, mail, call, social, about fill the first row and location
        // starts the second. Location is added with no check, so the list always holds at least
        // one icon.
        List<ViewTypeModel> models = new ArrayList<>();
        if(mPlace.hasEmails()) models.add(new InformationIcon(mContext, InformationIcon.TYPE_MAIL, this));
        if(mPlace.hasPhoneNumbers()) models.add(new InformationIcon(mContext, InformationIcon.TYPE_CALL, this));
        if(mPlace.hasSocials()) models.add(new InformationIcon(mContext, InformationIcon.TYPE_SOCIAL_MEDIA, this));
        if(mPlace.hasIntroduction()) models.add(new InformationIcon(mContext, InformationIcon.TYPE_ABOUT, this));
        models.add(new InformationIcon(mContext, InformationIcon.TYPE_LOCATION, this)); // locations
        if(mPlace.hasWebshop()) models.add(new InformationIcon(mContext, InformationIcon.TYPE_WEBSHOP, this));
        if(mPlace.hasTerms()) models.add(new InformationIcon(mContext, InformationIcon.TYPE_TERMS, this));
        if(mPlace.hasLinks()) models.add(new InformationIcon(mContext, InformationIcon.TYPE_LINKS, this));
        if(mPlace.hasWebsites()) models.add(new InformationIcon(mContext, InformationIcon.TYPE_WEBSITES, this));
        mAdapter = new BasicAdapter<>(mContext, new GeneralViewHolderFactory(), models);
        // Four columns, so for example nine icons fill rows of 4, 4 and 1.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(mContext, R.dimen.information_spacing));
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void call() {
        // Exactly one number opens the dialer with it directly; any other count, zero included,
        // opens PlacePhoneFragment to list them.
        List<PlaceData> phones = mPlace.getPhoneNumbers();
        if(phones.size() == 1) {
            String phone = phones.get(0).getData();
            Uri uri = Uri.parse("tel:" + phone);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            // ACTION_DIAL only fills in the dialler and needs no call permission. A device with no
            // dialer gets a toast, as in PhoneNumberViewHolder.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mContext, R.string.place_information_browser_missing, Toast.LENGTH_LONG).show();
            }
        } else {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            Fragment fragment = PlacePhoneFragment.newInstance(mPlace);
            // Each detail view is added over this one rather than replacing it, and addToBackStack
            // lets Back or a close button pop it off again.
            // Custom animations apply only to the operations added after them, so they come first.
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_to_left, R.anim.slide_out_right);
            fragmentTransaction.add(R.id.info_fragment, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void mail() {
        List<PlaceData> mails = mPlace.getEmails();
        // One address goes straight to an email app; any other count, zero included, opens
        // PlaceEmailFragment.
        if(mails.size() == 1) {
            String mail = mails.get(0).getData();
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:")); // only email apps should handle this
            // EXTRA_EMAIL takes an array of recipients, even for a single address.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mail});
            intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
            // With no app to handle mailto nothing happens and no toast is shown, unlike the
            // dialer and webshop paths.
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            }
        } else {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            Fragment fragment = PlaceEmailFragment.newInstance(mPlace);
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_to_left, R.anim.slide_out_right);
            fragmentTransaction.add(R.id.info_fragment, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void socials() {
        // Socials always open the link list, whatever the count. The detail fragment gets a new
        // ArrayList copied from the place's list.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = PlaceLinksFragment.newInstance(new ArrayList<>(mPlace.getSocials()));
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_to_left, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.info_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void about() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The introduction text is handed to the same text viewer that terms() uses.
        Fragment fragment = PlaceTextFragment.newInstance(mPlace.getIntroduction());
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_to_left, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.info_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void locations() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        BaseFragment fragment;
        // A group opens GroupMapFragment, which shows the group's locations and those of its
        // member places; a single place opens PlaceMapFragment.
        if(mPlace.isGroup()) {
            fragment = GroupMapFragment.newInstance(mPlace);
        } else {
            fragment = PlaceMapFragment.newInstance(mPlace);
        }
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_to_left, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.info_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void webshop() {
        List<PlaceData> webshops = mPlace.getWebshops();
        // A single webshop opens in a browser through ACTION_VIEW; a string that no app can open
        // lands in the catch and shows the toast. Any other count, zero included, lists them in
        // PlaceLinksFragment.
        if(webshops.size() == 1) {
            try {
                String webshop = webshops.get(0).getData();
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webshop)));
            } catch(ActivityNotFoundException ex) {
                Toast.makeText(mContext, R.string.place_information_browser_missing, Toast.LENGTH_LONG).show();
            }
        } else {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            Fragment fragment = PlaceLinksFragment.newInstance(new ArrayList<>(mPlace.getWebshops()));
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_to_left, R.anim.slide_out_right);
            fragmentTransaction.add(R.id.info_fragment, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void terms() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Terms always open as text, through the same fragment as about().
        Fragment fragment = PlaceTextFragment.newInstance(mPlace.getTerms());
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_to_left, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.info_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void links() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Links always open the link list, even when only one exists.
        Fragment fragment = PlaceLinksFragment.newInstance(new ArrayList<>(mPlace.getLinks()));
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_to_left, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.info_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void websites() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Websites always open the link list, unlike webshop(), which opens a single entry
        // directly.
        Fragment fragment = PlaceLinksFragment.newInstance(new ArrayList<>(mPlace.getWebsites()));
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_to_left, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.info_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }
}
