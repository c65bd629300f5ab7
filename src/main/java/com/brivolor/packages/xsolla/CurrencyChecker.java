/*
 * Finds the store's price currency code by connecting a Play Billing client, querying one fixed
 * one-time product and passing that product's offer currency to a CurrencyUpdateCallback. The
 * class is its own connection, purchases and product-details listener, so control runs
 * requestCurrency, then onBillingSetupFinished, queryProductDetails, onProductDetailsResponse and
 * finally updateCurrency. requestCurrency sets the client and callback fields that these steps
 * share, and terminateClient ends the connection and drops the client. Failed setup or query goes
 * to handleCurrencyOnError, which may still report a currency chosen from the device country,
 * while other failures reach the callback's onError.
 */
package com.brivolor.packages.xsolla;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.CustomActivity;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class CurrencyChecker implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener{
    /**
     * Null until requestCurrency builds it and again after terminateClient, and
     * queryProductDetails sends nothing while it is null.
     */
    private BillingClient mBillingClient = null;
    /**
     * Holds the callback from the latest requestCurrency call, and every result and error path
     * checks it for null before use.
     */
    private CurrencyUpdateCallback mCurrencyUpdateCallback = null;

    /**
     * Ends the connection and clears the field, so a second call does nothing and a later product
     * query is skipped.
     */
    public void terminateClient() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Each call builds a new client and replaces the stored callback, and the result arrives later
     * through the listener methods rather than as a return value.
     */
    public void requestCurrency(CurrencyUpdateCallback currencyUpdateCallback) {
        try {
            mCurrencyUpdateCallback = currencyUpdateCallback;

            mBillingClient = BillingClient.newBuilder(CustomActivity.getContext())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

            // The connection is asynchronous, and the outcome arrives later in
            // onBillingSetupFinished or onBillingServiceDisconnected on this object.
            mBillingClient.startConnection(this);
        } catch (Exception e) {
            // Failures while building or connecting are logged and sent to the country fallback,
            // but only when a callback was supplied.
            if (mCurrencyUpdateCallback != null) {
                XLog.LogOperationError("UpdateCurrencyCode", "RequestCurrencyException " + e.getMessage());
                handleCurrencyOnError();
            }
        }
    }

    /**
     * Reads only the first product in the list, whose one-time offer supplies an ISO 4217 code
     * such as "EUR". An empty list, or a first product with no one-time offer, falls through to
     * onError instead.
     */
    private void updateCurrency(List<ProductDetails> productDetails) {
        try {
            if (!productDetails.isEmpty()) {
                ProductDetails.OneTimePurchaseOfferDetails otpDetails = productDetails.get(0).getOneTimePurchaseOfferDetails();
                if (otpDetails != null) {
                    String currency = otpDetails.getPriceCurrencyCode();
                    if (mCurrencyUpdateCallback != null) {
                        mCurrencyUpdateCallback.onCurrencyUpdated(currency);
                        // Returning here stops the success path from also reaching the onError
                        // call below.
                        return;
                    }
                }
            }
            if (mCurrencyUpdateCallback != null) {
                mCurrencyUpdateCallback.onError("UpdateCurrency CallbackIsNull");
            }
        } catch (Exception e) {
            if (mCurrencyUpdateCallback != null) {
                mCurrencyUpdateCallback.onError("UpdateCurrencyException " + e.getMessage());
            }
        }
    }

    /**
     * Asks for details of a single in-app product with a fixed id, and the answer is delivered to
     * onProductDetailsResponse on this object.
     */
    private void queryProductDetails() {
        try {
            QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("com.brivolor.cradleofempires.andr.um.offer_1")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                    .build();

            // The client may already have been cleared by terminateClient, and then no request is
            // sent and no callback ever fires.
            if (mBillingClient != null) {
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
            }
        } catch (Exception e) {
            if (mCurrencyUpdateCallback != null) {
                mCurrencyUpdateCallback.onError("QueryProductDetailsException " + e.getMessage());
            }
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult,
                                         QueryProductDetailsResult productDetailsResult) {
        // Any code other than OK goes to the country fallback, while OK with a null product list
        // produces no callback at all.
        switch (billingResult.getResponseCode()) {
            default:
                if (mCurrencyUpdateCallback != null) {
                    XLog.LogOperationError("UpdateCurrencyCode", "OnProductDetailsResponse default code: " + billingResult.getResponseCode());
                    handleCurrencyOnError();
                }
                break;
            case BillingClient.BillingResponseCode.OK:
                if (productDetailsResult.getProductDetailsList() != null) {
                    updateCurrency(productDetailsResult.getProductDetailsList());
                }
                break;
        }
    }

    /**
     * PurchasesUpdatedListener requires this method, and the class only reads prices, so purchase
     * updates are dropped.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> list) {
    }

    /**
     * Logs an event, then reports "RUB" through onCurrencyUpdated only when the device country is
     * "RU". For any other country, or a null one, no callback method is invoked.
     */
    void handleCurrencyOnError() {
        XLog.LogOperationEvent("UpdateCurrencyCode", "handleCurrencyOnError");
        String country = AndroidHelper.AndroidGetCountryStatic();
        if (country != null && country.equals("RU")) {
            if (mCurrencyUpdateCallback != null) mCurrencyUpdateCallback.onCurrencyUpdated("RUB");
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A successful connection starts the product query, and any other code triggers the
        // country fallback.
        switch (billingResult.getResponseCode()) {
            default:
                if (mCurrencyUpdateCallback != null) {
                    XLog.LogOperationError("UpdateCurrencyCode", "OnBillingSetupFinished default");
                    handleCurrencyOnError();
                }
                break;
            case BillingClient.BillingResponseCode.OK:
                queryProductDetails();
                break;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A lost connection is reported through onError, not through the country fallback.
        if (mCurrencyUpdateCallback != null) {
            mCurrencyUpdateCallback.onError("OnBillingServiceDisconnected");
        }
    }
}
