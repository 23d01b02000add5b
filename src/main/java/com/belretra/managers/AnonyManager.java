/*
 * Limits anonymous Firebase users to a fixed number of transactions, with the count kept in
 * default shared preferences. Callers check transactionAllowed before a transaction and call
 * increaseTransaction after one. clear resets the counter at logout.
 */
package com.belretra.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.belretra.R;
import com.belretra.RegisterAnonymousActivity;

public class AnonyManager {

    private static final String KEY_TRANSACTION_COUNT = "belretra.key_transaction";

    /**
     * With a limit of 3, stored counts 0, 1 and 2 pass, and the fourth attempt is refused.
     */
    private static final int MAX_TRANSACTIONS = 3;

    public static boolean transactionAllowed(Context context) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        // Signed-out and registered users skip the limit and are allowed.
        if (user != null && user.isAnonymous()) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_TRANSACTION_COUNT, 0)
                    < MAX_TRANSACTIONS) {
                return true;
            } else {
                // On refusal, the OK button of this non-cancelable dialog opens the anonymous
                // registration screen; the method returns false without waiting for the dialog.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.reward_anonymous_register_title)
                        .setMessage(R.string.anonymous_register_transactions)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (di, i) ->
                                context.startActivity(new Intent(context, RegisterAnonymousActivity.class)))
                        .create().show();
                return false;
            }
        } else {
            return true;
        }
    }

    public static void increaseTransaction(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int count = preferences.getInt(KEY_TRANSACTION_COUNT, 0);
        // Read-then-write increment; apply persists the new value asynchronously.
        preferences.edit().putInt(KEY_TRANSACTION_COUNT, count + 1).apply();
    }

    public static void clear(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(KEY_TRANSACTION_COUNT)
                .apply();
    }
}
