/*
 * Bundle of originator, project, location and tags attached to tests. Its final fields are set
 * only through the nested builder, which can start empty or copy an existing instance so a few
 * fields can be changed.
 */
package pl.rendator.rfcore.parse.check.template.creator;

public class TestParams {

	public final TestOriginator testOriginator;
	
	public final String project;
	
	public final String location;
	
	public final String tags;

	private TestParams(TestOriginator testOriginator, String project,
			String location, String tags) {
		this.testOriginator = testOriginator;
		this.project = project;
		this.location = location;
		this.tags = tags;
	}
	
	public static class TestParamsBuilder {

		private TestOriginator testOriginator;
		
		private String project;
		
		private String location;
		
		private String tags;

		public TestParamsBuilder() {
		}
		
		public TestParamsBuilder setTestOriginator(TestOriginator testOriginator) {
			this.testOriginator = testOriginator;
			return this;
		}

		public TestParamsBuilder setProject(String project) {
			this.project = project;
			return this;
		}

		public TestParamsBuilder setTags(String tags) {
			this.tags = tags;
			return this;
		}

		/**
		 * A null source leaves every field null, the same as the no-argument constructor.
		 * Otherwise all four fields are copied.
		 */
		public TestParamsBuilder(TestParams params) {
			if(params == null) {
				return;
			}
			
			testOriginator = params.testOriginator;
			project = params.project;
			location = params.location;
			tags = params.tags;
		}
		
		public TestParamsBuilder setLocation(String location) {
			this.location = location;
			return this;
		}
		
		/**
		 * No field is required, and unset fields stay null in the result. The builder keeps its
		 * state, so repeated calls give equal instances.
		 */
		public TestParams build() {
			return new TestParams(testOriginator, project, location, tags);
		}
	}
}
