/*
 * Checks the messaging service in three ways. The manifest must route the Firebase messaging
 * action to it. An incoming message, with or without a notification part, must be posted as
 * notification 1000 on a fixed channel. A new token must be written to the log. Messages are built
 * from Bundles, as the Firebase library reads them.
 */
package com.ralvitor.sudoku.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvitor.sudoku.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MyFirebaseInstanceIDServiceTest extends AppTest {

    @Test
    public void aMessageBecomesANotificationAndATokenIsLogged() {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app, so the first match must be this service.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseInstanceIDService.class.getName(),
                app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);

        MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.body", "A new daily challenge is waiting");
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both messages are read back from the same notification ID, so the second one replaces
        // the first.
        Notification notification = shadowOf(manager).getNotification(1000);
        assertEquals("Alex_channel", notification.getChannelId());
        assertEquals("A new daily challenge is waiting", notification.extras.getString(Notification.EXTRA_TEXT));

        // A data-only message has no notification part.
        Bundle data = new Bundle();
        // The text sits under a plain "body" data key, and the service must still post it as a
        // notification.
        data.putString("body", "Your streak is waiting");
        service.onMessageReceived(new RemoteMessage(data));
        notification = shadowOf(manager).getNotification(1000);
        assertEquals("Your streak is waiting", notification.extras.getString(Notification.EXTRA_TEXT));

        service.onNewToken("token-1");
        // The token must be the first entry logged under the NEW_TOKEN tag.
        assertEquals("token-1", ShadowLog.getLogsForTag("NEW_TOKEN").get(0).msg);
    }
}
