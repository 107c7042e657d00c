/*
 * Holds one text result under the instance lock; setResultIfEmpty and failWith store a value only
 * while the initial value is still there, so the first failure message is kept and later ones
 * report false.
 */
package net.dalvetix;

import app.logging.Log2;

public abstract class ResultTask extends DeviceEvent implements Runnable, TestResult {
    private String result = "";

    @Override
    public String getName2() {
        synchronized (this) {
            return result;
        }
    }

    protected void setResult(String value) {
        synchronized (this) {
            result = value;
        }
    }

    protected boolean setResultIfEmpty(String value) {
        synchronized (this) {
            boolean changed = result.equals("");
            if (changed) {
                result = value;
            }
            return changed;
        }
    }

    protected boolean failWith(String message, Exception ex) {
        return setResultIfEmpty(message + ": " + Log2.exceptionMessage(ex));
    }
}
