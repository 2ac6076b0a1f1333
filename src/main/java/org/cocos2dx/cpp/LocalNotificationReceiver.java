/*
 * Turns an alarm broadcast into a visible notification titled with the app's label. Tapping the
 * notification opens ShonenboxUS. The notification_id extra serves as both the notification id and
 * the PendingIntent request code, so each id keeps its own tap intent.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenrelor.shonenboxUS.ShonenboxUS;

/*
 * ローカルノーティフィケーションの表示
 * showLocalNotification のアラームで呼ばれ、message を notification_id の通知として出す
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra gives id 0, so all such broadcasts share one notification slot and
        // replace each other.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());

        // タップでゲームを開く
        Intent launchIntent = new Intent(context, ShonenboxUS.class);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for this request code and refreshes
        // its extras instead of making a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // Channels exist only from API 26. From then on, a notification posted without a channel
        // is not shown, so the channel is created, or re-registered under the same id, on every
        // broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // Posting with an id that is already showing replaces that notification rather than adding
        // another.
        manager.notify(notificationId, builder.build());
    }
}
