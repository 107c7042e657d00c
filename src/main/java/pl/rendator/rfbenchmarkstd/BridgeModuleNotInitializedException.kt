/*
 * Exception carrying the request code and permissions of a permission result that arrived before
 * bridge-module initialization.
 */
package pl.rendator.rfbenchmarkstd

class BridgeModuleNotInitializedException(permissionRequestCode: Int, permissions: String) :
    IllegalStateException(
      "Got request permissions result, but bridge module is not initialized yet.\n" +
      "Request code: $permissionRequestCode, permissions: $permissions"
    )
