package pl.rendator.sdk;

/**
 * Project, location and tags that a test or attachment is saved with. Any of them may be null.
 */
public class TestParams {
	public final String location;
	public final String project;
	public final String tags;

	private TestParams(String location, String project, String tags) {
		this.location = location;
		this.project = project;
		this.tags = tags;
	}

	public static class Builder {
		private String location;
		private String project;
		private String tags;

		public Builder setLocation(String location) {
			this.location = location;
			return this;
		}

		public Builder setProject(String project) {
			this.project = project;
			return this;
		}

		public Builder setTags(String tags) {
			this.tags = tags;
			return this;
		}

		public TestParams createTestParams() {
			return new TestParams(location, project, tags);
		}
	}
}
