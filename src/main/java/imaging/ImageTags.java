/*
 * Read-only lookup over an ArrayMap; EMPTY is one shared instance, and a missing key returns null.
 */
package imaging;

import android.util.ArrayMap;

// A frame's tags, by key.
public class ImageTags {
    public static final ImageTags EMPTY = new ImageTags(new ArrayMap());

    private final ArrayMap map;

    public ImageTags(ArrayMap map) {
        this.map = map;
    }

    public Object getTag(String key) {
        return this.map.get(key);
    }
}
