package com.taltara.component.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Posts and cancels the app's progress notifications, by tag and id. One instance serves the
 * app; it keeps the application context only.
 */
public class NotificationController {
    /**
     * The channel progress notifications are posted on from API 26. Its low importance keeps
     * every progress update silent.
     */
    private static final String CHANNEL_ID = "download";
    private static final String CHANNEL_NAME = "下载";

    private static NotificationController sInstance;

    private final NotificationManager mNotificationManager;

    private NotificationController(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    public static synchronized NotificationController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationController(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Posts, or updates, a progress notification. It stays ongoing until progress reaches 100.
     *
     * @param context       {@link Context} used to build the notification.
     * @param ticker        Ticker text, announced when the notification first shows.
     * @param title         Title line.
     * @param text          Text line.
     * @param progress      Progress from 0 to 100.
     * @param smallIconResId Small icon resource.
     * @param contentIntent Started when the notification is tapped; may be null.
     * @param largeIcon     Large icon; may be null.
     * @param tag           Tag of the notification, as for {@link #cancel(String, int)}.
     * @param id            Id of the notification, as for {@link #cancel(String, int)}.
     */
    public void notify(Context context, String ticker, String title, String text, int progress,
                       int smallIconResId, PendingIntent contentIntent, Bitmap largeIcon, String tag, int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIconResId)
                .setProgress(100, progress, false)
                .setOngoing(progress < 100)
                .setOnlyAlertOnce(true)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon);
        mNotificationManager.notify(tag, id, builder.build());
    }

    /**
     * Removes the notification posted with this tag and id.
     */
    public void cancel(String tag, int id) {
        mNotificationManager.cancel(tag, id);
    }
}
