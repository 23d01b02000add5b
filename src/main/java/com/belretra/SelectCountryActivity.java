/*
 * Asks the user to pick a country, stores it and continues to MainActivity. onCreate places
 * CountrySelectDialog in content_frame and shows a notice that cannot be cancelled. The fragment
 * reports the choice through onCountrySelected.
 */
package com.belretra;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.belretra.fragments.CountrySelectDialog;
import com.belretra.interfaces.OnCountrySelectListener;
import com.belretra.managers.CountryManager;
import com.belretra.models.Country;

public class SelectCountryActivity extends BaseActivity implements OnCountrySelectListener {

    @BindView(R.id.toolbar)       Toolbar mToolbar;
    @BindView(R.id.toolbar_title) TextView mToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbarTitle.setText(R.string.country_select_country);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, CountrySelectDialog.newInstance()).commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.country_select_country)
        .setMessage(R.string.country_select_description)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {});
        builder.create().show();
    }

    @Override
    public void onCountrySelected(Country country) {
        // The country is saved locally first, so it is kept even when nobody is signed in.
        CountryManager.setUserCountry(this, country);
        // Store the selected country on the signed-in user's record
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user the method returns before writing or navigating, which leaves
        // this screen open.
        if(user == null)
            return;

        // Writes the country's key as users/<uid>/country_id, and the write is not awaited before
        // moving on.
        db("users").child(user.getUid()).child("country_id").setValue(country.getKey());
        nextActivity();
    }

    private void nextActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // finish removes this screen, so going back from MainActivity does not return to it.
        startActivity(intent);
        finish();
    }
}
