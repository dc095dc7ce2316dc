// Stand-in for the Chromium base PathUtils of the Mars engine: only keeps the data directory suffix.
package jp.welvimex.chromium.base;

public final class PathUtils {
    private static String privateDataDirectorySuffix;

    private PathUtils() {
    }

    public static void setPrivateDataDirectorySuffix(String suffix) {
        privateDataDirectorySuffix = suffix;
    }
}
