/*
 * Static forwarding calls onto Timber: the log and debug overloads go to Timber.d and the error
 * and logError overloads go to Timber.e. Nothing is written unless a Timber tree has been planted.
 */
package app.log;

import timber.log.Timber;

/**
 * The app's log calls, written to Timber: log and debug at debug level, error and logError at
 * error level.
 */
public final class Logger {

    /**
     * A private constructor, so the class is used only through its static methods.
     */
    private Logger() {
    }

    public static void log(String message) {
        Timber.d(message);
    }

    /**
     * The format and args go to Timber unchanged, and Timber formats them String.format-style.
     */
    public static void log(String format, Object... args) {
        Timber.d(format, args);
    }

    public static void log(Throwable throwable) {
        Timber.d(throwable);
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static void debug(String format, Object... args) {
        Timber.d(format, args);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void error(String tag, String message) {
        // Timber.tag applies the tag to the next log call only.
        Timber.tag(tag).e(message);
    }

    public static void logError(String message) {
        Timber.e(message);
    }

    public static void logError(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void logError(Throwable throwable, String message) {
        Timber.e(throwable, message);
    }
}
