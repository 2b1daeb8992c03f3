/*
 * Singleton list of quirk objects; get scans in order and returns the first instance of the class,
 * so subclasses match too and list order decides among several.
 */
package quirks;

import java.util.ArrayList;
import java.util.List;

// The quirks that apply to this device. None is known to apply until one is added.
public enum DeviceQuirks {
    INSTANCE;

    public final List<Object> quirks = new ArrayList<>();

    // The quirk of that class, or null when none applies.
    public Object get(Class quirkClass) {
        for (Object quirk : this.quirks) {
            if (quirkClass.isInstance(quirk)) {
                return quirk;
            }
        }
        return null;
    }
}
