/*
 * Checks runtime permissions for an activity or a fragment. When any permission is missing, it
 * shows a non-cancelable explanation dialog whose OK button starts the system permission request,
 * and it returns false. The request's result goes to that activity or fragment, and
 * hasGrantedPermissions then decides whether all the requested permissions were granted.
 */
package com.belretra.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belretra.R;

public class PermissionManager {

    public static boolean hasRequiredPermissionsFor(Activity activity, String[] permissions, int requestCode, int explanationId) {
        return hasRequiredPermissionsFor(null, activity, permissions, requestCode, explanationId);
    }

    public static boolean hasRequiredPermissionsFor(Fragment fragment, String[] permissions, int requestCode, int explanationId) {
        return hasRequiredPermissionsFor(fragment, null, permissions, requestCode, explanationId);
    }

    /**
     * A false result means only that a request is pending, so the caller has to retry after the
     * permission result arrives.
     */
    public static boolean hasRequiredPermissionsFor(Fragment fragment, Activity activity, String[] permissions, int requestCode, int explanationId) {
        // Below API 23, permissions are granted at install time, so the method returns true with
        // no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When both an activity and a fragment are given, the activity is used. When both are
            // null, the method returns true.
            if (activity != null) {
                if (noPermissions(activity, permissions)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.permissions_required)
                            .setMessage(explanationId)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(
                                    activity,
                                    permissions,
                                    requestCode));
                    builder.create().show();

                    return false;
                }
            } else if (fragment != null) {
                if (noPermissions(fragment.getActivity(), permissions)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    builder.setTitle(R.string.permissions_required)
                            .setMessage(explanationId)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> fragment.requestPermissions(permissions, requestCode));
                    builder.create().show();

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns true if at least one permission is not granted. An empty list returns false.
     */
    public static boolean noPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty array, as delivered when a permission request is interrupted, counts as all
     * granted.
     */
    public static boolean hasGrantedPermissions(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

}
