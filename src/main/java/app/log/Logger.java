package app.log;

/**
 * The app's log calls, written to Timber: log and debug at debug level, error and logError at
 * error level.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        timber.log.Timber.d(message);
    }

    public static void log(String format, Object... args) {
        timber.log.Timber.d(format, args);
    }

    public static void log(Throwable throwable) {
        timber.log.Timber.d(throwable);
    }

    public static void debug(String message) {
        timber.log.Timber.d(message);
    }

    public static void debug(String format, Object... args) {
        timber.log.Timber.d(format, args);
    }

    public static void error(String message) {
        timber.log.Timber.e(message);
    }

    public static void error(String tag, String message) {
        timber.log.Timber.tag(tag).e(message);
    }

    public static void logError(String message) {
        timber.log.Timber.e(message);
    }

    public static void logError(Throwable throwable) {
        timber.log.Timber.e(throwable);
    }

    public static void logError(Throwable throwable, String message) {
        timber.log.Timber.e(throwable, message);
    }
}
