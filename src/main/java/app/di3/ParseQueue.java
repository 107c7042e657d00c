/*
 * Live store of the latest Pinnable of one class. Its version follows the number of pinned records
 * of that class as reported by ParseHelper, and reset reloads the value from the pinned store.
 */
package app.di3;

import live.BaseLiveStore;

import app.logging.Log2;

import pl.rendator.rfcore.parse.Pinnable;

import app.registry.ParseHelper;

public class ParseQueue<T extends Pinnable>
    extends BaseLiveStore<T> {

  public static final String TAG = "j";

  private final String className;

  public ParseQueue(Class<T> clazz, String className) {
    super(clazz);
    this.className = className;
  }

  /**
   * The new value is shown even when encoding its attachment fails; only a successful encode bumps
   * the version.
   */
  @Override
  public void add(T p) {
    Pinnable o = getValue();
    setValue(p);
    if (!ParseHelper.encodeAttachment(p)) {
      return;
    }
    increment();
  }

  @Override
  public void refresh() {
    final int c = ParseHelper.countPinned(getClassName());
    setVersion(c == -1 ? -1 : c);
  }

  /**
   * Returns the local count and then refreshes the version. A NullPointerException from the
   * helpers is logged and gives -1.
   */
  @Override
  public int count() {
    try {
      final int result = ParseHelper.countLocal(getClassName());
      refresh();
      return result;
    } catch (NullPointerException e) {
      Log2.verbose(TAG, e.toString(), e);
      return -1;
    }
  }

  @Override
  public void reset() {
    setValue(ParseHelper.loadPinnedObject(getClassName(), getType()));
  }

  public final String getClassName() {
    return className;
  }

}
