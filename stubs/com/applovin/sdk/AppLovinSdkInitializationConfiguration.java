// Stand-in for the AppLovin SDK: the key and mediation provider the app initializes it with.
package com.applovin.sdk;

public class AppLovinSdkInitializationConfiguration
{
	public final String sdkKey;
	public final String mediationProvider;

	private AppLovinSdkInitializationConfiguration(Builder builder)
	{
		sdkKey = builder.sdkKey;
		mediationProvider = builder.mediationProvider;
	}

	/**
	 * This builder takes only the key; the SDK's builder also takes a Context.
	 */
	public static Builder builder(String sdkKey)
	{
		return new Builder(sdkKey);
	}

	public static class Builder
	{
		private final String sdkKey;
		private String mediationProvider;

		private Builder(String sdkKey)
		{
			this.sdkKey = sdkKey;
		}

		public Builder setMediationProvider(String mediationProvider)
		{
			this.mediationProvider = mediationProvider;
			return this;
		}

		public AppLovinSdkInitializationConfiguration build()
		{
			return new AppLovinSdkInitializationConfiguration(this);
		}
	}
}
