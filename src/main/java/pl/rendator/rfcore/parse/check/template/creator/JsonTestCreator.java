/*
 * Builds tests described by a JSON script. The type comes from the caller, or from the script when
 * the caller passes UNKNOWN. The wrapped creator then produces the test, and script fields tune it
 * afterwards. Every type can get a post-test wait given in seconds. Per-type tuning sets the ping
 * count and step time, the requested video qualities, or a stage sequence for composites. The
 * script object is held for the creator's lifetime and read again on every create call.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import net.dalvetix.TestResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.logging.Log2;
import app.sequence.JsonTestSequence;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.BaseVideoTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.VideoQuality;

public class JsonTestCreator extends DelegatingTestCreator<BaseParseTest<? extends TestResult>>{

	private static final String TAG = "f";

	/**
	 * Names accepted in the script's testType field. Note that COMPOSITE maps to FULL rather than
	 * to TestType.COMPOSITE.
	 */
	public enum ScriptTestType {
		PING(TestType.PING), DOWNLOAD(TestType.DOWNLOAD), UPLOAD(TestType.UPLOAD), YOUTUBE(TestType.YOUTUBE), COMPOSITE(TestType.FULL), VKONTAKTE(TestType.VKONTAKTE);

		public final TestType testType;

		private ScriptTestType(TestType testType) {
			this.testType = testType;
		}

		/**
		 * Returns null instead of throwing for a name that is not an enum constant. Matching is by
		 * exact, case-sensitive name.
		 */
		public static ScriptTestType fromName(String name) {
			try {
				return valueOf(name);
			} catch (IllegalArgumentException e) {
				Log2.info(TAG, "Unknown script test type " + name);
				return null;
			}
		}
	}

	private final JSONObject script;

	public JsonTestCreator(JSONObject script, TestCreator<BaseParseTest<? extends TestResult>> delegate) {
		super(delegate);
		this.script = script;
	}

	@Override
	public BaseParseTest<? extends TestResult> create(TestType type) {
		// Only UNKNOWN makes the script decide the type. Any explicit type from the caller takes
		// precedence over the script's testType.
		if(type == TestType.UNKNOWN) {
			type = resolveTestType(script);
			if(type == null) {
				Log2.info(TAG, "Script gives no usable test type");
				return null;
			}
		}

		BaseParseTest<? extends TestResult> test = super.create(type);

		// script gives the wait in seconds
		int postWait = script.optInt("postWait", -1);
		// Missing, zero or negative values leave the test's own wait in place. For example,
		// postWait 3 sets 3000 ms.
		if(postWait > 0) {
			test.setPostWaitMs(postWait * 1000);
		}

		switch (type) {
			case PING:
				Latency latency = (Latency) test;
				// -1 marks an absent field, so an explicit -1 in the script is ignored as well.
				// Any other value, including 0, is applied.
				int count = script.optInt("count", -1);
				if(count != -1) {
					latency.setCount(count);
				}

				int stepTime = script.optInt("stepTime", -1);
				if(stepTime != -1) {
					latency.setStepTime(stepTime);
				}
				break;
			// Only the non-PRO video types read qualities here. YOUTUBE_PRO, VKONTAKTE_PRO and the
			// full variants get no per-type tuning.
			case YOUTUBE:
			case VKONTAKTE:
				applyVideoQualities((BaseVideoTest) test, script);
				break;
			// Stages are read only when the resolved type is COMPOSITE, which happens when the
			// script has a stages array and no recognised testType.
			case COMPOSITE:
				Composite composite = (Composite) test;
				JSONArray array = script.optJSONArray("stages");

				composite.setTestProvider(new JsonTestSequence(array));
				break;
		}

		return test;
	}

	/**
	 * Builds the requested quality list from the script's labels, dropping any that resolve to
	 * UNKNOWN. A missing array leaves the test untouched, while an array of only unknown labels
	 * sets an empty list.
	 */
	private void applyVideoQualities(BaseVideoTest<?> t, JSONObject jobj) {
		JSONArray array = jobj.optJSONArray("quality");

		if(array == null) {
			return;
		}

		List<VideoQuality> list = new ArrayList<>();
		for(int i = 0; i < array.length(); i++) {
			VideoQuality quality = VideoQuality.fromLabel(array.optString(i));
			if(quality != VideoQuality.UNKNOWN) {
				list.add(quality);
			}
		}

		t.setRequestedVideoQualities(list);
	}

	/**
	 * Tries the testType name first and falls back to COMPOSITE when a stages array exists. For
	 * example, {"testType":"PING"} gives PING, {"stages":[]} gives COMPOSITE, and {} gives null.
	 */
	private TestType resolveTestType(JSONObject object) {
		if(object == null) {
			return null;
		}

		String stype = object.optString("testType", null);
		if(stype != null) {
			ScriptTestType st = ScriptTestType.fromName(stype);
			if(st != null) {
				return st.testType;
			}
		}

		JSONArray array = object.optJSONArray("stages");
		if(array != null) {
			return TestType.COMPOSITE;
		}

		return null;
	}

}
