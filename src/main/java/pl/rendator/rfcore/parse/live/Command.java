/*
 * Wraps a stored Parse object that describes a live command and exposes its fields as typed
 * values. getAction turns the stored int into a CommandAction. getCondition hands the "condition"
 * array to the registry's condition parser. getTestParams builds test parameters marked as LIVE.
 * The has* methods tell an unset field apart from the 0 or false that the Parse SDK's getInt and
 * getBoolean return for a missing key.
 */
package pl.rendator.rfcore.parse.live;

import app.registry.Components;
import condition.Condition;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import org.json.JSONObject;

import pl.rendator.rfcore.parse.Script;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

/**
 * Ties this subclass to the Parse class named by PARSE_CLASS_NAME, so that once it is registered,
 * fetched objects of that class come back as Command.
 */
@ParseClassName(Command.PARSE_CLASS_NAME)
public class Command extends ParseObject {
	public static final String PARSE_CLASS_NAME = "Command";

	public enum CommandAction {
		UNKNOWN(0), STOP(1);
		private final int code;

		CommandAction(int code) {
			this.code = code;
		}

		/**
		 * Linear scan over the values; an unmatched code such as 7 yields UNKNOWN rather than
		 * throwing.
		 */
		public static CommandAction fromCode(int code) {
			for (CommandAction action : CommandAction.values()) {
				if (action.code == code)
					return action;
			}
			return UNKNOWN;
		}
	}

	/**
	 * Command action
	 */
	public CommandAction getAction() {
		// A missing "action" key reads as 0, which maps to UNKNOWN; use hasAction to tell absent
		// from explicitly unknown.
		return CommandAction.fromCode(getInt("action"));
	}

	/**
	 * Condition to evaluate whether command should be applied or discarded
	 */
	public Condition getCondition() {
		return Components.component.conditionParser().parseArray(getJSONArray("condition"));
	}

	/**
	 * Test script
	 */
	public Script getScript() {
		// The cast throws ClassCastException if the stored pointer is not a Script subclass
		// instance.
		return (Script) getParseObject("script");
	}

	public TestType getTest() {
		return TestType.valueOf(getInt("test"));
	}

	public boolean getTestLoop() {
		return has("testLoop") ? getBoolean("testLoop") : false;
	}

	/**
	 * Test parameters
	 */
	public TestParams getTestParams() {
		TestParams.TestParamsBuilder builder = new TestParams.TestParamsBuilder();
		// The originator is always LIVE, whatever the stored parameters contain.
		builder.setTestOriginator(TestOriginator.LIVE);
		JSONObject params = getJSONObject("testParams");
		// Without a "testParams" object the result carries only the originator; keys missing
		// inside it become empty strings through optString rather than null.
		if (params != null) {
			builder.setLocation(params.optString("location"));
			builder.setProject(params.optString("project"));
			builder.setTags(params.optString("tags"));
		}
		return builder.build();
	}

	/**
	 * High accuracy location flag
	 */
	public boolean getHighAccuracy() {
		return getBoolean("highAccuracy");
	}

	/**
	 * Live interval
	 */
	public int getLiveInterval() {
		return getInt("liveInterval");
	}

	public int getScheduleInterval() {
		return getInt("scheduleInterval");
	}

	public int getScheduleMaxCount() {
		return getInt("scheduleMaxCount");
	}

	public int getScheduleMinDistance() {
		return getInt("scheduleMinDistance");
	}

	public int getScheduleRepeatInterval() {
		return getInt("scheduleRepeatInterval");
	}

	public boolean hasAction() {
		return has("action");
	}

	public boolean hasHighAccuracy() {
		return has("highAccuracy");
	}

	public boolean hasLiveInterval() {
		return has("liveInterval");
	}

	/**
	 * True when any one of the four schedule fields is present, even if the other three are not.
	 */
	public boolean hasSchedule() {
		return hasScheduleInterval() || hasScheduleMaxCount() || hasScheduleMinDistance() || hasScheduleRepeatInterval();
	}

	public boolean hasScheduleInterval() {
		return has("scheduleInterval");
	}

	public boolean hasScheduleMaxCount() {
		return has("scheduleMaxCount");
	}

	public boolean hasScheduleMinDistance() {
		return has("scheduleMinDistance");
	}

	public boolean hasScheduleRepeatInterval() {
		return has("scheduleRepeatInterval");
	}

	public boolean hasScript() {
		return has("script");
	}

	public boolean hasTest() {
		return has("test");
	}
}
