package app.base.android.common.util;

public class PathUtils {
    /**
     * Joins a folder and a name with one '/'.
     */
    public static String join(String folder, String name) {
        // e.g. ("a", "b") and ("a/", "b") both give "a/b". A name that starts with '/' is kept as
        // it is: ("a", "/b") gives "a//b".
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }
}
