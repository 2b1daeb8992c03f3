/*
 * Plain mutable holder; the camera test reads x, y and size from what mapPoint returns.
 */
package camera;

// A normalized point and the size of the area around it.
public class FocusPoint {
    public float x;
    public float y;
    public float size;
}
