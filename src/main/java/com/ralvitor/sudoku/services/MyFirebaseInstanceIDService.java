/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message into a local
 * notification. A new registration token is only logged. For a message, the data payload is logged
 * as JSON. On Android O and later the high-importance channel is then created with lights and
 * vibration. A notification is built from the message's notification body, or from its "body" data
 * entry when the message carries no notification part. It is posted under the fixed id 1000, so
 * each new message replaces the one already shown instead of stacking.
 */
package com.ralvitor.sudoku.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvitor.sudoku.R;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        Log.e("NEW_TOKEN", token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // JSONObject's Map constructor copies the string entries, so the log shows the whole data
        // payload as one JSON object.
        JSONObject object = new JSONObject(data);
        Log.e("JSON_OBJECT", object.toString());

        // Vibration timing in milliseconds: start at once, vibrate 1000, pause 500, vibrate 1000.
        long[] pattern = {0, 1000, 500, 1000};
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // adds no second channel, so running this on every message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("Alex_channel", "Your Notifications", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(pattern);
            mChannel.enableVibration(true);
            mNotifyManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = mNotifyManager.getNotificationChannel("Alex_channel");
            channel.canBypassDnd();
        }

        // The channel id here must match the one created above; on API 26 and later a notification
        // posted to a channel that does not exist is not shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Alex_channel");
        // The title is always the app name. The text falls back to data "body", which is null when
        // a data-only message lacks that key.
        mBuilder.setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentTitle(this.getString(R.string.app_name))
                .setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : data.get("body"))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);

        // Issue the notification.
        mNotifyManager.notify(1000, mBuilder.build());
    }

}
