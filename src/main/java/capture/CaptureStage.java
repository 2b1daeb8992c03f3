/*
 * The camera test shows the first of tagValues becomes the next frame's tag under tagKey.
 */
package capture;

import java.util.List;

// A capture stage tags its frames with its key and values.
public class CaptureStage {
    public String tagKey;
    public List tagValues;
}
