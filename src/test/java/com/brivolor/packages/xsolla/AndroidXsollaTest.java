/*
 * Covers the store wrapper's login, catalogue, order, pay-station and currency flows, with each
 * callback to the game recorded as one string by a shadow. Each test starts an activity with a
 * device id set. Tests swap the static shop and account for paid variants to reach the success
 * path, and tearDown puts defaults back so the swaps do not carry over. loggedIn initializes and
 * expects exactly "ready", then clears the calls so later assertions see only the flow under test.
 * Orders are kept in default shared preferences under an orders key, which storedOrders reads.
 */
package com.brivolor.packages.xsolla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AppLaunch;
import com.brivolor.packages.helpers.CustomActivity;
import com.xsolla.android.inventory.XInventory;
import com.xsolla.android.payments.ui.ActivityPaystation;
import com.xsolla.android.store.XStore;
import com.xsolla.android.store.entity.response.order.OrderResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidXsollaTest.ShadowXsollaCallbacks.class)
public class AndroidXsollaTest
{
	/**
	 * Each callback becomes a space-joined string, so an empty string argument shows up as two
	 * spaces in a row.
	 */
	@Implements(XsollaCallbacks.class)
	public static class ShadowXsollaCallbacks
	{
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void OnReadyCallback() { calls.add("ready"); }

		@Implementation
		protected static void OnItemInfoCallback(String id, String priceStr, float price, String currency) { calls.add("item " + id + " " + priceStr + " " + price + " " + currency); }

		@Implementation
		protected static void OnItemConsumedCallback(String id) { calls.add("consumed " + id); }

		@Implementation
		protected static void OnProductInfoListComplete(boolean isReady) { calls.add("complete " + isReady); }

		@Implementation
		protected static void OnErrorCallback(String error) { calls.add("error " + error); }

		@Implementation
		protected static void OnOrderGetStateCallback(int orderId) { calls.add("state " + orderId); }

		@Implementation
		protected static void OnProductPurchaseRejectCallback(String id, String errorId, int errorCode, String transactionId) { calls.add("reject " + id + " " + errorId + " " + errorCode + " " + transactionId); }

		@Implementation
		protected static void OnOrderDoneCallback(String id, int price, String name, int orderId, String payload) { calls.add("done " + id + " " + price + " " + name + " " + orderId + " " + payload); }
	}

	/** Test-only shop where every order has been paid: 100 crystals for the package bought. */
	static class PaidShop extends XStore.Shop
	{
		@Override
		protected synchronized OrderResponse order(int orderId)
		{
			return orderSku(orderId) == null ? null : new OrderResponse(OrderResponse.Status.DONE, new OrderResponse.Content(Arrays.asList(
				new OrderResponse.Item("crystals", 100), new OrderResponse.Item(orderSku(orderId), 1))));
		}
	}

	/** Test-only account holding the 100 crystals a paid order brought. */
	static class PaidAccount extends XInventory.Account
	{
		/**
		 * The balance starts at 100, which is exactly what the paid test consumes.
		 */
		PaidAccount()
		{
			balance.put("crystals", 100L);
		}
	}

	private static final List<String> calls = ShadowXsollaCallbacks.calls;
	private MainActivity activity;

	@Before
	public void setUp()
	{
		calls.clear();
		activity = AppLaunch.start();
		// a real device has an id (Robolectric's has none)
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0d2c3b4a5968");
	}

	@After
	public void tearDown()
	{
		// The shop and account are static, so without this reset a paid variant would remain for
		// the next test.
		XStore.shop = new XStore.Shop();
		XInventory.account = new XInventory.Account();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AndroidXsolla loggedIn()
	{
		AndroidXsolla xsolla = new AndroidXsolla();
		// A non-empty login project is what lets login succeed, while the empty one in
		// loginFailureRejectsOrders fails.
		xsolla.init(777, "login-project");
		idle();
		assertEquals(Arrays.asList("ready"), calls);
		calls.clear();
		return xsolla;
	}

	private String storedOrders()
	{
		return PreferenceManager.getDefaultSharedPreferences(activity).getString("XSOLLA_ORDERS_MAP_KEY", "");
	}

	@Test
	public void initLoginAndCatalogue()
	{
		AndroidXsolla xsolla = loggedIn();
		xsolla.getVirtualCurrency();
		idle();
		// The catalogue reports three packs in order, each with its price text, float price and
		// currency, followed by "complete true".
		assertEquals(Arrays.asList("item crystals_100 99.00 99.0 RUB", "item crystals_550 449.00 449.0 RUB",
			"item crystals_1200 899.00 899.0 RUB", "complete true"), calls);
	}

	@Test
	public void unpaidOrderIsCancelledAfterPayStation()
	{
		AndroidXsolla xsolla = loggedIn();
		// An unknown sku still returns true. The rejection arrives later, with an empty error id,
		// code 0 and a message naming the item.
		assertTrue(xsolla.createOrderRequest("no_such_pack", true, "user1"));
		idle();
		assertEquals(Arrays.asList("reject no_such_pack  0 item not found: no_such_pack"), calls);
		calls.clear();

		assertTrue(xsolla.createOrderRequest("crystals_100", true, "user1"));
		idle();
		// A known sku opens the pay station for a result, and the order is saved before any
		// payment.
		ShadowActivity.IntentForResult payStation = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CustomActivity.RC_XSOLLA_PAYSTATION_REQUEST_CODE, payStation.requestCode);
		assertEquals(ActivityPaystation.class.getName(), payStation.intent.getComponent().getClassName());
		assertTrue(storedOrders(), storedOrders().contains("crystals_100"));
		assertTrue(xsolla.hasPendingOrders());

		// The pay-station page is created but never paid. Whatever result it set is handed back to
		// the main activity, and the wrapper treats it as a cancel.
		Activity page = Robolectric.buildActivity(ActivityPaystation.class, payStation.intent).create().get();
		shadowOf(activity).receiveResult(payStation.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		idle();
		// The order id is made at run time, so it is read from the first "state" call.
		String orderId = calls.get(0).substring("state ".length());
		assertEquals(Arrays.asList("state " + orderId, "reject crystals_100 " + orderId + " 0 payment canceled"), calls);
		assertFalse(xsolla.hasPendingOrders());
		// With nothing pending, restorePurchases returns true and the stored map is "{}". In the
		// paid test it returns false while an order is still pending.
		assertTrue(xsolla.restorePurchases());
		assertEquals("{}", storedOrders());
	}

	@Test
	public void paidOrderIsDoneThenConsumed()
	{
		XStore.shop = new PaidShop();
		XInventory.account = new PaidAccount();
		AndroidXsolla xsolla = loggedIn();
		xsolla.createOrderRequest("crystals_100", false, "user1");
		idle();

		assertFalse(xsolla.restorePurchases());
		idle();
		String orderId = calls.get(0).substring("state ".length());
		// Consuming 100 crystals for the order yields "done" with price 100, the order id in both
		// the name and orderId fields, and "crystals" as the payload, followed by "consumed".
		xsolla.consumeSku("crystals", 100, Integer.parseInt(orderId));
		idle();
		assertEquals(Arrays.asList("state " + orderId, "done crystals_100 100 " + orderId + " " + orderId + " crystals",
			"consumed crystals"), calls);
		assertFalse(xsolla.hasPendingOrders());
	}

	@Test
	public void loginFailureRejectsOrders()
	{
		AndroidXsolla xsolla = new AndroidXsolla();
		// An empty login project makes initialization fail, and the failure appears only in the
		// log.
		xsolla.init(777, "");
		idle();
		assertTrue(ShadowLog.getLogsForTag("LogEx").stream().anyMatch(l -> l.msg.contains("login project id is not set")));
		// the failure reaches the caller's login callback
		assertTrue(ShadowLog.getLogsForTag("LogEx").stream().anyMatch(l -> l.msg.contains("LoginDeviceError:login project id is not set")));
		// Without a login, the order is refused at once and then rejected with "need login".
		assertFalse(xsolla.createOrderRequest("crystals_100", true, "user1"));
		idle();
		assertEquals(Arrays.asList("reject crystals_100  0 need login"), calls);
	}

	/**
	 * Pumps the main looper until done holds and fails the test if it never does.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// The real Play Billing client answers from its own threads.
		assertTrue(AppLaunch.runMainLooperUntil(done));
	}

	@Test
	public void currencyFromPlayFallsBackToCountry() throws Exception
	{
		new AndroidHelper();
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		final String key = "KEY_CURRENCY_CODE_FROM_GP_BILLING_FOR_XSOLLA";
		// With the SIM country "de", the check ends in the error handler and no currency is
		// stored.
		shadowOf(telephony).setSimCountryIso("de");
		// A fresh checker is installed because a successful run sets the field to null, as the
		// last assertion expects.
		AndroidXsolla.mCurrencyChecker = new CurrencyChecker();
		AndroidXsolla.updateCurrencyFromGP();
		await(() -> ShadowLog.getLogsForTag("LogEx").stream().anyMatch(l -> l.msg.contains("handleCurrencyOnError")));
		assertEquals("", AndroidHelper.UserDefaultsGetValue(key));

		// With "ru", the stored currency becomes RUB.
		shadowOf(telephony).setSimCountryIso("ru");
		AndroidXsolla.updateCurrencyFromGP();
		await(() -> "RUB".equals(AndroidHelper.UserDefaultsGetValue(key)));
		assertEquals(null, AndroidXsolla.mCurrencyChecker);
	}
}
