/*
 * Builds permission handlers through a chain of providers: getHandler first asks the subclass's
 * createHandler, and when that yields null it hands the same offset and type to the fallback
 * provider, which repeats the step until a handler appears or the chain ends. Request codes are an
 * offset plus the type's ordinal, and offsets are scaled by the enum size so that each provider's
 * block of codes stays apart.
 */
package app.inject;

import android.content.Context;

import javax.inject.Provider;

import app.permission.PermissionHandler;
import permission.PermissionType;

public abstract class AbstractPermissionHandlerProvider implements PermissionHandlerProvider {

  /**
   * Kept for subclasses. It is a Provider, so the lookup it stands for is only resolved when get()
   * is called.
   */
  protected final Provider<PermissionHandlerProvider> nextProvider;
  /**
   * Already scaled base offset, used by the one-argument getHandler.
   */
  private final int _offset;
  private final PermissionHandlerProvider _fallback;
  protected final Context context;

  public AbstractPermissionHandlerProvider(Provider<PermissionHandlerProvider> nextProvider,
                                           PermissionHandlerProvider fallbackProvider,
                                           Context context,
                                           int offset) {
    this.nextProvider = nextProvider;
    _fallback = fallbackProvider;
    this.context = context;
    _offset = offset;
  }

  /**
   * Multiplies by the number of PermissionType constants, which is twelve. A base of 23 gives 276,
   * and that block covers codes 276 to 287, one per type.
   */
  public static int scaleRequestCode(int code) {
    return code * PermissionType.values().length;
  }

  protected abstract PermissionHandler createHandler(int offset, PermissionType type);

  private PermissionHandler findHandler(int offset, PermissionType type) {
    PermissionHandler handler = createHandler(offset, type);
    if (handler != null) {
      return handler;
    }
    // A null fallback ends the chain with a null result. The fallback receives this call's offset
    // rather than its own, so the request code of a handler it builds comes from the caller's
    // block.
    return _fallback == null ? null : _fallback.getHandler(offset, type);
  }

  protected final int toRequestCode(int offset, PermissionType type) {
    // Stays inside the offset's block because ordinals run from 0 to 11. For example, 228 +
    // USAGE(7) = 235.
    return offset + type.ordinal();
  }

  @Override
  public final PermissionHandler getHandler(PermissionType type) {
    return getHandler(_offset, type);
  }

  @Override
  public final PermissionHandler getHandler(int offset, PermissionType type) {
    return findHandler(offset, type);
  }

}
