/*
 * Sends a push message, given as the app's messaging-event intent, to the service the manifest
 * resolves for it. The test then follows the notification posted under the pushed id 7. Sending
 * its first action must start the reply screen with noti_id, action_id and nid, and that screen
 * must show the title and hint. Sending its content intent must start SplashScreenActivityNew with
 * notificationPage set and the cid and message.
 */
package com.cysaro.dronalite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.DialogThemeNotificationActionActivity;
import com.cysaro.wipro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.FreshProcess;

/** A pushed message becomes a notification whose action opens the reply screen and whose tap opens the notification page. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    @Test
    public void aPushedMessageWithAnActionOpensTheReplyScreenAndItsTapTheNotificationPage() throws Exception {
        // Starts from a reset process so no earlier state affects how the push is handled.
        FreshProcess.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The push's fields arrive as string extras; nid is sent as the string 7.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("title", "Team lunch on Friday?").putExtra("message", "Reply with your choice").putExtra("cid", "1001")
                .putExtra("nid", "7").putExtra("noti_id", "n-42").putExtra("action", "Api").putExtra("action_id", "rsvp")
                .putExtra("hint", "Your answer");
        // Resolving through the package manager checks that the manifest routes the messaging
        // event to this service.
        String service = app.getPackageManager().resolveService(push, 0).serviceInfo.name;
        assertEquals(PushMessagingService.class.getName(), service);
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the pushed nid, parsed to the int 7.
        Notification notification = shadowOf(manager).getNotification(7);
        // The notification is expected on channel 111.
        assertEquals("111", notification.getChannelId());
        assertEquals("Team lunch on Friday?", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Sending the first action's PendingIntent records the activity it starts, which is read
        // next.
        notification.actions[0].actionIntent.send();
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals("n-42", reply.getStringExtra("noti_id"));
        assertEquals("rsvp", reply.getStringExtra("action_id"));
        // The reply screen receives nid as an int extra, although it was pushed as a string.
        assertEquals(7, reply.getIntExtra("nid", 0));
        // The screen is built from the same intent, so its views show the pushed title and hint.
        DialogThemeNotificationActionActivity screen = Robolectric.buildActivity(DialogThemeNotificationActionActivity.class, reply).setup().get();
        assertEquals("Team lunch on Friday?", ((TextView) screen.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Your answer", ((EditText) screen.findViewById(R.id.enter_action_data)).getHint().toString());

        // Tapping the notification body opens the splash screen with the notification-page flag
        // set.
        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivityNew.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("notificationPage", false));
        assertEquals("1001", open.getStringExtra("cid"));
        assertEquals("Reply with your choice", open.getStringExtra("message"));
    }
}
