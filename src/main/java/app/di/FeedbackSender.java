/*
 * Builds a Feedback record from collected telephony data and queues it for saving to Parse. send
 * starts the collector's asynchronous task, and its continuation copies each collected entry under
 * a key passed through the ResultGrader. It then adds the given text, the current ParseUser, the
 * device from the config manager's state and a timestamp, and calls saveEventually.
 */
package app.di;

import android.content.Context;

import com.parse.ParseUser;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;

import app.logging.Log2;
import app.telephony.TelephonyInfoCollector;
import pl.rendator.rfcore.parse.Feedback;
import scoring.ResultGrader;

public class FeedbackSender {
    public static final String TAG = "r";
    private final Context context;
    private final ParseConfigManager deviceHelper;
    private final ResultGrader keyMapper;
    private final TelephonyInfoCollector dataSource;

    @Inject
    public FeedbackSender(Context context, ParseConfigManager deviceHelper, TelephonyInfoCollector dataSource, ResultGrader resultMapper) {
        this.context = context;
        this.deviceHelper = deviceHelper;
        this.keyMapper = resultMapper;
        this.dataSource = dataSource;
    }

    public void send(String text) {
        // continueWith runs whether or not collect succeeded. A faulted task or a null map ends
        // the continuation with nothing saved and no error reported.
        dataSource.collect().continueWith(task -> {
            // A new Exception is passed only so the verbose log line carries a stack trace;
            // nothing is thrown.
            Log2.verbose(TAG, text, new Exception());
            if (task.isFaulted()) {
                return null;
            }

            Map<String, String> resultMap = task.getResult();
            if (resultMap == null) {
                return null;
            }

            Feedback feedback = new Feedback();
            feedback.setUser(ParseUser.getCurrentUser());

            for (Map.Entry<String, String> entry : resultMap.entrySet()) {
                // Keys are stored in decapitalized form. If two keys decapitalize to the same
                // string, the entry iterated later overwrites the earlier one.
                feedback.put(keyMapper.decapitalize(entry.getKey()), entry.getValue());
            }

            feedback.setText(text);
            feedback.setDevice(deviceHelper.getState().getDevice());
            feedback.setPreparedAt(new Date());
            // saveEventually queues the save instead of waiting for it, so the continuation
            // returns null straight away whether or not the save has happened yet.
            feedback.saveEventually();

            return null;
        });
    }
}
