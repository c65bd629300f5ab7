/*
 * Forwards results from the Java store and order code to handlers implemented in native code. Each
 * public method ending in Safe calls one private native method and catches UnsatisfiedLinkError,
 * so a missing native implementation is logged as a common error instead of propagating. Some
 * wrappers also adapt arguments first: an item list becomes one native call per priced item, a
 * Long price is narrowed to int, and a null payload or transaction id is replaced with a fixed
 * default.
 */
package com.brivolor.packages.xsolla;

import com.xsolla.android.store.entity.response.common.Price;
import com.xsolla.android.store.entity.response.items.VirtualCurrencyPackageResponse;

import java.math.BigDecimal;
import java.util.List;

class XsollaCallbacks {
    /**
     * These native methods are bound through JNI, and calling one whose implementation is not
     * loaded throws UnsatisfiedLinkError, which the wrappers below catch.
     */
    private static native void OnReadyCallback();
    private static native void OnItemInfoCallback(String product_id, String price_str, float price, String currency);
    private static native void OnItemConsumedCallback(String product_id);
    private static native void OnProductInfoListComplete(boolean isReady);
    private static native void OnErrorCallback(String errorDescription);
    private static native void OnOrderGetStateCallback(int bucksEarned);
    /**
     * The errorCode parameter always receives 0 from OnPurchaseRejectCallbackSafe.
     */
    private static native void OnProductPurchaseRejectCallback(String InAppId, String errorID, int errorCode,
                                                               String transactionID);
    private static native void OnOrderDoneCallback(String product_id, int price, String product_name,
                                                   int bucksEarned, String payload);

    public static void OnReadyCallbackSafe() {
        // Only UnsatisfiedLinkError is caught here, so any other throwable from the native call
        // still propagates to the caller.
        try {
            OnReadyCallback();
        } catch (UnsatisfiedLinkError u) {
            XLog.LogCommonError("UnsatisfiedLinkError", "OnReadyCallbackSafe");
        }
    }

    /**
     * Makes one native call per item that has a price, and items without a price are skipped without
     * logging. A missing sku becomes "_", and a missing amount becomes "_" with 0. The string
     * keeps the exact decimal while the float may round, so 4.99 gives "4.99" and roughly 4.99f.
     */
    public static void OnItemsInfoCallbackSafe(List<VirtualCurrencyPackageResponse.Item> items) {
        try {
            if (items != null) {
                for (VirtualCurrencyPackageResponse.Item item : items) {
                    String item_id = "_";
                    if (item.getSku() != null) item_id = item.getSku();
                    Price item_price = item.getPrice();
                    if (item_price != null) {
                        String price_str = "_";
                        float price = 0;
                        BigDecimal price_decimal = item_price.getAmountDecimal();
                        if (price_decimal != null) {
                            price_str = price_decimal.toString();
                            price = price_decimal.floatValue();
                        }

                        // The currency is passed through unchanged and may be null.
                        OnItemInfoCallback(item_id, price_str, price, item_price.getCurrency());
                    }
                }
            } else {
                // A null list makes no native call and sends no completion signal; only a log
                // entry is written.
                XLog.LogCommonError("ItemsInfoCallback", "ItemsIsNull");
            }
        } catch (UnsatisfiedLinkError u) {
            XLog.LogCommonError("UnsatisfiedLinkError", "OnItemsInfoCallbackSafe");
        }
    }

    public static void OnProductInfoListCompleteSafe(boolean isReady) {
        try {
            OnProductInfoListComplete(isReady);
        } catch (UnsatisfiedLinkError u) {
            XLog.LogCommonError("UnsatisfiedLinkError", "OnProductInfoListCompleteSafe");
        }
    }

    /**
     * Reports an item-info failure by calling the list-complete handler with false, the same as
     * OnProductInfoListCompleteSafe(false).
     */
    public static void OnItemsInfoErrorCallbackSafe() {
        try {
            OnProductInfoListComplete(false);
        } catch (UnsatisfiedLinkError u) {
            XLog.LogCommonError("UnsatisfiedLinkError", "OnItemsInfoCallbackSafe");
        }
    }

    public static void OnErrorCallbackSafe(String errorDescription) {
        try {
            OnErrorCallback(errorDescription);
        } catch (UnsatisfiedLinkError u) {
            XLog.LogCommonError("UnsatisfiedLinkError", "OnPurchaseErrorCallbackSafe");
        }
    }

    public static void OnOrderGetStateCallbackSafe(int bucksEarned) {
        try {
            OnOrderGetStateCallback(bucksEarned);
        } catch (UnsatisfiedLinkError u) {
            XLog.LogCommonError("UnsatisfiedLinkError", "OnOrderGetStateCallbackSafe");
        }
    }

    /**
     * price must be non-null. intValue keeps only the low 32 bits, so 250L gives 250 but a value
     * above Integer.MAX_VALUE wraps around. A null payload is sent as "unknown_sku".
     */
    public static void OnOrderDoneCallbackSafe(String product_id, Long price, String product_name, int bucksEarned, String payload) {
        try {
            if (payload != null) {
                OnOrderDoneCallback(product_id, price.intValue(), product_name, bucksEarned, payload);
            } else {
                OnOrderDoneCallback(product_id, price.intValue(), product_name, bucksEarned, "unknown_sku");
            }
        } catch (UnsatisfiedLinkError u) {
            XLog.LogCommonError("UnsatisfiedLinkError", "OnOrderDoneCallbackSafe");
        }
    }

    public static void OnItemConsumedCallbackSafe(String product_id) {
        try {
            OnItemConsumedCallback(product_id);
        } catch (UnsatisfiedLinkError u) {
            XLog.LogCommonError("UnsatisfiedLinkError", "OnItemConsumedCallbackSafe");
        }
    }

    /**
     * The native error code is fixed at 0, and a null transaction id becomes an empty string, so
     * native code always receives a non-null id.
     */
    public static void OnPurchaseRejectCallbackSafe(String inAppId, String errorID,
                                                    String transactionID) {
        try {
            if (transactionID != null) {
                OnProductPurchaseRejectCallback(inAppId, errorID, 0, transactionID);
            } else {
                OnProductPurchaseRejectCallback(inAppId, errorID, 0, "");
            }
        } catch (UnsatisfiedLinkError u) {
            XLog.LogCommonError("UnsatisfiedLinkError", "OnPurchaseErrorCallbackSafe");
        }
    }
}
