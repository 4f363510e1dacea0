package com.cysaro.dronalite.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DialogThemeNotificationActionActivity;
import com.cysaro.wipro.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import dhq__.common.DialogHelper;

/**
 * Shows a pushed message as a notification on the push channel ("111") under its nid. A tap opens
 * the app at the notification (SplashScreenActivityNew with notificationPage); a message with an
 * action ("Open" or "Api") also gets that action, which opens DialogThemeNotificationActionActivity
 * for the reply, with the same extras.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data.isEmpty()) {
            return;
        }
        Intent open = notificationIntent(SplashScreenActivityNew.class, data);
        open.putExtra("notificationPage", true);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A request code per notification keeps the extras of earlier ones (see Builder).
        int requestCode = Utils.getCurrentTimeMillisInt();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "111");
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("message"));
        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getActivity(this, requestCode, open, PendingIntent.FLAG_UPDATE_CURRENT));

        String action = data.get("action");
        if ("Open".equalsIgnoreCase(action) || "Api".equalsIgnoreCase(action)) {
            Intent reply = notificationIntent(DialogThemeNotificationActionActivity.class, data);
            reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String label = TextUtils.isEmpty(data.get("hint")) ? getString(R.string.label_enter_action_data) : data.get("hint");
            builder.addAction(0, label, PendingIntent.getActivity(this, requestCode + 1, reply, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(number(data.get("nid")), builder.build());
    }

    /** The message's fields as the notification screens read them. */
    private Intent notificationIntent(Class<?> target, Map<String, String> data) {
        Intent intent = DialogHelper.buildNotificationIntent(this, target, data.get("noti_id"), number(data.get("nid")),
                data.get("action_type"), data.get("catId"), data.get("action"), data.get("action_id"), data.get("action_data"),
                data.get("message"), data.get("cid"), number(data.get("numberOfNotifications")), data.get("redirectTo"));
        intent.putExtra("title", data.get("title"));
        intent.putExtra("description", data.get("description"));
        intent.putExtra("hint", data.get("hint"));
        intent.putExtra("hidden_payload", data.get("hidden_payload"));
        return intent;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
