/*
 * Plain options the caller fills in; Example sets icon, title and text and leaves ongoing false.
 */
package geolocation;

// What the location notification shows.
public class NotificationOptions {
    public icons.IconResource icon;
    public String title;
    public String text;
    public boolean ongoing;
    // Null keeps the default colour.
    public Integer color;
}
