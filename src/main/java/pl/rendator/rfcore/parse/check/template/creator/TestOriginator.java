/*
 * Origin of a test run, carrying a stable integer code and a flag that marks USER, LOOP and LIVE
 * runs as user-originated.
 */
package pl.rendator.rfcore.parse.check.template.creator;

public enum TestOriginator {

	UNKNOWN(0, false),
	USER(1, true),
	LOOP(2, true),
	SYSTEM(3, false),
	LIVE(4, true);
	
	private final int value;
	
	private final boolean userOriginated;
	
	private TestOriginator(int value, boolean userOriginated) {
		this.value = value;
		this.userOriginated = userOriginated;
	}
	
	public boolean isUserOriginated() {
		return userOriginated;
	}

	public int toInt() {
		return value;
	}
	
	/**
	 * Unmatched codes map to UNKNOWN instead of throwing. For example, 2 gives LOOP and 7 gives
	 * UNKNOWN.
	 */
	public static TestOriginator valueOf(int value) {
		for(TestOriginator t : values()) {
			if(t.value == value) {
				return t;
			}
		}
		
		return UNKNOWN;
	}
}
