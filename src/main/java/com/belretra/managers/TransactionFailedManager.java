/*
 * Turns a numeric transaction error code into a user-facing sentence. getReason picks a reason
 * string resource for the code, formats the transaction time, and joins a "reversed" sentence
 * built from amount, promotion name and time with that reason. The ERROR_CODE constants are the
 * codes it recognises; any other value, including 0, falls back to the unknown-error reason.
 */
package com.belretra.managers;

import android.content.Context;

import com.belretra.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TransactionFailedManager {

    /**
     * The recognised codes are not contiguous: 26 and 27 have no constant here, so those codes
     * reach the default branch.
     */
    public final static int ERROR_CODE_PROMOTION_DOES_NOT_EXIST = 20;
    public final static int ERROR_CODE_PROMOTION_ENDED = 21;
    public final static int ERROR_CODE_PROMOTION_INACTIVE = 22;
    public final static int ERROR_CODE_PROMOTION_NOT_STARTED = 23;
    public final static int ERROR_CODE_QR_CODE_DOES_NOT_EXIST = 24;
    public final static int ERROR_CODE_QR_CODE_INACTIVE = 25;
    public final static int ERROR_CODE_BEACON_DOES_NOT_EXIST = 28;
    public final static int ERROR_CODE_BEACON_INACTIVE = 29;
    public final static int ERROR_CODE_MAX_STAMPS_DAY_REACHED = 30;

    /**
     * Returns the reversed-transaction sentence, then a single space, then the reason; e.g. code
     * 30 gives the reversed text followed by the max-stamps-per-day reason. date is epoch
     * milliseconds, and amount, promotionName and the formatted date are passed as format
     * arguments in that order.
     */
    public static String getReason(Context context, int errorCode, String promotionName, long date, int amount) {
        int reasonText;
        switch (errorCode) {
            case ERROR_CODE_QR_CODE_DOES_NOT_EXIST:
                reasonText = R.string.transaction_error_qrcode_not_exists;
                break;
            case ERROR_CODE_QR_CODE_INACTIVE:
                reasonText = R.string.transaction_error_qrcode_inactive;
                break;
            case ERROR_CODE_PROMOTION_ENDED:
                reasonText = R.string.transaction_error_promotion_ended;
                break;
            case ERROR_CODE_PROMOTION_NOT_STARTED:
                reasonText = R.string.transaction_error_promotion_not_started;
                break;
            case ERROR_CODE_PROMOTION_DOES_NOT_EXIST:
                reasonText = R.string.transaction_error_promotion_not_exist;
                break;
            case ERROR_CODE_PROMOTION_INACTIVE:
                reasonText = R.string.transaction_error_promotion_inactive;
                break;
            case ERROR_CODE_BEACON_DOES_NOT_EXIST:
                reasonText = R.string.transaction_error_beacon_not_exists;
                break;
            case ERROR_CODE_BEACON_INACTIVE:
                reasonText = R.string.transaction_error_beacon_inactive;
                break;
            case ERROR_CODE_MAX_STAMPS_DAY_REACHED:
                reasonText = R.string.transaction_error_max_stamps_day_reached;
                break;
            case 0:
            default:
                reasonText = R.string.transaction_error_unknown;
                break;
        }
        // A new formatter on each call means no SimpleDateFormat state is shared between callers,
        // and the default locale makes month names follow the device language.
        final SimpleDateFormat format = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());
        return context.getString(R.string.transaction_error_reversed, amount, promotionName, format.format(date)) + " " + context.getString(reasonText);
    }
}
