/*
 * Drives AndroidGooglePlayBilling through a shadow that records every native callback. Without the
 * Play Store the real client answers every entry with a failure callback, and await() waits for it
 * by running the main looper. For the paid path, connectFake lets the real client answer first,
 * stops it and puts a FakeBillingClient into the private mBillingClient field. The test then sets
 * that client's products, owned purchases and launch results, and the paid and reject tests check
 * the callbacks in exact order.
 */
package com.brivolor.packages.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidGooglePlayBillingTest.ShadowBillingGpCallbacks.class)
public class AndroidGooglePlayBillingTest
{
	@Implements(BillingGpCallbacks.class)
	public static class ShadowBillingGpCallbacks
	{
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void OnReadyCallbackNATIVE(int result) { calls.add("ready " + result); }

		@Implementation
		protected static void OnItemInfoCallbackNATIVE(String itemId, String price, float priceMicros, String iso) { calls.add("item " + itemId + " " + price + " " + priceMicros + " " + iso); }

		@Implementation
		protected static void OnProductInfoListCompleteCallbackNATIVE(boolean success) { calls.add("list " + success); }

		@Implementation
		protected static void OnPurchaseCallbackNATIVE(int result, String item, String orderId, String purchaseToken, String debugMessage) { calls.add("purchase " + result + " " + item + " " + orderId + " " + purchaseToken); }

		@Implementation
		protected static void OnProductPurchaseRejectCallbackNATIVE(String itemId, String orderId, int result, String debugMessage) { calls.add("reject " + itemId + " " + orderId + " " + result); }

		@Implementation
		protected static void OnRestoreErrorCallbackNATIVE(String debugMessage) { calls.add("restore error " + debugMessage); }

		@Implementation
		protected static void OnConsumeCallbackNATIVE(int result, String debugMessage) { calls.add("consumed " + result); }

		@Implementation
		protected static void OnConsumeErrorCallbackNATIVE(int result, String debugMessage) { calls.add("consume error " + result + " " + debugMessage); }
	}

	@Before
	public void setUp()
	{
		ShadowBillingGpCallbacks.calls.clear();
	}

	/**
	 * A shared static list: setUp clears it before each test, and connectFake clears it again once
	 * connected.
	 */
	private static final List<String> calls = ShadowBillingGpCallbacks.calls;

	// The real client answers from its own threads and timeouts: run the main looper until the answer is in.
	private static void await(String prefix) throws InterruptedException
	{
		// The failure message includes the calls so far, to show what did arrive.
		assertTrue(prefix + " in " + calls, AppLaunch.runMainLooperUntil(() -> calls.stream().anyMatch(c -> c.startsWith(prefix))));
	}

	private static FakeBillingClient connectFake(AndroidGooglePlayBilling billing) throws Exception
	{
		// the real client answers unavailable first; then the test client takes its place
		billing.AndroidGooglePlayBillingStart();
		await("ready 3");
		billing.AndroidGooglePlayBillingStop();
		FakeBillingClient client = new FakeBillingClient();
		// Reflection ties this helper to the field name mBillingClient, so renaming the field
		// breaks every test that uses connectFake.
		Field field = AndroidGooglePlayBilling.class.getDeclaredField("mBillingClient");
		field.setAccessible(true);
		field.set(billing, client);
		// The billing object is passed as the listener, so the test client's connection answer
		// reaches it like the real client's.
		client.startConnection(billing);
		calls.clear();
		return client;
	}

	@Test
	public void withoutPlayServiceEveryEntryAnswersUnavailable() throws Exception
	{
		AppLaunch.start();
		AndroidGooglePlayBilling billing = new AndroidGooglePlayBilling();
		// Start returns 0 even though the service is missing; unavailability arrives later, as the
		// ready callback.
		assertEquals(0, billing.AndroidGooglePlayBillingStart());
		await("ready 3");
		assertFalse(billing.AndroidGooglePlayBillingIsSupported());

		billing.AndroidGooglePlayBillingRequestProductInformation(new String[] {"gold"});
		await("list false");
		assertFalse(billing.AndroidGooglePlayBillingRequestPurchase("gold"));
		billing.AndroidGooglePlayBillingRestoreTransactions();
		await("restore error");
		billing.AndroidGooglePlayBillingConsumeItem("token");
		await("consume error");
		billing.AndroidGooglePlayBillingStop();
		assertFalse(billing.AndroidGooglePlayBillingIsSupported());
		// No item, purchase or successful list callback may appear on this path.
		assertTrue(calls.toString(), calls.stream().noneMatch(c -> c.startsWith("item") || c.startsWith("purchase") || c.startsWith("list true")));
	}

	@Test
	public void paidPathWithTestClient() throws Exception
	{
		AppLaunch.start();
		AndroidGooglePlayBilling billing = new AndroidGooglePlayBilling();
		FakeBillingClient client = connectFake(billing);
		assertTrue(billing.AndroidGooglePlayBillingIsSupported());
		client.products.add(FakeBillingClient.product("gold", 1990000, "1,99 €", "EUR"));
		// silver is requested but not returned, so it gives no item line, and the list still
		// completes with true.
		client.unfetched.add("silver");

		billing.AndroidGooglePlayBillingRequestProductInformation(new String[] {"gold", "silver"});
		assertTrue(billing.AndroidGooglePlayBillingRequestPurchase("gold"));
		idle();
		billing.onPurchasesUpdated(FakeBillingClient.OK, Arrays.asList(
			FakeBillingClient.purchase("gold", "GPA.1", "t1", 0), FakeBillingClient.purchase("gold", "GPA.2", "t2", 4)));
		client.owned.add(FakeBillingClient.purchase("gold", "GPA.1", "t1", 0));
		billing.AndroidGooglePlayBillingRestoreTransactions();
		// Restore reports the owned GPA.1 purchase a second time, and consuming its token t1 gives
		// consumed 0.
		billing.AndroidGooglePlayBillingConsumeItem("t1");

		// Only the one purchase request opened the billing flow.
		assertEquals(1, client.launches);
		assertEquals(Arrays.asList("item gold 1,99 € 1990000.0 EUR", "list true", "purchase 0 gold GPA.1 t1",
			"purchase 0 gold GPA.1 t1", "consumed 0"), calls);
	}

	@Test
	public void rejects() throws Exception
	{
		AppLaunch.start();
		AndroidGooglePlayBilling billing = new AndroidGooglePlayBilling();
		FakeBillingClient client = connectFake(billing);
		client.products.add(FakeBillingClient.product("gold", 1990000, "1,99 €", "EUR"));
		billing.AndroidGooglePlayBillingRequestProductInformation(new String[] {"gold"});
		calls.clear();

		// An id that product information didn't return fails at once without launching the flow,
		// which is why launches ends at 2.
		assertFalse(billing.AndroidGooglePlayBillingRequestPurchase("unknown"));
		billing.AndroidGooglePlayBillingRequestPurchase("gold");
		idle();
		// USER_CANCELED (1) from the update and ITEM_ALREADY_OWNED (7) from the launch both become
		// rejects with an empty order id, hence the two spaces in the expected lines.
		billing.onPurchasesUpdated(FakeBillingClient.result(BillingClient.BillingResponseCode.USER_CANCELED), null);
		client.launchResult = FakeBillingClient.result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
		billing.AndroidGooglePlayBillingRequestPurchase("gold");
		idle();

		assertEquals(2, client.launches);
		assertEquals(Arrays.asList("reject gold  1", "reject gold  7"), calls);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
