/*
 * Validates registration and login form input. Each method stops at the first failing rule, shows
 * that rule's error on the offending view, and returns false. On success it returns true and
 * changes nothing.
 */
package com.belretra.managers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.belretra.R;
import com.belretra.models.Country;

import org.draterix.utils.Helper;

public class InputManager {

    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * An empty field gets the empty-email message, while non-empty text rejected by Helper gets
     * the invalid-email message.
     */
    public static boolean validateEmail(Context context, EditText emailField) {
        String email = emailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailField.setError(context.getString(R.string.login_empty_email));
            emailField.requestFocus();
            return false;
        }

        if (!Helper.isEmailValid(email)) {
            emailField.setError(context.getString(R.string.register_invalid_email));
            emailField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Only emptiness is checked, so a name of spaces passes.
     */
    public static boolean validateName(Context context, EditText nameField) {
        String name = nameField.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nameField.setError(context.getString(R.string.register_missing_name));
            nameField.requestFocus();
            return false;
        }

        return true;
    }

    public static boolean validatePasswordEquals(Context context, EditText passwordField, EditText passwordConfirmField) {
        String password = passwordField.getText().toString();
        String passwordConfirm = passwordConfirmField.getText().toString();

        if (TextUtils.isEmpty(password)) {
            passwordField.setError(context.getString(R.string.login_empty_password));
            passwordField.requestFocus();
            return false;
        }

        // For example, "12345" fails this check and "123456" passes it.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            passwordField.setError(context.getString(R.string.register_weak_password));
            passwordField.requestFocus();
            return false;
        }

        // The confirm field has no emptiness check of its own: with a valid password, an empty
        // confirm field fails here with the mismatch message, and that message is placed on the
        // confirm field.
        if (!password.equals(passwordConfirm)) {
            passwordConfirmField.setError(context.getString(R.string.register_password_mismatch));
            passwordConfirmField.requestFocus();
            return false;
        }

        return true;
    }

    public static boolean validateCountry(TextView countryDropdownField, Country country) {
        if (country == null) {
            // Opaque red in ARGB form, shown together with the error text in place of the field's
            // text.
            countryDropdownField.setTextColor(0xffd50000);
            countryDropdownField.setText(R.string.register_invalid_country);
            return false;
        }

        return true;
    }
}
