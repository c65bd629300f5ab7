/*
 * A Play Billing client for tests that is always connected and answers product and purchase
 * queries on the caller's thread, before the call returns, from its package-level fields. products
 * and unfetched feed queryProductDetailsAsync, owned feeds queryPurchasesAsync, and
 * launchBillingFlow returns launchResult while counting calls in launches. The static builders
 * make results, product details and purchases from JSON, so a test fills the fields before the
 * code under test queries. The acknowledgement, reporting, config and availability calls never
 * invoke their listeners.
 */
package com.brivolor.packages.billing;

import android.app.Activity;

import com.android.billingclient.api.*;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** Test-only Play Billing client: a connected store that sells the products and owns the purchases the test gives it. */
class FakeBillingClient extends BillingClient
{
	static final BillingResult OK = result(BillingClient.BillingResponseCode.OK);
	final List<ProductDetails> products = new ArrayList<>();
	/**
	 * Product ids that queryProductDetailsAsync reports as unfetched, next to the details in
	 * products.
	 */
	final List<String> unfetched = new ArrayList<>();
	final List<Purchase> owned = new ArrayList<>();
	/**
	 * Counts launchBillingFlow calls so a test can check whether a purchase flow was opened;
	 * launchResult is what each call returns, OK unless a test swaps in another code.
	 */
	int launches;
	BillingResult launchResult = OK;

	/**
	 * Every result built here carries the debug message "test"; OK is the shared success result
	 * used by all the calls that report one.
	 */
	static BillingResult result(int code)
	{
		return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("test").build();
	}

	/**
	 * Builds one-time in-app product details by calling the non-public String constructor of
	 * ProductDetails through reflection with a JSON document. The id doubles as title and name,
	 * and all values are spliced in unescaped, so they must not contain quotes or backslashes. For
	 * example, 990000 micros with currency "USD" and formatted text "$0.99" describes a price of
	 * 0.99.
	 */
	static ProductDetails product(String id, long micros, String formatted, String currency) throws Exception
	{
		Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
		c.setAccessible(true);
		return c.newInstance("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"" + id + "\",\"name\":\"" + id
			+ "\",\"description\":\"\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":" + micros
			+ ",\"priceCurrencyCode\":\"" + currency + "\",\"formattedPrice\":\"" + formatted + "\"}}");
	}

	// purchaseState as Play sends it: 0 purchased, 4 pending
	static Purchase purchase(String id, String orderId, String token, int state) throws Exception
	{
		// The JSON carries only order id, product id, token and state; the signature is a fixed
		// string.
		return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + id + "\",\"purchaseToken\":\"" + token
			+ "\",\"purchaseState\":" + state + "}", "signature");
	}

	/**
	 * Calls the listener before returning, so setup completes synchronously and the client counts
	 * as connected from the start.
	 */
	@Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(OK); }
	@Override public void endConnection() {}
	@Override public boolean isReady() { return true; }
	@Override public int getConnectionState() { return ConnectionState.CONNECTED; }

	@Override
	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
	{
		// Ignores the requested ids: the result always holds every entry of products plus one
		// unfetched entry per id in unfetched.
		List<UnfetchedProduct> missing = new ArrayList<>();
		try
		{
			for (String id : unfetched)
				missing.add(UnfetchedProduct.fromJson("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"statusCode\":3}"));
		}
		catch (Exception e)
		{
			// fromJson declares a checked exception that this listener-style method cannot pass
			// on, so it is rethrown unchecked.
			throw new RuntimeException(e);
		}
		listener.onProductDetailsResponse(OK, QueryProductDetailsResult.create(products, missing));
	}

	@Override
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		// No purchase update follows a launch; a test sets owned itself to model the outcome.
		launches++;
		return launchResult;
	}

	/**
	 * owned is handed over as the list itself; consumeAsync succeeds for any token and echoes it
	 * back, but leaves owned unchanged.
	 */
	@Override public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) { listener.onQueryPurchasesResponse(OK, owned); }
	@Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { listener.onConsumeResponse(OK, params.getPurchaseToken()); }

	@Override public BillingResult isFeatureSupported(String feature) { return OK; }
	@Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return OK; }
	@Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return OK; }
	@Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return OK; }
	/**
	 * These never call their listeners, so code waiting for their answer gets none.
	 */
	@Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {}
	@Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {}
	@Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {}
	@Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) {}
	@Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {}
	@Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {}
}
