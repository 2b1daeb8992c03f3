/*
 * Mutable holder for one touch sample's id.
 */
package gestures;

public class TouchSample {
    public long id;
}
