/*
 * Starts the ad quality package twice on one instance and checks what the IronSourceAdQuality
 * singleton received: the app key, the user id, test mode, and a log level chosen by test mode,
 * VERBOSE when on and ERROR when off.
 */
package com.brivolor.packages.adquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivolor.packages.helpers.AppLaunch;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidAdQualityTest
{
	@Test
	public void startInitialisesWithLogLevelByTestMode()
	{
		AppLaunch.start();
		AndroidAdQuality adQuality = new AndroidAdQuality();
		IronSourceAdQuality sdk = IronSourceAdQuality.getInstance();

		adQuality.AdQualityStart("app-key", "user-1", true);
		assertEquals("app-key", sdk.appKey);
		assertEquals("user-1", sdk.config.userId);
		assertTrue(sdk.config.testMode);
		assertEquals(ISAdQualityLogLevel.VERBOSE, sdk.config.logLevel);

		// The second start overwrites the earlier config on the same singleton.
		adQuality.AdQualityStart("app-key", "user-2", false);
		assertFalse(sdk.config.testMode);
		assertEquals(ISAdQualityLogLevel.ERROR, sdk.config.logLevel);
	}
}
