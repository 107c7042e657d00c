/*
 * Implemented by tests that need a Target; TargetedTestRunner assigns it before starting them.
 */
package pl.rendator.rfcore.parse.check;

import pl.rendator.rfcore.parse.Target;

public interface TargetAware {

    boolean setTarget(Target target);
}
