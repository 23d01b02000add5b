/*
 * Shows a full-screen, searchable list of countries with their dialling codes and passes the one
 * the user picks to the host that attached the dialog. onAttach stores the host, which must
 * implement OnPhoneCountryClickListener. onCreateView then fills the list from getCountries and
 * passes the dialog itself as each entry's listener, so a pick reaches onPhoneCountryClicked,
 * which forwards it to the host and closes the dialog. Each edit in the search field rebuilds the
 * whole table and shows only the entries whose filter accepts the text. mContext and mListener are
 * set only between onAttach and onDetach.
 */
package com.belretra.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.R;
import com.belretra.interfaces.OnPhoneCountryClickListener;
import com.belretra.models.PhoneCountry;
import com.belretra.viewholders.PhoneCountryViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.draterix.adapters.BasicAdapter;
import org.draterix.factories.ViewHolderFactory;
import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

/**
 * Serves both as the dialog and as the listener handed to every PhoneCountry it lists, relaying a
 * pick to the host stored in mListener.
 */
public class CountryPhoneSelectDialog extends DialogFragment implements OnPhoneCountryClickListener {

    /**
     * Both views are assigned by ButterKnife.bind in onCreateView from the
     * dialog_country_phone_select layout, so they are null before that call and must not be
     * touched earlier.
     */
    @BindView(R.id.country_phones_recyclerview) RecyclerView mRecyclerView;
    @BindView(R.id.country_phone_search) EditText mSearchInput;

    /**
     * Host context cast to the listener type in onAttach and reset to null in onDetach; while it
     * is null, picks are ignored in onPhoneCountryClicked.
     */
    private OnPhoneCountryClickListener mListener;
    /**
     * Context used for the layout manager and the adapter; it is set in onAttach, which the
     * fragment lifecycle runs before onCreateView, so it is non-null when the list is built.
     */
    private Context mContext;
    /**
     * Adapter behind the visible rows; each search edit replaces its whole item list rather than
     * changing rows one by one.
     */
    private BasicAdapter<ViewTypeModel> mAdapter;

    /**
     * Takes no arguments, so the dialog has no Bundle state to restore when it is re-created.
     */
    public static CountryPhoneSelectDialog newInstance() {
        return  new CountryPhoneSelectDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a Holo Light theme removes the standard dialog frame; onCreateView
        // then paints the window background white.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        View view = inflater.inflate(R.layout.dialog_country_phone_select, container, false);
        // Binding has to happen before any use of mRecyclerView or mSearchInput below, because it
        // is what assigns those two fields.
        ButterKnife.bind(this,view);

        // getDialog() returns null when the fragment is shown embedded rather than as a dialog,
        // and then there is no window to paint.
        if (getDialog() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // A LinearLayoutManager stacks the rows in one vertically scrolling column.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The factory ignores viewType and always returns a PhoneCountryViewHolder, since every
        // row is a country. The adapter starts with the full table, so all entries are shown
        // before anything is typed.
        mAdapter = new BasicAdapter<>(mContext, new ViewHolderFactory<ViewTypeModel>() {
            @Override
            public BasicViewHolder<ViewTypeModel> create(ViewGroup parent, int viewType, LayoutInflater inflater) {
                return new PhoneCountryViewHolder(inflater,parent);
            }
        }, new ArrayList<ViewTypeModel>(getCountries(this)));
        mRecyclerView.setAdapter(mAdapter);

        // Only onTextChanged does any work; the other two callbacks are empty.
        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters a freshly built, unfiltered table, not the rows currently
                // shown, so deleting characters widens the result again. For example, after typing
                // two characters and deleting one, the list is matched against the one remaining
                // character.
                String filter = s.toString();
                ArrayList<ViewTypeModel> filteredItems = new ArrayList<>();
                // The new entries get this dialog as their listener again, so picks from filtered
                // rows still reach onPhoneCountryClicked.
                for (PhoneCountry country : getCountries(CountryPhoneSelectDialog.this)) {
                    if (country.filter(filter))
                        filteredItems.add(country);
                }
                // Matching entries keep the order in which getCountries adds them; if none match,
                // the adapter gets an empty list.
                mAdapter.setItems(filteredItems);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // The host context is stored here so onCreateView can use it when it builds the list.
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException when the host does not implement
        // OnPhoneCountryClickListener, so only such hosts can show this dialog.
        mListener = (OnPhoneCountryClickListener) context;
    }

    @Override
    public void onDetach() {
        // Dropping both references keeps a detached dialog from holding its former host; any pick
        // that arrives afterwards is ignored.
        super.onDetach();
        mContext = null;
        mListener = null;
    }

    /**
     * Builds a new list of 246 entries on each call. Each entry pairs a region-only Locale (empty
     * language, two-letter country code) with a dialling code as an int. Codes repeat across
     * entries: 1 appears for US, CA and many others, and 44 for GB, GG, IM and JE, so a code alone
     * does not identify an entry. Each call returns its own mutable list, so callers may filter or
     * change it without affecting later calls.
     */
    public static List<PhoneCountry> getCountries(OnPhoneCountryClickListener listener) {
        List<PhoneCountry> list = new ArrayList<>();
        // The order of these adds is the order in which rows appear, both unfiltered and after
        // filtering.
        list.add(new PhoneCountry(new Locale("", "AF"),93));
        list.add(new PhoneCountry(new Locale("", "AX"),358));
        list.add(new PhoneCountry(new Locale("", "AL"),355));
        list.add(new PhoneCountry(new Locale("", "DZ"),213));
        list.add(new PhoneCountry(new Locale("", "AS"),1));
        list.add(new PhoneCountry(new Locale("", "AD"),376));
        list.add(new PhoneCountry(new Locale("", "AO"),244));
        list.add(new PhoneCountry(new Locale("", "AI"),1));
        list.add(new PhoneCountry(new Locale("", "AG"),1));
        list.add(new PhoneCountry(new Locale("", "AR"),54));
        list.add(new PhoneCountry(new Locale("", "AM"),374));
        list.add(new PhoneCountry(new Locale("", "AW"),297));
        list.add(new PhoneCountry(new Locale("", "AC"),247));
        list.add(new PhoneCountry(new Locale("", "AU"),61));
        list.add(new PhoneCountry(new Locale("", "AT"),43));
        list.add(new PhoneCountry(new Locale("", "AZ"),994));
        list.add(new PhoneCountry(new Locale("", "BS"),1));
        list.add(new PhoneCountry(new Locale("", "BH"),973));
        list.add(new PhoneCountry(new Locale("", "BD"),880));
        list.add(new PhoneCountry(new Locale("", "BB"),1));
        list.add(new PhoneCountry(new Locale("", "BY"),375));
        list.add(new PhoneCountry(new Locale("", "BE"),32));
        list.add(new PhoneCountry(new Locale("", "BZ"),501));
        list.add(new PhoneCountry(new Locale("", "BJ"),229));
        list.add(new PhoneCountry(new Locale("", "BM"),1));
        list.add(new PhoneCountry(new Locale("", "BT"),975));
        list.add(new PhoneCountry(new Locale("", "BO"), 591));
        list.add(new PhoneCountry(new Locale("", "BA"), 387));
        list.add(new PhoneCountry(new Locale("", "BW"), 267));
        list.add(new PhoneCountry(new Locale("", "BR"), 55));
        list.add(new PhoneCountry(new Locale("", "IO"), 246));
        list.add(new PhoneCountry(new Locale("", "VG"), 1));
        list.add(new PhoneCountry(new Locale("", "BN"), 673));
        list.add(new PhoneCountry(new Locale("", "BG"), 359));
        list.add(new PhoneCountry(new Locale("", "BF"),226));
        list.add(new PhoneCountry(new Locale("", "BI"),257));
        list.add(new PhoneCountry(new Locale("", "KH"),855));
        list.add(new PhoneCountry(new Locale("", "CM"),237));
        list.add(new PhoneCountry(new Locale("", "CA"),1));
        list.add(new PhoneCountry(new Locale("", "CV"),238));
        list.add(new PhoneCountry(new Locale("", "BQ"),599));
        list.add(new PhoneCountry(new Locale("", "KY"),1));
        list.add(new PhoneCountry(new Locale("", "CF"),236));
        list.add(new PhoneCountry(new Locale("", "TD"),235));
        list.add(new PhoneCountry(new Locale("", "CL"),56));
        list.add(new PhoneCountry(new Locale("", "CN"),86));
        list.add(new PhoneCountry(new Locale("", "CX"),61));
        list.add(new PhoneCountry(new Locale("", "CC"),61));
        list.add(new PhoneCountry(new Locale("", "CO"),57));
        list.add(new PhoneCountry(new Locale("", "KM"),269));
        list.add(new PhoneCountry(new Locale("", "CD"),243));
        list.add(new PhoneCountry(new Locale("", "CG"),242));
        list.add(new PhoneCountry(new Locale("", "CK"),682));
        list.add(new PhoneCountry(new Locale("", "CR"),506));
        list.add(new PhoneCountry(new Locale("", "CI"),225));
        list.add(new PhoneCountry(new Locale("", "HR"),385));
        list.add(new PhoneCountry(new Locale("", "CU"),53));
        list.add(new PhoneCountry(new Locale("", "CW"),599));
        list.add(new PhoneCountry(new Locale("", "CY"),357));
        list.add(new PhoneCountry(new Locale("", "CZ"),420));
        list.add(new PhoneCountry(new Locale("", "DK"),45));
        list.add(new PhoneCountry(new Locale("", "DJ"),253));
        list.add(new PhoneCountry(new Locale("", "DM"),1));
        list.add(new PhoneCountry(new Locale("", "DO"),1));
        list.add(new PhoneCountry(new Locale("", "TL"),670));
        list.add(new PhoneCountry(new Locale("", "EC"),593));
        list.add(new PhoneCountry(new Locale("", "EG"),20));
        list.add(new PhoneCountry(new Locale("", "SV"),503));
        list.add(new PhoneCountry(new Locale("", "GQ"),240));
        list.add(new PhoneCountry(new Locale("", "ER"),291));
        list.add(new PhoneCountry(new Locale("", "EE"),372));
        list.add(new PhoneCountry(new Locale("", "ET"),251));
        list.add(new PhoneCountry(new Locale("", "FK"),500));
        list.add(new PhoneCountry(new Locale("", "FO"),298));
        list.add(new PhoneCountry(new Locale("", "FJ"),679));
        list.add(new PhoneCountry(new Locale("", "FI"),358));
        list.add(new PhoneCountry(new Locale("", "FR"),33));
        list.add(new PhoneCountry(new Locale("", "GF"),594));
        list.add(new PhoneCountry(new Locale("", "PF"),689));
        list.add(new PhoneCountry(new Locale("", "GA"),241));
        list.add(new PhoneCountry(new Locale("", "GM"),220));
        list.add(new PhoneCountry(new Locale("", "GE"),995));
        list.add(new PhoneCountry(new Locale("", "DE"),49));
        list.add(new PhoneCountry(new Locale("", "GH"),233));
        list.add(new PhoneCountry(new Locale("", "GI"),350));
        list.add(new PhoneCountry(new Locale("", "GR"),30));
        list.add(new PhoneCountry(new Locale("", "GL"),299));
        list.add(new PhoneCountry(new Locale("", "GD"),1));
        list.add(new PhoneCountry(new Locale("", "GP"),590));
        list.add(new PhoneCountry(new Locale("", "GU"),1));
        list.add(new PhoneCountry(new Locale("", "GT"),502));
        list.add(new PhoneCountry(new Locale("", "GG"),44));
        list.add(new PhoneCountry(new Locale("", "GN"),224));
        list.add(new PhoneCountry(new Locale("", "GW"),245));
        list.add(new PhoneCountry(new Locale("", "GY"),592));
        list.add(new PhoneCountry(new Locale("", "HT"),509));
        list.add(new PhoneCountry(new Locale("", "HM"),672));
        list.add(new PhoneCountry(new Locale("", "HN"),504));
        list.add(new PhoneCountry(new Locale("", "HK"),852));
        list.add(new PhoneCountry(new Locale("", "HU"),36));
        list.add(new PhoneCountry(new Locale("", "IS"),354));
        list.add(new PhoneCountry(new Locale("", "IN"), 91));
        list.add(new PhoneCountry(new Locale("", "ID"), 62));
        list.add(new PhoneCountry(new Locale("", "IR"), 98));
        list.add(new PhoneCountry(new Locale("", "IQ"), 964));
        list.add(new PhoneCountry(new Locale("", "IE"), 353));
        list.add(new PhoneCountry(new Locale("", "IM"), 44));
        list.add(new PhoneCountry(new Locale("", "IL"), 972));
        list.add(new PhoneCountry(new Locale("", "IT"), 39));
        list.add(new PhoneCountry(new Locale("", "JM"), 1));
        list.add(new PhoneCountry(new Locale("", "JP"), 81));
        list.add(new PhoneCountry(new Locale("", "JE"), 44));
        list.add(new PhoneCountry(new Locale("", "JO"), 962));
        list.add(new PhoneCountry(new Locale("", "KZ"), 7));
        list.add(new PhoneCountry(new Locale("", "KE"), 254));
        list.add(new PhoneCountry(new Locale("", "KI"), 686));
        list.add(new PhoneCountry(new Locale("", "XK"), 381));
        list.add(new PhoneCountry(new Locale("", "KW"), 965));
        list.add(new PhoneCountry(new Locale("", "KG"), 996));
        list.add(new PhoneCountry(new Locale("", "LA"), 856));
        list.add(new PhoneCountry(new Locale("", "LV"), 371));
        list.add(new PhoneCountry(new Locale("", "LB"), 961));
        list.add(new PhoneCountry(new Locale("", "LS"), 266));
        list.add(new PhoneCountry(new Locale("", "LR"), 231));
        list.add(new PhoneCountry(new Locale("", "LY"), 218));
        list.add(new PhoneCountry(new Locale("", "LI"), 423));
        list.add(new PhoneCountry(new Locale("", "LT"), 370));
        list.add(new PhoneCountry(new Locale("", "LU"), 352));
        list.add(new PhoneCountry(new Locale("", "MO"), 853));
        list.add(new PhoneCountry(new Locale("", "MK"), 389));
        list.add(new PhoneCountry(new Locale("", "MG"), 261));
        list.add(new PhoneCountry(new Locale("", "MW"), 265));
        list.add(new PhoneCountry(new Locale("", "MY"), 60));
        list.add(new PhoneCountry(new Locale("", "MV"), 960));
        list.add(new PhoneCountry(new Locale("", "ML"), 223));
        list.add(new PhoneCountry(new Locale("", "MT"), 356));
        list.add(new PhoneCountry(new Locale("", "MH"), 692));
        list.add(new PhoneCountry(new Locale("", "MQ"), 596));
        list.add(new PhoneCountry(new Locale("", "MR"), 222));
        list.add(new PhoneCountry(new Locale("", "MU"), 230));
        list.add(new PhoneCountry(new Locale("", "YT"), 262));
        list.add(new PhoneCountry(new Locale("", "MX"), 52));
        list.add(new PhoneCountry(new Locale("", "FM"), 691));
        list.add(new PhoneCountry(new Locale("", "MD"), 373));
        list.add(new PhoneCountry(new Locale("", "MC"), 377));
        list.add(new PhoneCountry(new Locale("", "MN"), 976));
        list.add(new PhoneCountry(new Locale("", "ME"), 382));
        list.add(new PhoneCountry(new Locale("", "MS"), 1));
        list.add(new PhoneCountry(new Locale("", "MA"), 212));
        list.add(new PhoneCountry(new Locale("", "MZ"), 258));
        list.add(new PhoneCountry(new Locale("", "MM"), 95));
        list.add(new PhoneCountry(new Locale("", "NA"), 264));
        list.add(new PhoneCountry(new Locale("", "NR"), 674));
        list.add(new PhoneCountry(new Locale("", "NP"), 977));
        list.add(new PhoneCountry(new Locale("", "NL"), 31));
        list.add(new PhoneCountry(new Locale("", "NC"), 687));
        list.add(new PhoneCountry(new Locale("", "NZ"), 64));
        list.add(new PhoneCountry(new Locale("", "NI"), 505));
        list.add(new PhoneCountry(new Locale("", "NE"), 227));
        list.add(new PhoneCountry(new Locale("", "NG"), 234));
        list.add(new PhoneCountry(new Locale("", "NU"), 683));
        list.add(new PhoneCountry(new Locale("", "NF"), 672));
        list.add(new PhoneCountry(new Locale("", "KP"), 850));
        list.add(new PhoneCountry(new Locale("", "MP"), 1));
        list.add(new PhoneCountry(new Locale("", "NO"), 47));
        list.add(new PhoneCountry(new Locale("", "OM"), 968));
        list.add(new PhoneCountry(new Locale("", "PK"), 92));
        list.add(new PhoneCountry(new Locale("", "PW"), 680));
        list.add(new PhoneCountry(new Locale("", "PS"), 970));
        list.add(new PhoneCountry(new Locale("", "PA"), 507));
        list.add(new PhoneCountry(new Locale("", "PG"), 675));
        list.add(new PhoneCountry(new Locale("", "PY"), 595));
        list.add(new PhoneCountry(new Locale("", "PE"), 51));
        list.add(new PhoneCountry(new Locale("", "PH"), 63));
        list.add(new PhoneCountry(new Locale("", "PL"), 48));
        list.add(new PhoneCountry(new Locale("", "PT"), 351));
        list.add(new PhoneCountry(new Locale("", "PR"), 1));
        list.add(new PhoneCountry(new Locale("", "QA"), 974));
        list.add(new PhoneCountry(new Locale("", "RE"), 262));
        list.add(new PhoneCountry(new Locale("", "RO"), 40));
        list.add(new PhoneCountry(new Locale("", "RU"), 7));
        list.add(new PhoneCountry(new Locale("", "RW"), 250));
        list.add(new PhoneCountry(new Locale("", "BL"), 590));
        list.add(new PhoneCountry(new Locale("", "SH"), 290));
        list.add(new PhoneCountry(new Locale("", "KN"), 1));
        list.add(new PhoneCountry(new Locale("", "LC"), 1));
        list.add(new PhoneCountry(new Locale("", "MF"), 590));
        list.add(new PhoneCountry(new Locale("", "PM"), 508));
        list.add(new PhoneCountry(new Locale("", "VC"), 1));
        list.add(new PhoneCountry(new Locale("", "WS"), 685));
        list.add(new PhoneCountry(new Locale("", "SM"), 378));
        list.add(new PhoneCountry(new Locale("", "ST"), 239));
        list.add(new PhoneCountry(new Locale("", "SA"), 966));
        list.add(new PhoneCountry(new Locale("", "SN"), 221));
        list.add(new PhoneCountry(new Locale("", "RS"), 381));
        list.add(new PhoneCountry(new Locale("", "SC"), 248));
        list.add(new PhoneCountry(new Locale("", "SL"), 232));
        list.add(new PhoneCountry(new Locale("", "SG"), 65));
        list.add(new PhoneCountry(new Locale("", "SX"), 1));
        list.add(new PhoneCountry(new Locale("", "SK"), 421));
        list.add(new PhoneCountry(new Locale("", "SI"), 386));
        list.add(new PhoneCountry(new Locale("", "SB"), 677));
        list.add(new PhoneCountry(new Locale("", "SO"), 252));
        list.add(new PhoneCountry(new Locale("", "ZA"), 27));
        list.add(new PhoneCountry(new Locale("", "GS"), 500));
        list.add(new PhoneCountry(new Locale("", "KR"), 82));
        list.add(new PhoneCountry(new Locale("", "SS"), 211));
        list.add(new PhoneCountry(new Locale("", "ES"), 34));
        list.add(new PhoneCountry(new Locale("", "LK"), 94));
        list.add(new PhoneCountry(new Locale("", "SD"), 249));
        list.add(new PhoneCountry(new Locale("", "SR"), 597));
        list.add(new PhoneCountry(new Locale("", "SJ"), 47));
        list.add(new PhoneCountry(new Locale("", "SZ"), 268));
        list.add(new PhoneCountry(new Locale("", "SE"), 46));
        list.add(new PhoneCountry(new Locale("", "CH"), 41));
        list.add(new PhoneCountry(new Locale("", "SY"), 963));
        list.add(new PhoneCountry(new Locale("", "TW"), 886));
        list.add(new PhoneCountry(new Locale("", "TJ"), 992));
        list.add(new PhoneCountry(new Locale("", "TZ"), 255));
        list.add(new PhoneCountry(new Locale("", "TH"), 66));
        list.add(new PhoneCountry(new Locale("", "TG"), 228));
        list.add(new PhoneCountry(new Locale("", "TK"), 690));
        list.add(new PhoneCountry(new Locale("", "TO"), 676));
        list.add(new PhoneCountry(new Locale("", "TT"), 1));
        list.add(new PhoneCountry(new Locale("", "TN"), 216));
        list.add(new PhoneCountry(new Locale("", "TR"), 90));
        list.add(new PhoneCountry(new Locale("", "TM"), 993));
        list.add(new PhoneCountry(new Locale("", "TC"), 1));
        list.add(new PhoneCountry(new Locale("", "TV"), 688));
        list.add(new PhoneCountry(new Locale("", "VI"), 1));
        list.add(new PhoneCountry(new Locale("", "UG"), 256));
        list.add(new PhoneCountry(new Locale("", "UA"), 380));
        list.add(new PhoneCountry(new Locale("", "AE"), 971));
        list.add(new PhoneCountry(new Locale("", "GB"), 44));
        list.add(new PhoneCountry(new Locale("", "US"), 1));
        list.add(new PhoneCountry(new Locale("", "UY"), 598));
        list.add(new PhoneCountry(new Locale("", "UZ"), 998));
        list.add(new PhoneCountry(new Locale("", "VU"), 678));
        list.add(new PhoneCountry(new Locale("", "VA"), 379));
        list.add(new PhoneCountry(new Locale("", "VE"), 58));
        list.add(new PhoneCountry(new Locale("", "VN"), 84));
        list.add(new PhoneCountry(new Locale("", "WF"), 681));
        list.add(new PhoneCountry(new Locale("", "EH"), 212));
        list.add(new PhoneCountry(new Locale("", "YE"), 967));
        list.add(new PhoneCountry(new Locale("", "ZM"), 260));
        list.add(new PhoneCountry(new Locale("", "ZW"), 263));

        // With a null listener, setListener is never called, so each entry keeps whatever listener
        // PhoneCountry starts with.
        if (listener!=null) {
            for (PhoneCountry country : list)
                country.setListener(listener);
        }
        return list;
    }

    @Override
    public void onPhoneCountryClicked(PhoneCountry country) {
        if (mListener!=null) {
            mListener.onPhoneCountryClicked(country);
            // dismiss runs after the host callback, so the host receives the choice while the
            // dialog is still attached.
            dismiss();
        }
    }
}
