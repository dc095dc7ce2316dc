/*
 * Writes to the Android log under the tag "Ramen". Each message is prefixed with the thread id and
 * the class, method and source position of the first caller outside this class.
 */
package tiles;

import android.util.Log;


public abstract class TileLog {

    public static final int LEVEL;

    static {
        LEVEL = 0;
        Log.isLoggable("Ramen", Log.VERBOSE);
    }

    public static void logWithCaller(int level, String message) {
        StringBuilder builder = new StringBuilder();
        StackTraceElement[] stack = new Throwable().fillInStackTrace().getStackTrace();
        int i = 2; // Skip logWithCaller and the logging method that called it
        String caller;
        while (true) {
            if (i >= stack.length) {
                // If every frame belongs to TileLog, the caller is shown as "<unknown>".
                caller = "<unknown>";
                break;
            }
            String stackClassName = stack[i].getClassName();
            // Frames from TileLog itself are skipped, so error reports the code that called it
            // rather than itself.
            if (!stackClassName.equals(TileLog.class.getName())) {
                // Strips the package and any outer class, so "a.b.Outer$Inner" is shown as
                // "Inner".
                String fullClass = stackClassName.substring(stackClassName.lastIndexOf('.') + 1);
                caller = new StringBuilder(fullClass.substring(fullClass.lastIndexOf('$') + 1)).append(".")
                        .append(stack[i].getMethodName())
                        .append("(")
                        .append(stack[i].getLineNumber())
                        .append(")")
                        .toString();
                break;
            }
            i++;
        }

        Log.println(level, "Ramen",
                builder.append("[").append(Thread.currentThread().getId()).append("] ").append(caller)
                        .append(": ").append(message).toString());
    }

    public static void error(String format, Object... args) {
        // Formats with String.format before logging, so a format that does not match its arguments
        // throws here.
        logWithCaller(Log.ERROR, String.format(format, args));
    }
}
