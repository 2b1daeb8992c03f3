/*
 * containsChar is true when the character occurs anywhere; a null text throws
 * NullPointerException.
 */
package text;

public final class TextUtil {
    private TextUtil() { }

    public static boolean containsChar(String text, char c) {
        return text.indexOf(c) >= 0;
    }
}
