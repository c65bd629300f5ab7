// Stand-in for Google's User Messaging Platform (consent) SDK: debug settings that force the
// device's geography.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings
{
	public static final class DebugGeography
	{
		/**
		 * This stub defines only the disabled and EEA geographies; the UMP SDK also defines
		 * DEBUG_GEOGRAPHY_NOT_EEA.
		 */
		public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
		public static final int DEBUG_GEOGRAPHY_EEA = 1;
	}

	final int debugGeography;
	final List<String> testDeviceHashedIds;

	private ConsentDebugSettings(Builder builder)
	{
		debugGeography = builder.debugGeography;
		testDeviceHashedIds = builder.testDeviceHashedIds;
	}

	public static class Builder
	{
		private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
		private final List<String> testDeviceHashedIds = new ArrayList<>();

		public Builder(Context context)
		{
		}

		public Builder setDebugGeography(int geography)
		{
			debugGeography = geography;
			return this;
		}

		public Builder addTestDeviceHashedId(String hashedId)
		{
			testDeviceHashedIds.add(hashedId);
			return this;
		}

		public ConsentDebugSettings build()
		{
			return new ConsentDebugSettings(this);
		}
	}
}
