/*
 * Receives Firebase Cloud Messaging data messages, turns them into system notifications, and keeps
 * the device's messaging token stored locally. A message carrying error_type is handled as a
 * failed-transaction report: its fields are parsed, a reason text is built, a notification is
 * shown under its own id, and the same fields are broadcast to any receiver listening for
 * EVENT_TRANSACTION_REVERSED. A message with title and message keys instead becomes a plain push
 * notification. Both paths go through showNotification, which sets up the default channel on
 * Android O and later before posting.
 */
package com.belretra.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belretra.R;
import com.belretra.SplashActivity;
import com.belretra.managers.FcmTokenManager;
import com.belretra.managers.TransactionFailedManager;

import java.util.Map;

import timber.log.Timber;

public class AppFireBaseMessagingService extends FirebaseMessagingService {
    /**
     * This channel id is shared by the channel created in showNotification and by every builder.
     * On Android O and later, a notification is only shown if its channel id names an existing
     * channel.
     */
    private static final String DEFAULT_CHANNEL = "default";
    private static final int REQUEST_CODE = 21;

    /**
     * Separate ids let a transaction error and a plain push be shown side by side. A new message
     * of the same kind replaces the earlier notification that has the same id.
     */
    public static final int PUSH_NOTIFICATION_ID = 0;
    public static final int TRANSACTION_NOTIFICATION_ID = 1;
    public static final String ERROR_TYPE_TRANSACTION = "transaction";

    /**
     * These are the known values of error_code, which TransactionFailedManager turns into reason
     * text.
     */
    public static final int ERROR_CODE_PROMOTION_DOES_NOT_EXIST = 20;
    public static final int ERROR_CODE_PROMOTION_ENDED = 21;
    public static final int ERROR_CODE_PROMOTION_INACTIVE = 22;
    public static final int ERROR_CODE_PROMOTION_NOT_STARTED = 23;

    public static final int ERROR_CODE_QR_CODE_DOES_NOT_EXIST = 24;
    public static final int ERROR_CODE_QR_CODE_INACTIVE = 25;

    public static final int ERROR_CODE_BEACON_DOES_NOT_EXIST = 28;
    public static final int ERROR_CODE_BEACON_INACTIVE = 29;

    public static final int ERROR_CODE_MAX_STAMPS_DAY_REACHED = 30;

    public static final String EVENT_TRANSACTION_REVERSED = "event.transaction_reversed";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data == null) return;
        Timber.d("on message received");
        // error_type takes priority, so title and message are ignored when it is present. An
        // error_type other than transaction, or one sent without error_code, is dropped without
        // any notification.
        if (data.containsKey("error_type")) {
            if (data.get("error_type").equals(ERROR_TYPE_TRANSACTION) && data.containsKey("error_code")) {
                String transactionKey = data.get("transaction_key");
                // These parse calls throw NumberFormatException when a field is missing or not
                // numeric. That ends handling of the message, and no notification is shown.
                long date = Long.parseLong(data.get("transaction_date"));
                String transactionType = data.get("transaction_type");
                String promotionName = data.get("transaction_promotion_name");
                int amount = Integer.parseInt(data.get("transaction_amount"));
                int errorCode = Integer.parseInt(data.get("error_code"));
                handleTransactionError(errorCode, promotionName, date, transactionType, amount, transactionKey);
            }
        } else if (data.containsKey("title") && data.containsKey("message")) {
            String title = data.get("title");
            String body = data.get("message");
            showNotification(PUSH_NOTIFICATION_ID, title, body);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is fetched again from FirebaseInstanceId rather than taken from the parameter.
        // It is then saved and announced with an events.TOKEN_RECEIVED broadcast for any
        // registered receiver.
        String token = FirebaseInstanceId.getInstance().getToken();
        Timber.e("received token!");
        FcmTokenManager.save(this, token);
        sendBroadcast(new Intent("events.TOKEN_RECEIVED"));
    }

    private void showNotification(int id, String title, String body) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service, nothing is shown and the call returns quietly.
        if (mNotificationManager == null) {
            return;
        }

        // Channels exist only from Android O on. Creating one again with an id that already exists
        // does not add a second channel, so this runs before every notification and still leaves a
        // single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    DEFAULT_CHANNEL,
                    "Push notifications",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            mChannel.setDescription("Push notifications for this app.");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, DEFAULT_CHANNEL)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.notification_belretra);

        // A null or empty body leaves the notification with a title only. Otherwise, BigTextStyle
        // lets long text expand beyond a single line.
        if (body != null && !body.isEmpty()) {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
            mBuilder.setContentText(body);
        }
        // Tapping the notification opens SplashActivity. The fixed request code together with
        // FLAG_UPDATE_CURRENT means both kinds of notification share one PendingIntent, which each
        // call updates.
        PendingIntent fireIntent = PendingIntent.getActivity(this, REQUEST_CODE, new Intent(this, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(fireIntent);
        mBuilder.setAutoCancel(true);

        Notification notification = mBuilder.build();
        // DEFAULT_ALL applies the system default sound, vibration and lights to the notification.
        notification.defaults = Notification.DEFAULT_ALL;
        mNotificationManager.notify(id, notification);
    }

    private void handleTransactionError(int errorCode, String promotionName, long date, String type, int amount, String transactionKey) {
        // type and transactionKey do not take part in the reason text; they are only passed on in
        // the broadcast.
        String reasonDescription = TransactionFailedManager.getReason(this, errorCode, promotionName, date, amount);

        showNotification(TRANSACTION_NOTIFICATION_ID, getString(R.string.transaction_error_title), reasonDescription);
        Intent intent = new Intent(EVENT_TRANSACTION_REVERSED);
        Bundle bundle = new Bundle();
        bundle.putInt("error_code", errorCode);
        bundle.putString("promotion_name", promotionName);
        bundle.putLong("date", date);
        bundle.putString("type", type);
        bundle.putInt("amount", amount);
        bundle.putString("transaction_key", transactionKey);
        // Receivers read the fields from the nested parameters bundle, under keys that differ from
        // the incoming message keys. For example, transaction_promotion_name arrives as
        // promotion_name and transaction_date as date.
        intent.putExtra("parameters", bundle);
        sendBroadcast(intent);
    }
}
