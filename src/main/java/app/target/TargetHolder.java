/*
 * Keeps a test target and its server name as two properties of one wrapped storage object, under
 * the keys "target" and "serverName".
 */
package app.target;

import app.parse.ParseObjectWrapper;
import net.dalvetix.TestConfig;

import pl.rendator.rfcore.parse.Property;
import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.parse.check.TargetAware;

public class TargetHolder implements TargetAware {
  private final ParseObjectWrapper storage;
  private final Property.StringProperty serverName;
  private final Property.TargetProperty target;

  public TargetHolder(ParseObjectWrapper storage) {
    this.storage = storage;
    serverName = new Property.StringProperty(storage, "serverName");
    target = new Property.TargetProperty(storage, "target");
  }

  public String getServerName() {
    return serverName.getValue();
  }

  public Target getTarget() {
    return target.getValue();
  }

  @Override
  public boolean setTarget(Target value) {
    // Writes the target, then copies the name of the value read back into serverName. The result
    // compares references, so an equal but distinct target still counts as a change.
    Target old = target.getValue();
    target.setValue(value);
    serverName.setValue(target.getValue().getName());
    return old != value;
  }

  public void applyAddress(TestConfig config) {
    // Uses the stored target's address as the config host.
    config.setHost(getTarget().getAddress());
  }
}
