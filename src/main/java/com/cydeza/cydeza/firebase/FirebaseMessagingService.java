/*
 * Turns incoming Firebase data messages into tappable system notifications, and stores each new
 * messaging token in the default shared preferences. onMessageReceived forwards a message only
 * when its data map holds both a "body" and a "title" entry. sendNotification then builds an
 * intent back to MainActivity carrying those two strings, wraps it in a PendingIntent and posts a
 * big-text notification. Messages lacking either key are only logged.
 */
package com.cydeza.cydeza.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.MainActivity;
import com.cydeza.cydeza.R;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Keeps the messaging token where the home screen reads it before asking about notifications.
     */
    @Override
    public void onNewToken(String token) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(CydeZaApplication.DEVICE_TOKEN_FIREBASE, token).apply();
    }

    /**
     * Reads the text from the data payload, so a message carrying only "body" or only "title" is
     * logged but never displayed.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getData() != null) {
            if (remoteMessage.getData().get("body") != null && remoteMessage.getData().get("title") != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getData().get("body"));
                Log.d(TAG, "Message Notification Title: " + remoteMessage.getData().get("title"));
                sendNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"));
            }
        }

    }

    private void sendNotification(String messageBody, String messageTitle) {
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already at the top of its task.
        // The "title" and "message" extras then arrive through onNewIntent instead of a new
        // instance being stacked.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("title", messageTitle)
                .putExtra("message", messageBody)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        // Masking keeps the low 28 bits of the clock, so the request code is always non-negative
        // and usually differs between calls. With flags 0, a repeated request code would return
        // the existing PendingIntent still holding its older extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, 0);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(messageTitle);
        bigTextStyle.bigText(messageBody);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.mipmap.ic_notification_icon)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setStyle(bigTextStyle)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id gives each message its own notification slot; reusing one id would replace
        // the earlier notification.
        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
    }
}
