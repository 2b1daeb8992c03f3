/*
 * Immutable payload for SideChannel, which passes packageName, id and notification to
 * NotificationManager.notify as its tag, id and notification.
 */
package notifications;

import android.app.Notification;

// A notification to deliver through the side channel.
public class NotifyTask {
    public final String packageName;
    public final int id;
    public final Notification notification;

    public NotifyTask(String packageName, int id, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.notification = notification;
    }
}
