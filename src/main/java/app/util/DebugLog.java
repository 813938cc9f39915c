package app.util;

/**
 * Callers still build each message string before it is discarded.
 */
public class DebugLog {

    // Logging is disabled; messages are discarded.
    public static void log(String text) {
    }
}
