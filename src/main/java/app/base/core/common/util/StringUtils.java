package app.base.core.common.util;

public class StringUtils {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * Pads with '0' on the right up to the length. A longer text is kept as it is.
     */
    public static String padToLength(String text, int length) {
        // e.g. ("12", 5) gives "12000".
        final StringBuilder buf = new StringBuilder(text);
        while (buf.length() < length) {
            buf.append('0');
        }
        return buf.toString();
    }

    /**
     * The part after the last '/', e.g. "a%20b.mp3" of "http://host/audio/a%20b.mp3".
     */
    public static String getFileName(String url) {
        // A URL without '/' is returned whole, since lastIndexOf gives -1 and the substring starts
        // at 0.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The target of a clicked link: the part after the last '/' or '#', e.g. "I-3" of
     * "file:///android_asset/I-3".
     */
    public static String getLinkTarget(String link) {
        // e.g. "page#I-2" gives "I-2". With neither '/' nor '#', the whole link comes back.
        return link.substring(Math.max(link.lastIndexOf('/'), link.lastIndexOf('#')) + 1);
    }

    /**
     * 0 when the text is not a whole number.
     */
    public static int toInt(CharSequence text) {
        try {
            // Trimmed, so " 42 " gives 42. Numbers outside the int range also give 0.
            return Integer.parseInt(text.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
