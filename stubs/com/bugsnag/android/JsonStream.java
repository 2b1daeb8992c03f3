// Stand-in for the error reporter's JSON stream, which no registry serves here: the writing is
// handed on to android.util.JsonWriter.
package com.bugsnag.android;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * Here the stream wraps an android.util.JsonWriter in a field, whereas Bugsnag's JsonStream itself
 * extends its own JsonWriter.
 */
public class JsonStream {
    public final JsonWriter writer;

    public JsonStream(Writer out) {
        this.writer = new JsonWriter(out);
    }

    // What can write itself to a JsonStream.
    public interface Streamable {
        void toStream(JsonStream stream) throws IOException;
    }
}
