/*
 * Logger2 backed by android.util.Log, scoped as a singleton. Only error(tag, message) and
 * warning(tag, message, throwable) write anything, and both write at error priority through Log.e.
 * The other four logging overloads do nothing. setTag stores a value that getTag returns, but the
 * logging calls use their own tag parameter instead.
 */
package app.logging.di;

import android.util.Log;

import app.logging.Logger2;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AndroidLogger implements Logger2 {
    private String tag = "";


    @Inject
    public AndroidLogger() {
    }

    @Override
    public void debug(String tag2, String message) {
    }

    @Override
    public void error(String tag2, String message) {
        Log.e(tag2, message);
    }

    @Override
    public void warning(String tag2, String message, Throwable throwable) {
        // Written as an error-level entry even though this is the warning overload.
        Log.e(tag2, message, throwable);
    }

    @Override
    public void debug(String tag2, String message, Throwable throwable) {
    }

    @Override
    public void error(String tag2, String message, Throwable throwable) {
    }

    @Override
    public void warning(String tag2, String message) {
    }

    @Override
    public void setTag(String tag2) {
        tag = tag2;
    }

    public String getTag() {
        return tag;
    }
}
