/*
 * Runs two synchronous pings and records each native callback as type/task id/loss. The shadow
 * appends "/bad rtt" whenever the min ≤ avg ≤ max ordering fails, so the expected list also checks
 * the RTT order.
 */
package com.brivolor.packages.ping;

import static org.junit.Assert.assertEquals;

import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidPingTest.ShadowAndroidPing.class)
public class AndroidPingTest
{
	@Implements(AndroidPing.class)
	public static class ShadowAndroidPing
	{
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void nativeCallback(int type, long taskID, int pktLoss, int rttMin, int rttAvg, int rttMax)
		{
			calls.add(type + "/" + taskID + "/" + pktLoss + (rttMin <= rttAvg && rttAvg <= rttMax ? "" : "/bad rtt"));
		}
	}

	@Test
	public void pingReportsLossAndRttAndInvalidHostCriticalError()
	{
		AppLaunch.start();
		AndroidPing ping = new AndroidPing();
		ping.AndroidStartPingSync(7, 2, "127.0.0.1");
		// a name with an empty label: ping rejects it without asking any name server
		ping.AndroidStartPingSync(8, 1, "no..such..host");
		// Each ping reports twice. First comes 0/id/0, then a final entry: the loopback ends with
		// type 3 and 0 loss, and the malformed name ends with type 4 and 100 loss.
		assertEquals(Arrays.asList("0/7/0", "3/7/0", "0/8/0", "4/8/100"), ShadowAndroidPing.calls);
	}
}
