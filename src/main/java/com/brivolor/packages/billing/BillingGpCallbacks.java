/*
 * Forwards Play Billing results from Java into native code, with one public entry point per event:
 * init, product info, product list complete or failed, purchase, purchase rejection, restore
 * error, and consume success or error. Each entry point logs the BillingResult through LogGP and
 * then calls its private native counterpart. If the native side has no registered implementation,
 * the UnsatisfiedLinkError is caught, logged, passed to AssertEx and reported through LogFamNewGp,
 * so it never reaches the caller. The class keeps no state, and the list-based reject overload
 * fans out into the single-item overload.
 */
package com.brivolor.packages.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.brivolor.packages.helpers.AssertEx;
import com.brivolor.packages.helpers.LogEx;

import java.util.List;

class BillingGpCallbacks {

    /**
     * Passes the integer response code of the connection setup to native code unchanged; native
     * code decides what it means.
     */
    public static void OnInitCallback(BillingResult billingResult) {
        LogGP.LogD("[Start] OnInitCallback", billingResult);
        try {
            LogGP.LogD("[Start] OnInitCallback", billingResult);
            OnReadyCallbackNATIVE(billingResult.getResponseCode());
        } catch (UnsatisfiedLinkError ex) {
            LogGP.LogE("[Start] No native handlers installed for OnReadyCallbackNATIVE, we received", billingResult);
            AssertEx.that(false, "Ex");
            LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_INIT_OPERATION, "UnsatisfiedLinkError" + 0);
        }
    }

    /**
     * Returns the library's string form of the whole result rather than only the debug-message
     * field that the log helpers read; every native callback that takes a debugMessage gets this
     * string.
     */
    public static String getDebugMessage(BillingResult billingResult) {
        return billingResult.toString();
    }

    /**
     * Sends one product's price data to native code. Without a one-time offer, as with a
     * subscription product, AssertEx is told and native code still gets a call for the item, with
     * empty price and currency and 0 micros.
     */
    public static void OnProductsListCallback(BillingResult billingResult, ProductDetails productDetails) {
        LogGP.LogD("[ProductInfo] OnProductsListCallback " + productDetails.getProductId() + ":" + productDetails.getDescription(), billingResult);
        String price = "";
        String iso = "";
        // getPriceAmountMicros returns a long that is narrowed to float here. For example,
        // 4,990,000 micros (4.99) is exact, but values above 16,777,216 micros can be rounded to
        // the nearest representable float.
        float priceMicros = 0;

        try {
            String productId = productDetails.getProductId();
            ProductDetails.OneTimePurchaseOfferDetails purchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (purchaseOfferDetails != null) {
                price = purchaseOfferDetails.getFormattedPrice();
                iso = purchaseOfferDetails.getPriceCurrencyCode();
                priceMicros = purchaseOfferDetails.getPriceAmountMicros();
            } else {
                AssertEx.that(false, "purchaseOfferDetails == null");
            }

            OnItemInfoCallbackNATIVE(productId, price, priceMicros, iso);
        } catch (UnsatisfiedLinkError ex) {
            LogGP.LogE("[ProductInfo] No native handlers installed for OnItemInfoCallbackNATIVE, we received", billingResult);
            AssertEx.that(false, "Ex");
            LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_GET_INFO_OPERATION, "UnsatisfiedLinkError" + 0);
        }
    }

    private static native void OnItemInfoCallbackNATIVE(String itemId, String price, float priceMicros, String iso);

    /**
     * Shared by both list outcomes: true when the list completed, false when it failed.
     */
    private static native void OnProductInfoListCompleteCallbackNATIVE(boolean bSuccess);

    private static native void OnReadyCallbackNATIVE(int result);

    /**
     * Tells native code the product list finished by passing true. Its link-error report uses
     * suffix 1 within INAPP_GET_INFO_OPERATION.
     */
    public static void OnProductsListCompleteCallback(BillingResult billingResult) {
        LogGP.LogD("[ProductInfo] OnProductsListCompleteCallback", billingResult);

        try {
            OnProductInfoListCompleteCallbackNATIVE(true);
        } catch (UnsatisfiedLinkError ex) {
            LogGP.LogE("[ProductInfo] No native handlers installed for OnProductInfoListCompleteCallbackNATIVE, we received", billingResult);
            AssertEx.that(false, "Ex");
            LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_GET_INFO_OPERATION, "UnsatisfiedLinkError" + 1);
        }
    }

    /**
     * Reports list failure through the same native method with false. The BillingResult details go
     * only to the logs, not to native code. The link-error suffix is 2.
     */
    public static void OnProductsListErrorCallback(BillingResult billingResult) {
        LogGP.LogD("[ProductInfo] OnProductsListErrorCallback", billingResult);

        try {
            OnProductInfoListCompleteCallbackNATIVE(false);
        } catch (UnsatisfiedLinkError ex) {
            LogGP.LogE("[ProductInfo] No native handlers installed for OnItemInfoErrorCallbackNATIVE, we received", billingResult);
            AssertEx.that(false, "Ex");
            LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_GET_INFO_OPERATION, "UnsatisfiedLinkError" + 2);
        }
    }


    private static native void OnPurchaseCallbackNATIVE(int result, String item, String orderId, String purchaseToken, String debugMessage);

    /**
     * Only purchases in PURCHASED state reach native code. Any other state, such as pending, is
     * logged and reported as a purchase error, and native code gets no call for it. A purchase can
     * hold several products, so native code is called once per product id with the same order id
     * and token; a purchase of two products gives two native calls.
     */
    public static void OnPurchaseCallback(BillingResult billingResult, Purchase purchase) {
        LogGP.LogD("[Purchase] OnPurchaseCallback", billingResult);

        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                List<String> products = purchase.getProducts();

                for (String productId : products) {
                    LogGP.LogD("[Purchase] OnPurchaseCallbackNATIVE productId: " + productId, billingResult);

                    OnPurchaseCallbackNATIVE(billingResult.getResponseCode(), productId,
                            purchase.getOrderId(), purchase.getPurchaseToken(), getDebugMessage(billingResult));
                }
            } else {
                final String err = "purchase != PURCHASED";
                LogGP.LogE(err, billingResult);
                LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_PURCHASE_OPERATION, err);
            }
        } catch (UnsatisfiedLinkError ex) {
            LogGP.LogE("[Purchase] No native handlers installed for OnPurchaseCallbackNATIVE, we received", billingResult);
            AssertEx.that(false, "Ex");
            LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_PURCHASE_OPERATION, "UnsatisfiedLinkError" + 0);
        }
    }

    private static native void OnProductPurchaseRejectCallbackNATIVE(String itemId, String orderId, int result, String debugMessage);

    /**
     * Single-item rejection. The result code sent to native code is the caller's argument, not
     * billingResult's own response code; billingResult supplies only the debug string.
     */
    public static void OnPurchaseRejectCallback(BillingResult billingResult, int result, String itemId, String orderId) {
        LogGP.LogD("[Purchase] OnPurchaseRejectCallback", billingResult);

        try {
            OnProductPurchaseRejectCallbackNATIVE(itemId, orderId, result, getDebugMessage(billingResult));
        } catch (UnsatisfiedLinkError ex) {
            LogGP.LogE("[Purchase] No native handlers installed for OnProductPurchaseRejectCallbackNATIVE", billingResult);
            AssertEx.that(false, "Ex");
            LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_PURCHASE_OPERATION, "UnsatisfiedLinkError" + 1);
        }
    }

    /**
     * With a non-empty list, each product of each purchase is reported as its own rejection under
     * that purchase's order id, and itemId is not used; two purchases holding one product each
     * give two native calls. With a null or empty list, one rejection is sent for itemId with an
     * empty order id.
     */
    public static void OnPurchaseRejectCallback(BillingResult billingResult, List<Purchase> purchases,
                                                int result, String itemId) {
        LogGP.LogD("[Purchase] OnPurchaseRejectCallback", billingResult);

        if (purchases != null && !purchases.isEmpty()) {
            for (int purchasesIndex = 0; purchasesIndex < purchases.size(); purchasesIndex++) {
                Purchase purchase = purchases.get(purchasesIndex);
                String orderId = "";
                // The order id can be null; it is then left as an empty string, so the native side
                // receives a non-null string.
                if(purchase.getOrderId() != null){
                    orderId = purchases.get(purchasesIndex).getOrderId();
                }
                List<String> products = purchase.getProducts();

                for (String product : products){
                    OnPurchaseRejectCallback(billingResult, result, product, orderId);
                }
            }
        } else {
            OnPurchaseRejectCallback(billingResult, result, itemId, "");
        }
    }


    private static native void OnRestoreErrorCallbackNATIVE(String debugMessage);

    /**
     * Restore failures pass native code only the string form of the result; the response code is
     * not sent as a separate argument.
     */
    public static void OnRestoreErrorCallback(BillingResult billingResult) {
        LogGP.LogD("[Restore] OnRestoreErrorCallback", billingResult);

        try {
            LogGP.LogD("[Restore] purchases is empty. Nothing to restore", billingResult);
            OnRestoreErrorCallbackNATIVE(getDebugMessage(billingResult));
        } catch (UnsatisfiedLinkError ex) {
            LogGP.LogE("[Restore] No native handlers installed for OnRestoreErrorCallbackNATIVE, we received", billingResult);
            AssertEx.that(false, "Ex");
            LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_RESTORE_OPERATION, "UnsatisfiedLinkError" + 0);
        }
    }


    private static native void OnConsumeCallbackNATIVE(int result, String debugMessage);

    /**
     * Passes the consume response code and result string to native code. The "finished" line is
     * logged only when the native call returns without throwing.
     */
    public static void OnConsumeCallback(BillingResult billingResult) {
        LogGP.LogD("[Consume] OnConsumeCallback", billingResult);

        try {
            OnConsumeCallbackNATIVE(billingResult.getResponseCode(), getDebugMessage(billingResult));
            LogGP.LogD("[Consume] OnConsumeCallbackNATIVE consume finished", billingResult);
        } catch (UnsatisfiedLinkError ex) {
            LogGP.LogE("[Consume] No native handlers installed for OnConsumeCallbackNATIVE, we received", billingResult);
            AssertEx.that(false, "Ex");
            LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_CONSUME_OPERATION, "UnsatisfiedLinkError" + 0);
        }
    }

    private static native void OnConsumeErrorCallbackNATIVE(int result, String debugMessage);

    /**
     * Separate native entry for consume failures with the same arguments. Its link-error suffix is
     * 1, against 0 for the success path, within INAPP_CONSUME_OPERATION.
     */
    public static void OnConsumeErrorCallback(BillingResult billingResult) {
        LogGP.LogD("[Consume] OnConsumeErrorCallback", billingResult);

        try {
            OnConsumeErrorCallbackNATIVE(billingResult.getResponseCode(), getDebugMessage(billingResult));
            LogGP.LogD("[Consume] OnConsumeErrorCallback consume error", billingResult);
        } catch (UnsatisfiedLinkError ex) {
            LogGP.LogE("[Consume] No native handlers installed for OnConsumeErrorCallbackNATIVE, we received", billingResult);
            AssertEx.that(false, "Ex");
            LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_CONSUME_OPERATION, "UnsatisfiedLinkError" + 1);
        }
    }
}
