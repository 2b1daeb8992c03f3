/*
 * Starts its own HandlerThread in the constructor and handles that thread's messages; posting
 * message 0 with a NotifyTask makes the manager post the task's notification.
 */
package notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

// Delivers notifications on a thread of its own. Message 0 carries a NotifyTask, posted under the
// package's name as its tag, apart from the direct copy that has none.
public class SideChannel implements Handler.Callback {
    public final Handler handler;
    private final NotificationManager manager;

    public SideChannel(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        HandlerThread thread = new HandlerThread("NotificationSideChannel");
        thread.start();
        // Passing this as the callback makes handleMessage run on the new thread's looper for each
        // message.
        this.handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler fall back to its own handleMessage for any other code.
        if (msg.what != 0) {
            return false;
        }
        NotifyTask task = (NotifyTask) msg.obj;
        this.manager.notify(task.packageName, task.id, task.notification);
        return true;
    }
}
