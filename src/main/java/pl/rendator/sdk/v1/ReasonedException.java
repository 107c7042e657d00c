/*
 * Checked exception carrying one final Reason and no message text.
 */
package pl.rendator.sdk.v1;

public class ReasonedException extends Exception {

    public final Reason reason;

    public ReasonedException(Reason reason) {
        this.reason = reason;
    }
}
