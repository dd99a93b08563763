package protect.eye.spirit.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Notifications and links of the app grid.
 */
public class NetworkUtils {

    /**
     * Shows notification id; flags are added to the notification's flags, a tap starts the
     * activity of intent, and a progress of 0 or more shows a bar of that percent.
     */
    public static void showNotification(int icon, Context context, String title, int id, int flags,
                                        Intent intent, String text, int progress) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, 0));
        // A negative progress shows no bar. The maximum of 100 makes progress a percent.
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        }
        Notification notification = builder.build();
        // Flags are ORed in, so the flags the builder set stay.
        notification.flags |= flags;
        // Reusing an id replaces that notification, which is how progress updates in place.
        nm.notify(id, notification);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
