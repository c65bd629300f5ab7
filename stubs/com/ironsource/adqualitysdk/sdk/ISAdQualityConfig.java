// Stand-in for the ironSource Ad Quality SDK: the settings it is initialized with.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig
{
	public final String userId;
	public final boolean testMode;
	public final ISAdQualityLogLevel logLevel;

	private ISAdQualityConfig(Builder builder)
	{
		userId = builder.userId;
		testMode = builder.testMode;
		logLevel = builder.logLevel;
	}

	public static class Builder
	{
		private String userId;
		private boolean testMode;
		private ISAdQualityLogLevel logLevel = ISAdQualityLogLevel.ERROR;

		public Builder setUserId(String userId)
		{
			this.userId = userId;
			return this;
		}

		public Builder setTestMode(boolean testMode)
		{
			this.testMode = testMode;
			return this;
		}

		public Builder setLogLevel(ISAdQualityLogLevel logLevel)
		{
			this.logLevel = logLevel;
			return this;
		}

		public ISAdQualityConfig build()
		{
			return new ISAdQualityConfig(this);
		}
	}
}
