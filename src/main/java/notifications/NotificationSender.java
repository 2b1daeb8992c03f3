/*
 * Holds a context's notification manager; all senders share the static side channel, which is to
 * be read and set while holding LOCK.
 */
package notifications;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationSender {
    // Guards the one side channel, made when first needed.
    public static final Object LOCK = new Object();
    public static SideChannel sideChannel;

    public final NotificationManager manager;

    public NotificationSender(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
