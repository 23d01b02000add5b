/*
 * Wires a LoginFragment to its inflated layout. The constructor fills the four view fields and
 * routes clicks on the forgot-password and login buttons to the fragment's methods. unbind
 * reverses all of it once. The clickable views are kept here because the fragment has no field for
 * the login button.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class LoginFragment_ViewBinding implements Unbinder
{
	private LoginFragment target;

	private View mForgotPasswordView;
	private View mLoginButtonView;

	@UiThread
	public LoginFragment_ViewBinding(final LoginFragment target, View source)
	{
		this.target = target;

		target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.login_input_email,
				"field 'mEmailInput'", EditText.class);
		target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.login_input_password,
				"field 'mPasswordInput'", EditText.class);
		View view;
		// One lookup serves both the button field and its click handler, and the view is then cast
		// to Button.
		view = Utils.findRequiredView(source, R.id.login_forgot_password,
				"field 'mForgotPasswordButton' and method 'forgotPassword'");
		target.mForgotPasswordButton = Utils.castView(view, R.id.login_forgot_password,
				"field 'mForgotPasswordButton'", Button.class);
		mForgotPasswordView = view;
		// DebouncingOnClickListener drops a click that arrives right after another, so a double
		// tap starts the action once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.forgotPassword();
			}
		});
		target.mLoginIntro = Utils.findRequiredViewAsType(source, R.id.login_intro,
				"field 'mLoginIntro'", TextView.class);
		view = Utils.findRequiredView(source, R.id.login_button, "method 'onLoginClicked'");
		mLoginButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onLoginClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind()
	{
		LoginFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mEmailInput = null;
		target.mPasswordInput = null;
		target.mForgotPasswordButton = null;
		target.mLoginIntro = null;

		// Clearing the click listeners stops taps from reaching a fragment whose bindings are
		// gone.
		mForgotPasswordView.setOnClickListener(null);
		mForgotPasswordView = null;
		mLoginButtonView.setOnClickListener(null);
		mLoginButtonView = null;
	}
}
