package app.provider;

/**
 * Receives analytics events of the SDK. FirebaseEventLogger sends them to Firebase Analytics.
 */
public interface EventLogger {
    void logService(String name);
}
