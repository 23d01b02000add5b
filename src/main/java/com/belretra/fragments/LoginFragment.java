/*
 * Signs a user in with email and password, then routes them by their stored profile. A click
 * validates the inputs and starts the sign-in. Success is picked up by the auth state listener,
 * registered between onStart and onStop, which reads the user record and then the country record,
 * and opens either the country picker or the main screen. A step that fails turns off the host's
 * loading indicator and shows a non-cancellable error dialog. Database callbacks check mContext so
 * they stop once the fragment has detached.
 */
package com.belretra.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.belretra.ForgotPasswordActivity;
import com.belretra.MainActivity;
import com.belretra.R;
import com.belretra.SelectCountryActivity;
import com.belretra.interfaces.ILoadingIndicator;
import com.belretra.interfaces.ITabManager;
import com.belretra.managers.AccountManager;
import com.belretra.managers.CountryManager;
import com.belretra.models.Country;
import com.belretra.models.User;

import timber.log.Timber;

public class LoginFragment extends BaseFragment
{
	@BindView(R.id.login_input_email) EditText mEmailInput;
	@BindView(R.id.login_input_password) EditText mPasswordInput;
	@BindView(R.id.login_forgot_password) Button mForgotPasswordButton;
	@BindView(R.id.login_intro) TextView mLoginIntro;

	/**
	 * Set in onAttach and cleared in onDetach; database callbacks test it for null to tell whether
	 * the fragment is still attached.
	 */
	private Context mContext;

	private ILoadingIndicator mLoadingIndicator;

	private FirebaseAuth mAuth;
	private FirebaseAuth.AuthStateListener mAuthListener;

	private ITabManager mTabManager;

	public static LoginFragment newInstance()
	{
		return new LoginFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mAuth = FirebaseAuth.getInstance();
		// Runs the post-login lookup only while the tab manager reports tab 0 as selected. With no
		// tab manager, another tab selected or no signed-in user, the event is ignored.
		mAuthListener = firebaseAuth -> {

			if(mTabManager == null || !mTabManager.isTabSelected(0))
			{
				return;
			}

			FirebaseUser user = firebaseAuth.getCurrentUser();
			if (user != null)
			{
				onLoggedIn(user);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_login, container, false);
		ButterKnife.bind(this, root);

		// underline forgot password
		mForgotPasswordButton.setPaintFlags(mForgotPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		setIntroText();

		return root;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		mContext = context;

		// Both casts require the host activity to implement ILoadingIndicator and ITabManager;
		// otherwise attaching throws ClassCastException.
		mLoadingIndicator = (ILoadingIndicator)context;
		mTabManager = (ITabManager)context;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mContext = null;

		mLoadingIndicator = null;
		mTabManager = null;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Firebase calls a newly added listener with the current state, so a user already signed
		// in is routed as soon as the fragment starts.
		mAuth.addAuthStateListener(mAuthListener);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (mAuthListener != null)
		{
			mAuth.removeAuthStateListener(mAuthListener);
		}
	}

	@OnClick(R.id.login_button)
	public void onLoginClicked()
	{
		// login button clicked

		String email = mEmailInput.getText().toString();
		String password = mPasswordInput.getText().toString();

		// Both fields are checked before returning, so an empty email and an empty password each
		// get their own error at once.
		boolean isValid = true;

		if(TextUtils.isEmpty(email))
		{
			mEmailInput.setError(getString(R.string.login_empty_email));
			isValid = false;
		}

		if(TextUtils.isEmpty(password))
		{
			mPasswordInput.setError(getString(R.string.login_empty_password));
			isValid = false;
		}

		if (isValid)
		{
			login(email, password);
		}
	}

	@OnClick(R.id.login_forgot_password)
	public void forgotPassword()
	{
		Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
		startActivity(intent);
	}

	private void setIntroText()
	{
		final String text = getString(R.string.login_intro);
		// The bracketed part of the text becomes the link. The span end is shifted by one because
		// removing '[' moves the later characters left: in "Go [here]", '[' is at 3 and ']' at 8,
		// the shown text is "Go here", and the span runs from 3 to 7.
		int startIndex = text.indexOf('[');
		int endIndex = text.indexOf(']') - 1;

		SpannableString spanString = new SpannableString(text.replace("[", "").replace("]", ""));

		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				mTabManager.switchTab(1);
			}
		};

		spanString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		mLoginIntro.setText(spanString);
		// Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
		mLoginIntro.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void login(String email, String password)
	{
		// The indicator is turned off here only on failure. On success it stays on through the
		// user and country lookups, until navigation, a missing-user error or a refused read.
		mLoadingIndicator.loading(true);
		mAuth.signInWithEmailAndPassword(email, password)
				.addOnCompleteListener(getActivity(), (Task<AuthResult> task) -> {
					Timber.d("sign in with email success: %s", task.isSuccessful());
					if (!task.isSuccessful())
					{
						mLoadingIndicator.loading(false);

						// handleError shows a dialog chosen by exception type, and the toast is
						// shown in addition to it.
						handleError(task.getException());

						Timber.e(task.getException(), "login failed");
						Toast.makeText(mContext, "Authentication failed.", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void onLoggedIn(FirebaseUser user)
	{
		Timber.d("logged in: %s %s", user.getUid(), user.getEmail());
		ValueEventListener valueListener = new ValueEventListener()
		{
			@Override
			public void onDataChange(@NonNull DataSnapshot dataSnapshot)
			{
				// The user may have left the screen while the record was read.
				if(mContext == null)
				{
					return;
				}

				// Without a record under users/<uid> the account is not usable here, so the user
				// is signed out after the error.
				if(!dataSnapshot.exists())
				{
					mLoadingIndicator.loading(false);
					showErrorDialog(R.string.login_no_user);
					AccountManager.logout(getContext());

					return;
				}

				User account = model(dataSnapshot, User.class);

				String countryId = account.getCountryId();

				// A stored country id leads to the country lookup; without one the user is sent to
				// pick a country.
				if(countryId != null)
				{
					getCountry(countryId);
				}
				else
				{
					nextActivityCountry();
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError)
			{
				onReadFailed();
			}
		};
		// A single-value read fires once and then detaches, so no listener needs removing later.
		db("users").child(user.getUid()).addListenerForSingleValueEvent(valueListener);
	}

	private void getCountry(String countryId)
	{
		ValueEventListener valueListener = new ValueEventListener()
		{
			@Override
			public void onDataChange(@NonNull DataSnapshot dataSnapshot)
			{
				if(mContext == null)
				{
					return;
				}

				// A country id that points at no record is handled like having no country, and the
				// user picks one again.
				if(!dataSnapshot.exists())
				{
					nextActivityCountry();
					return;
				}

				Country country = model(dataSnapshot, Country.class);

				CountryManager.setUserCountry(mContext, country);

				nextActivity();
			}

			@Override
			public void onCancelled(DatabaseError databaseError)
			{
				onReadFailed();
			}
		};
		db("countries").child(countryId).addListenerForSingleValueEvent(valueListener);
	}

	/**
	 * A refused read ends the login as a failed one: the indicator stops, the user is told and
	 * logged out, so a new attempt starts clean.
	 */
	private void onReadFailed()
	{
		if(mContext == null)
		{
			return;
		}
		mLoadingIndicator.loading(false);
		showErrorDialog(R.string.login_failed);
		AccountManager.logout(getContext());
	}

	private void nextActivityCountry()
	{
		Intent intent = new Intent(mContext, SelectCountryActivity.class);
		// NEW_TASK together with CLEAR_TASK starts the activity in a fresh task, so back does not
		// return to the login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void nextActivity()
	{
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void handleError(Exception e)
	{
		try
		{
			// Rethrowing lets the catch clauses choose by exception type. The specific Firebase
			// types come before Exception, which takes any other error.
			throw e;
		}
		catch(FirebaseAuthUserCollisionException collision)
		{
			showErrorDialog(R.string.login_collision);
		}
		catch(FirebaseAuthInvalidCredentialsException invalid)
		{
			showErrorDialog(R.string.login_invalid_password);
		}
		catch(FirebaseNetworkException network)
		{
			showErrorDialog(R.string.login_error_internet);
		}
		catch(Exception auth)
		{
			Timber.e(auth, "login failed");
			showErrorDialog(R.string.login_failed);
		}
	}

	private void showErrorDialog(@StringRes int errorRes)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.login_failed_title)
				.setMessage(errorRes)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> { /* do nothing, just dismiss */} );

		builder.create().show();
	}
}
