/*
 * Thin wrappers over java.io.File for a path string: existence, size in bytes, and deletion, which
 * answer false or 0 on failure rather than throwing.
 */
package app.base.core.common.util;

import java.io.File;

public class FileUtils {
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
