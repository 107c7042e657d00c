/*
 * Contract for a link in the chain that maps a PermissionType, optionally with an explicit
 * request-code offset, to a handler or null.
 */
package app.inject;

import app.permission.PermissionHandler;
import permission.PermissionType;

public interface PermissionHandlerProvider {
  PermissionHandler getHandler(int offset, PermissionType type);
  PermissionHandler getHandler(PermissionType type);
}
