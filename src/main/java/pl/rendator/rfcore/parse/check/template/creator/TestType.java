/*
 * Test kinds with fixed integer codes from 0 to 18. DefaultTestCreator has no case for FEEDBACK,
 * so it returns null for that type.
 */
package pl.rendator.rfcore.parse.check.template.creator;

public enum TestType {
	
	UNKNOWN(0),
	PING(1),
	FULL(2),
	YOUTUBE(3),
	FULL_AND_YOUTUBE(4),
	YOUTUBE_PRO(5),
	FULL_AND_YOUTUBE_PRO(6),
	VKONTAKTE(7),
	FULL_AND_VKONTAKTE(8),
	VKONTAKTE_PRO(9),
	FULL_AND_VKONTAKTE_PRO(10),
	FULL_AND_VIDEO(11),
	FULL_AND_VIDEO_PRO(12),
	FEEDBACK(13),
	DOWNLOAD(14),
	UPLOAD(15),
	STREAMING(16),
	STREAMING_PRO(17),
	COMPOSITE(18);
	
	private final int mValue;
	
	private TestType(int value) {
		mValue = value;
	}
	
	public int toInt() {
		return mValue;
	}
	
	/**
	 * Reverse lookup by code, overloading the built-in name lookup. An unknown code such as 19
	 * returns UNKNOWN rather than throwing.
	 */
	public static TestType valueOf(int value) {
		for(TestType t : TestType.values()) {
			if(t.mValue == value) {
				return t;
			}
		}
		
		return UNKNOWN;
	}

}
