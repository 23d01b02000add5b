/*
 * Static Android helpers for screen metrics, activity liveness, HTML parsing, connectivity and
 * email checks; they share no state and need no setup.
 */
package org.draterix.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.DisplayMetrics;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Helper {
    public static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 0.5625 is 9/16, giving the height of a 16:9 box as wide as the screen. For example, a width
     * of 1080 gives 607.5, which is truncated to 607.
     */
    public static int get169Height(@NonNull Context context) {
        return (int) (getDisplayMetrics(context).widthPixels * 0.5625d);
    }

    /**
     * isDestroyed exists only from API 17, so older devices rely on isFinishing alone;
     * non-Activity contexts count as valid, and null does not.
     */
    public static boolean isValidContext(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
            }
            return true;
        }
        return false;
    }

    /**
     * Null input gives an empty Spanned instead of null, so callers need no null check.
     */
    public static Spanned fromHtml(@Nullable String html) {
        if (html != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            //noinspection deprecation
            return Html.fromHtml(html);
        } else return new SpannedString("");
    }

    public static boolean isOffline(@NonNull Context context) {
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as offline, as does one that exists but is not connected.
        return activeNetwork == null || !activeNetwork.isConnected();
    }

    @SuppressWarnings("unused")
    public static boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
