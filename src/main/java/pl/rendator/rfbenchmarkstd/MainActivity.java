/*
 * Each permission result is passed on to the BridgeModule kept by the application's BridgePackage,
 * and the app fails with the request code and permissions when no module exists yet.
 */
package pl.rendator.rfbenchmarkstd;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

/**
 * Hosts the React Native screen. Permission requests are BridgeModule's, so their results go
 * there.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BridgeModule bridgeModule = ((MainApplication) getApplication()).getReactPackage().getBridgeModule();
        // Null means React Native has not yet called createNativeModules, so nothing can take this
        // result.
        if (bridgeModule == null) {
            throw new BridgeModuleNotInitializedException(requestCode, Arrays.toString(permissions));
        }
        bridgeModule.checkPermission(requestCode);
    }
}
