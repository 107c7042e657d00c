/*
 * Fetches an installation id by calling the "getId" cloud function with the current installation's
 * parameters, and returns the result as a Bolts Task. The first successful response is stored, and
 * later calls return it at once without a network call. The call fails fast when the session state
 * is not yet initialized.
 */
package parse.installation;

import bolts.Task;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.di.ParseConfigManager;
import app.logging.Log2;
import app.parse.PropertyMap;
import app.parse.UserSessionManager;

@Singleton
public class InstallationIdFetcher {
    public static final String TAG = "a";

    private final ParseConfigManager sessionProvider;
    private final UserSessionManager cloudClient;

    /**
     * Stays null until a response succeeds. A faulted call leaves it unset, so the next getId
     * tries the cloud again.
     */
    private String cachedId;

    @Inject
    public InstallationIdFetcher(ParseConfigManager sessionProvider, UserSessionManager cloudClient) {
        this.cloudClient = cloudClient;
        this.sessionProvider = sessionProvider;
    }


    public Task<String> getId() {
        // Always lets the server create an id when none exists, by passing create as true.
        return requestId(true);
    }


    private Task<String> requestId(boolean create) {
        if (cachedId != null) {
            return Task.forResult(cachedId);
        }


        Log2.debug(TAG, "Getting id from parse");
        ParseConfigManager.SessionState state = sessionProvider.getState();
        if (!state.isInitialized()) {
            return Task.forError(new Exception("Context not ready"));
        }
        PropertyMap requestParams = new InstallationParams(state.getInstallation(), create);
        return cloudClient.<Map<String, Object>>callCloudWithParams("getId", requestParams.getValues()).continueWithTask(res -> {
            Log2.debug(TAG, "GetId response " + res.toString());
            if (res.isFaulted()) {
                return Task.forError(res.getError());
            }
            // The id is cached by the assignment inside the result expression. If the response has
            // no id, cachedId stays null and the next call asks the cloud again.
            return Task.forResult(cachedId = new IdResponse(res.getResult()).getId());
        });

    }

}
