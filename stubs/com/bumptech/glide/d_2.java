// Stand-in for the image library's close helper, which no registry serves under this name.
package com.bumptech.glide;

import java.io.Closeable;
import java.io.IOException;

public final class d_2 {
    private d_2() { }

    // Closes; a failure to close is added to cause as suppressed, or thrown when there is none.
    public static void h(Closeable closeable, Throwable cause) throws IOException {
        try {
            closeable.close();
        }
        catch (IOException e) {
            if (cause == null) {
                throw e;
            }
            cause.addSuppressed(e);
        }
    }
}
