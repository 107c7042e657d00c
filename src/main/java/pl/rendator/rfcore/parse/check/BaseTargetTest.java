/*
 * Adds a target, held by a TargetHolder that also supplies the server name, to the base record.
 * Whenever values move between record and live object, in either direction, the base copy runs
 * first and the holder then applies its address to the object. prepareExtraInfo builds a
 * timestamp/value results array inside a JSON object.
 */
package pl.rendator.rfcore.parse.check;

import android.util.Pair;

import logging.AppLog;
import app.target.TargetHolder;
import net.dalvetix.TestConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.parse.Target;

public abstract class BaseTargetTest<T extends TestConfig> extends BaseParseTest<T> implements TargetAware {
	public static final String TAG = "BaseTargetTest";

	private final TargetHolder targetHolder = new TargetHolder(this);

	public String getServerName() {return targetHolder.getServerName();}

	public Target getTarget() {return targetHolder.getTarget();}

	protected JSONObject prepareExtraInfo(JSONObject json, List<Pair<Long, Long>> results) {
		// A null input gets a new object, so the method never returns null.
		if(json == null) json = new JSONObject();
		JSONArray jsonResults = new JSONArray();
		if(results != null) {
			for(Pair<Long, Long> pair : results) {
				// Pairs with a timestamp of zero or less are skipped: from (0,5) and (1000,7),
				// only {timestamp:1000, value:7} is added.
				if(pair.first <= 0) continue;
				JSONObject jsonResult = new JSONObject();
				try {
					jsonResult.put("timestamp", pair.first);
					jsonResult.put("value", pair.second);
				} catch(JSONException e) {
					AppLog.v(TAG, "Could not add key to json object ", e);
				}
				jsonResults.put(jsonResult);
			}
		}
		try {
			json.put("testResults", jsonResults);
		} catch(JSONException ignored) {
			AppLog.i(TAG, "Test Results key already exists");
		}
		return json;
	}

	@Override
	public boolean setTarget(Target target) {return targetHolder.setTarget(target);}

	@Override
	public void fromTest(T test) {
		super.fromTest(test);
		// Runs after the base copy so the holder's address is applied on top of it.
		targetHolder.applyAddress(test);
	}

	@Override
	public void toTest(T test) {
		super.toTest(test);
		targetHolder.applyAddress(test);
	}
}
