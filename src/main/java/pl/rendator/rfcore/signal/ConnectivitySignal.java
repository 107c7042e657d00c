/*
 * Publishes the active network's kind, state, connected and cellular flags, and the mobile APN
 * name, as five SignalStore signals fed from connectivity-change broadcasts. The receiver is
 * registered through the onFirstSource hook and unregistered through onLastSourceRemoved, so
 * broadcasts are handled only between those calls. Each broadcast re-reads the active network from
 * ConnectivityManager and posts every value, so observers get them later on the main thread.
 */
package pl.rendator.rfcore.signal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.MutableLiveData;

import app.logging.Log2;
import connection.ConnectionKind;
import connection.ConnectionState;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ConnectivitySignal extends SignalSource {

    //constants
    public static final String TAG11 = "a";

    //fields
    private final MutableLiveData<String> networkName;
    private final MutableLiveData<ConnectionKind> connectionType;
    private final MutableLiveData<ConnectionState> connectionState;
    private final MutableLiveData<Boolean> connected;
    private final MutableLiveData<Boolean> cellular;
    private final Context context;

    private BroadcastReceiver receiver;

    /**
     * @param context used to retrieve system services
     * @param store   where signals data are registered
     */
    @Inject
    public ConnectivitySignal(Context context, SignalStore store) {
        super(store);
        this.context = context;

        // Each registerLiveData call creates LiveData bound to this source and attaches it as a
        // source of the given store signal.
        networkName = registerLiveData(store.APN);
        // The active connection's kind and state come from the same broadcast, for any network.
        connectionType = registerLiveData(store.CONNECTION_TYPE);
        connectionState = registerLiveData(store.CONNECTION_STATE);
        connected = registerLiveData(store.IS_CONNECTED);
        cellular = registerLiveData(store.IS_CELLULAR);
    }

    /**
     * Logs when the system returns no ConnectivityManager and still hands back null.
     */
    private ConnectivityManager getConnectivityManager() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            Log2.verbose(TAG11, "Error obtaining connectivity manager");

        return connectivityManager;
    }

    private synchronized void registerReceiver() {
        // The receiver object is built once and kept until unregisterReceiver clears it.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
                    // only on mobile networks
                    if (info != null && info.isConnectedOrConnecting() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // The APN name is taken from the intent extra only for a connected or
                        // connecting mobile network, so it keeps its last mobile value while on
                        // another network or offline.
                        networkName.postValue(intent.getStringExtra("extraInfo"));
                    }
                    // No active network reads as a disconnected one of unknown kind.
                    connectionType.postValue(info == null ? ConnectionKind.UNKNOWN : ConnectionKind.fromValue(info.getType()));
                    // The state is matched to ConnectionState by constant name, so that enum needs
                    // a constant for each NetworkInfo state name.
                    connectionState.postValue(info == null ? ConnectionState.DISCONNECTED : ConnectionState.valueOf(info.getState().name()));
                    // Connected demands a fully connected network, unlike the APN check above,
                    // which also accepts connecting.
                    connected.postValue(info != null && info.isConnected());
                    cellular.postValue(info != null && info.getType() == ConnectivityManager.TYPE_MOBILE);
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(receiver, filter);
    }

    private synchronized void unregisterReceiver() {
        if (receiver == null) {
            return;
        }

        // A failed unregister is only logged; the receiver is still dropped, so the next
        // activation builds and registers a new one.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Log2.debug(TAG11, "Failed to unregister", e);
        }

        receiver = null;
    }

    @Override
    protected void onLastSourceRemoved() {
        unregisterReceiver();
    }

    @Override
    protected void onFirstSource() {
        registerReceiver();
    }
}
