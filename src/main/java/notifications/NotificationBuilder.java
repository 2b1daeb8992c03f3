/*
 * Gathers notification fields and builds the platform notification in one call; icon and flags
 * come from the template notification field, everything else from this builder's own fields.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

// Collects what a notification shows; build() makes it on the builder's channel.
public class NotificationBuilder {
    // Longer text is cut to this many characters.
    private static final int MAX_LENGTH = 5120;

    public final Context context;
    public final String channelId;
    // Its icon and flags are set directly; build() keeps them.
    public final Notification notification = new Notification();
    public int priority;
    public CharSequence title;
    public CharSequence text;
    public PendingIntent contentIntent;
    public int color = Notification.COLOR_DEFAULT;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Uses the channel-taking Notification.Builder constructor, which exists from Android O (API
     * 26) on.
     */
    public Notification build() {
        Notification built = new Notification.Builder(this.context, this.channelId)
            .setSmallIcon(this.notification.icon)
            .setContentTitle(this.title)
            .setContentText(this.text)
            .setContentIntent(this.contentIntent)
            .setColor(this.color)
            .setPriority(this.priority)
            .build();
        // The Builder sets flags of its own, so the template's flags are OR-ed in afterwards
        // instead of replacing them.
        built.flags |= this.notification.flags;
        return built;
    }

    /**
     * Null and text up to the limit come back unchanged; a text of 6000 characters comes back as
     * its first 5120.
     */
    public static CharSequence limitLength(CharSequence text) {
        if (text != null && text.length() > MAX_LENGTH) {
            return text.subSequence(0, MAX_LENGTH);
        }
        return text;
    }
}
