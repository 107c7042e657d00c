/*
 * Queue of parse tests that passes a test through ParseQueue.add only once it has finished. An
 * unfinished test just becomes the current value.
 */
package app.di3;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.RunStatus;

public class ParseTestQueue<T extends BaseParseTest> extends ParseQueue<T> {

  public ParseTestQueue(Class<T> clazz, String className) {
    super(clazz, className);
  }

  @Override
  protected void setValue(T value) {
    if (getValue() == value) {
      return;
    }
    super.setValue(value);
  }

  @Override
  public void add(T p) {
    if (p.getState() == RunStatus.FINISHED) {
      super.add(p);
      return;
    }
    setValue(p);
  }
}
