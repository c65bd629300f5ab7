/*
 * Wraps the Google Play Billing client for one-time (INAPP) products and forwards every outcome to
 * BillingGpCallbacks, reporting it through LogGP, LogFam and LogFamNewGp.
 * AndroidGooglePlayBillingStart must run first: it creates the shared mBillingClient and starts an
 * asynchronous connection, whose result sets mGPBillingAvailable in onBillingSetupFinished. A
 * product-information request fills mProductDetailsMap, and a purchase request can only launch for
 * an id already in that map. Purchase results come back through onPurchasesUpdated. That method
 * reads and then clears mCurrentProductId, which the purchase request set. Restore and consume
 * each issue one asynchronous client query and forward its response.
 */
package com.brivolor.packages.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.brivolor.packages.helpers.AssertEx;
import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.LogEx;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as both the purchase-update listener and the connection-state listener,
 * because the start method passes this to both setListener and startConnection.
 */
class AndroidGooglePlayBilling implements PurchasesUpdatedListener, BillingClientStateListener {
final String TAG = "AndroidGooglePlayBilling";
/**
 * Stays null until AndroidGooglePlayBillingStart builds it, so every other public method depends
 * on start having run first.
 */
private BillingClient mBillingClient;
 
/**
 * Becomes true only when setup finishes with OK. It is reset to false on any other setup code, on
 * disconnect and on stop.
 */
private boolean mGPBillingAvailable = false;

/**
 * Keyed by product id and filled only by successful product-detail responses. A repeated query
 * overwrites an entry, and nothing here removes one.
 */
private final Map<String, ProductDetails> mProductDetailsMap = new HashMap<>();

/**
 * An empty string means no purchase request is awaiting its result.
 */
private String mCurrentProductId = "";//to keep product id in purchase process for failure cases

// Clear the product id in purchase process
private void ResetCurrentProductId() {
 mCurrentProductId = "";
}

public AndroidGooglePlayBilling()
{

}

//
//
// Init + Stop

public int AndroidGooglePlayBillingStart() {
 // The builder enables pending purchases for one-time products and automatic service reconnection.
 // The connection result arrives later in onBillingSetupFinished. The return value is 0 whether or
 // not an exception occurs.
 LogGP.LogD("[Start] AndroidGooglePlayBillingStart", null);

 // Clears any id left over from an earlier session before a new client is built.
 ResetCurrentProductId();

 LogFam.LogBillingStart();

 try {
  mBillingClient = BillingClient.newBuilder(CustomActivity.getContext())
   .setListener(this)
   .enablePendingPurchases(
    PendingPurchasesParams.newBuilder()
     .enableOneTimeProducts()
     .build()
   )
   .enableAutoServiceReconnection()
   .build();

  // Connecting is asynchronous, so mGPBillingAvailable stays false until onBillingSetupFinished
  // reports OK.
  mBillingClient.startConnection(this);
 } catch (Exception ex) {
  LogFam.LogBillingStartFailed("Ex: " + ex.getMessage());
  LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_INIT_OPERATION, "Ex: " + ex.getMessage());
  LogGP.LogE("AndroidGooglePlayBillingStart: exception: " + ex.getMessage(), null);
  AssertEx.that(false, "Ex");
 }
 
 return 0;
}

/**
 * Each response code sets the availability flag, then the init callback fires once, whatever the
 * code.
 */
@Override
public void onBillingSetupFinished(BillingResult billingResult) {
 LogGP.LogD("[Start] onBillingSetupFinished", null);

 switch (billingResult.getResponseCode()) {
  case BillingClient.BillingResponseCode.OK: {
   LogGP.LogD("[Start] onBillingSetupFinished BillingResponseCode.OK", billingResult);
   mGPBillingAvailable = true;
   LogFam.LogBillingStartSuccess();
   } break;
  case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
    LogGP.LogE( "[Start] onBillingSetupFinished BILLING_UNAVAILABLE: " + "Play Store is blocked. " + billingResult.getDebugMessage(), billingResult);
    mGPBillingAvailable = false;
    LogFam.LogBillingStartFailed(billingResult);
    LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_INIT_OPERATION, billingResult);
  } break;
  default: {
    LogGP.LogE("[Start] onBillingSetupFinished default", billingResult);
    mGPBillingAvailable = false;
    LogFam.LogBillingStartFailed(billingResult);
    LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_INIT_OPERATION, billingResult);
   }
 }

 // Runs after the switch for every response code, so the caller always learns the setup result.
 BillingGpCallbacks.OnInitCallback(billingResult);
}

/**
 * Nothing reconnects from here. Availability stays false until a later setup result reports OK.
 */
@Override
public void onBillingServiceDisconnected() {
 LogGP.LogE("[Start] onBillingServiceDisconnected", null);
 mGPBillingAvailable = false;
 LogFam.LogBillingDisconnected();
 LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_INIT_OPERATION, "onBillingServiceDisconnected");
}


//
//
// onPurchasesUpdated()
 
@Override
public void onPurchasesUpdated(
  @NonNull BillingResult billingResult,
  @Nullable List<Purchase> list
) {
 // Handles results of flows started by AndroidGooglePlayBillingRequestPurchase and any other
 // purchase updates the client delivers.
 LogGP.LogD("[Purchase] onPurchasesUpdated", null);

 LogGP.LogDebugOnly("onPurchasesUpdated: " + BillingGpCallbacks.getDebugMessage(billingResult));
 // The purchase dump is written only when the list has at least one entry.
 if (list != null && !list.isEmpty())
 {
  StringBuilder logString = new StringBuilder();
  for (Purchase purchase : list)
   logString.append(purchase.toString());
  LogGP.LogDebugOnly(logString.toString());
 }

 switch (billingResult.getResponseCode()) {
  case BillingClient.BillingResponseCode.OK: {
   LogGP.LogD("[Purchase] onPurchasesUpdated BillingResponseCode.OK", billingResult);

   if (null != list) {
    LogGP.LogD("[Purchase] onPurchasesUpdated null != list", billingResult);
    // Only purchases in the PURCHASED state reach OnPurchaseCallback. Others, such as pending
    // ones, are logged as errors and get no reject callback.
    for (Purchase purchase : list) {
     if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
      BillingGpCallbacks.OnPurchaseCallback(billingResult, purchase);
     } else {
      LogGP.LogE("[Purchase] purchase != PURCHASED code: " + purchase.getPurchaseState(), billingResult);
      LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_PURCHASE_OPERATION, "purchase code: " + purchase.getPurchaseState(), billingResult);
     }
    }
   } else {
    // An OK result with a null list gives no purchase callback at all.
    LogGP.LogE("[Purchase] purchases == null", billingResult);
    AssertEx.that(false, "purchases == null");
    LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_PURCHASE_OPERATION, "purchases == null");
   }
   // Recorded for every OK result, even when the list was null or held no PURCHASED entry.
   LogFam.LogBillingPurchaseSuccess();
   } break;
  case BillingClient.BillingResponseCode.USER_CANCELED: {
    LogGP.LogE("[Purchase] onPurchasesUpdated: User canceled the purchase", billingResult);
    // Every non-OK branch passes the possibly null list and mCurrentProductId. That id is empty if
    // no purchase request came before this update.
    BillingGpCallbacks.OnPurchaseRejectCallback(billingResult, list, billingResult.getResponseCode(), mCurrentProductId);
    LogFam.LogBillingPurchaseFailed(billingResult);
  } break;
  case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
    LogGP.LogE("[Purchase] onPurchasesUpdated BILLING_UNAVAILABLE: " + "Play Store is blocked. " + billingResult.getDebugMessage(), billingResult);
    BillingGpCallbacks.OnPurchaseRejectCallback(billingResult, list, billingResult.getResponseCode(), mCurrentProductId);
    LogFam.LogBillingPurchaseFailed(billingResult);
  } break;
  case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
   LogGP.LogE("[Purchase] onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.", billingResult);
   BillingGpCallbacks.OnPurchaseRejectCallback(billingResult, list, billingResult.getResponseCode(), mCurrentProductId);
   LogFam.LogBillingPurchaseFailed(billingResult);
  } break;
  case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
   LogGP.LogE("[Purchase] onPurchasesUpdated: The user already owns this item", billingResult);
   BillingGpCallbacks.OnPurchaseRejectCallback(billingResult, list, billingResult.getResponseCode(), mCurrentProductId);
   LogFam.LogBillingPurchaseFailed(billingResult);
  } break;
  default:
   LogGP.LogE("[Purchase]", billingResult);
   BillingGpCallbacks.OnPurchaseRejectCallback(billingResult, list, billingResult.getResponseCode(), mCurrentProductId);
   LogFam.LogBillingPurchaseFailed(billingResult);
 }

 // Cleared after every update, whatever the code, so a later unrelated update reports an empty id.
 ResetCurrentProductId();
}


public void AndroidGooglePlayBillingStop() {
 LogGP.LogD("[Stop] AndroidGooglePlayBillingStop", null);
 // Needs a prior start, since mBillingClient is only assigned there.
 mBillingClient.endConnection();
 mGPBillingAvailable = false;
}


/**
 * Reports the flag set by setup and disconnect events and makes no call to the client.
 */
public boolean AndroidGooglePlayBillingIsSupported() {
 LogGP.LogD("[IsAvail] AndroidGooglePlayBillingIsSupported", null);
 if (mGPBillingAvailable)
  LogGP.LogD("[IsAvail] AndroidGooglePlayBillingIsSupported Avail", null);
 else
  LogGP.LogE("[IsAvail] AndroidGooglePlayBillingIsSupported NOT Avail", null);
 return mGPBillingAvailable;
}


//
//
// Purchase

public boolean AndroidGooglePlayBillingRequestPurchase(final String productID) {
 // Returns false only when the id has no cached details. True means the billing flow was queued on
 // the UI thread, not that it launched or succeeded.
 LogGP.LogD("[Purchase] AndroidGooglePlayBillingRequestPurchase productID: " + productID, null);

 // Clears the id first, so a failed lookup leaves no stale product for onPurchasesUpdated to
 // report.
 ResetCurrentProductId();//to clear old data

 final ProductDetails productDetails = mProductDetailsMap.get(productID);

 if (productDetails == null) {
  AssertEx.that(false, "unknown productID: " + productID);
  LogGP.LogE("[Purchase] AndroidGooglePlayBillingRequestPurchase productDetails == null", null);
  LogFam.LogBillingPurchaseFailed(BillingResult.newBuilder()
   .setResponseCode(BillingClient.BillingResponseCode.ERROR)
   .setDebugMessage("[Purchase] productDetails == null productId:" + productID)
   .build()
  );

  LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_PURCHASE_OPERATION, "product id not found");
  AssertEx.that(false, "error");

  return false;
 } else {
  LogGP.LogD("[Purchase] AndroidGooglePlayBillingRequestPurchase productDetails != null", null);
  // Saved so that a rejection in onPurchasesUpdated can name the product being bought.
  mCurrentProductId = productID;
 }

 final Activity activity = CustomActivity.getActivity();
 // launchBillingFlow is called from the UI thread via runOnUiThread, so its result arrives after
 // this method has returned true.
 activity.runOnUiThread(new Runnable() {
  public void run() {
   ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
    BillingFlowParams.ProductDetailsParams.newBuilder()
     .setProductDetails(productDetails)
     .build()
   );

   BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
    .setProductDetailsParamsList(productDetailsParamsList)
    .build();

   BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);

   if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
    LogGP.LogE("[Purchase] Billing failed", billingResult);
    LogFam.LogBillingPurchaseLaunchFailed(billingResult);
    LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_PURCHASE_OPERATION, billingResult);
    // A failed launch is reported through this overload with the captured productID and an empty
    // fourth argument. On success, later results arrive in onPurchasesUpdated.
    BillingGpCallbacks.OnPurchaseRejectCallback(billingResult, billingResult.getResponseCode(), productID, "");
   } else {
    LogGP.LogD("[Purchase] BillingResponseCode.OK", billingResult);
    LogFam.LogBillingPurchaseLaunchSuccess();
   }
  }
 });

 return true;
}

//
// queryProductDetailsAsync()
 
public void AndroidGooglePlayBillingRequestProductInformation(final String[] skusArray) {
 // Every id is queried as an INAPP product in a single request. For example, {"a","b"} builds two
 // Product entries and sends one query.
 LogGP.LogD("[ProductInfo] AndroidGooglePlayBillingRequestProductInformation", null);

 try {
  List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
  for (String productId : skusArray) {
   productList.add(
    QueryProductDetailsParams.Product.newBuilder()
     .setProductId(productId)
     .setProductType(BillingClient.ProductType.INAPP)
     .build()
   );
  }

  QueryProductDetailsParams queryProductDetailsParams =
   QueryProductDetailsParams.newBuilder()
    .setProductList(productList)
    .build();

  mBillingClient.queryProductDetailsAsync(
   queryProductDetailsParams,
   new ProductDetailsResponseListener() {
    public void onProductDetailsResponse(
     @NonNull final BillingResult billingResult,
     @NonNull final QueryProductDetailsResult queryProductDetailsResult
    ) {
     int responseCode = billingResult.getResponseCode();
     // Only OK fills the cache. BILLING_UNAVAILABLE and every other code go to the error callback
     // instead.
     switch (responseCode) {
      case BillingClient.BillingResponseCode.OK:

       final List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
       if(productDetailsList != null)
       {
        for (ProductDetails productDetails : productDetailsList) {
         String productId = productDetails.getProductId();
         // A product id that comes back again replaces its earlier details, so the cache holds the
         // latest response.
         mProductDetailsMap.put(productId, productDetails);

         // Fires once per returned product, before the completion callback below.
         BillingGpCallbacks.OnProductsListCallback(billingResult, productDetails);
        }
       }


       // Products the store could not return are only logged. They get no per-product callback and
       // never enter the cache, so purchasing them later returns false.
       List<UnfetchedProduct> unfetchedProductList = queryProductDetailsResult.getUnfetchedProductList();
       if(unfetchedProductList != null && !unfetchedProductList.isEmpty()) {
        for (UnfetchedProduct unfetchedProduct : unfetchedProductList) {
         LogGP.LogE("[ProductInfo] Unfetched product: " + unfetchedProduct.getProductId() + " status: " + unfetchedProduct.getStatusCode(), billingResult);
        }
       }

       // Fires once per OK response, even when no product details came back.
       BillingGpCallbacks.OnProductsListCompleteCallback(billingResult);
       break;
      case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
       LogGP.LogE("[ProductInfo] onProductDetailsResponse BILLING_UNAVAILABLE: " + "Play Store is blocked. " + billingResult.getDebugMessage(), billingResult);
       BillingGpCallbacks.OnProductsListErrorCallback(billingResult);
       LogFam.LogBillingProductListFailed(billingResult);
       LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_GET_INFO_OPERATION, billingResult);
       break;
      default:
       LogGP.LogE("[ProductInfo] onProductDetailsResponse: "
        + "Found null or empty ProductDetails. "
        + "Check to see if the products you requested are correctly published "
        + "in the Google Play Console.", billingResult);
       BillingGpCallbacks.OnProductsListErrorCallback(billingResult);
       LogFam.LogBillingProductListFailed(billingResult);
       LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_GET_INFO_OPERATION, billingResult);
     }
    }
   }
  );
 } catch (Exception e) {
  String exceptionMessage = "";
  if (e.getMessage() != null) exceptionMessage = e.getMessage();

  BillingResult billingResult = BillingResult.newBuilder()
   .setResponseCode(BillingClient.BillingResponseCode.ERROR)
   .setDebugMessage(exceptionMessage)
   .build();

  LogGP.LogE("[ProductInfo] Request list exception", billingResult);
  LogFam.LogBillingProductListFailed(billingResult);
  LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_GET_INFO_OPERATION, exceptionMessage);
  BillingGpCallbacks.OnProductsListErrorCallback(billingResult);
 }
}

//
// Restore

public void AndroidGooglePlayBillingRestoreTransactions() {
 // Owned INAPP purchases are queried. On OK, each one is passed to OnPurchaseCallback, the same
 // path as a new purchase, without the PURCHASED-state filter used in onPurchasesUpdated.
 LogGP.LogD("[Restore] AndroidGooglePlayBillingRestoreTransactions", null);

 mBillingClient.queryPurchasesAsync(
  QueryPurchasesParams.newBuilder()
   .setProductType(BillingClient.ProductType.INAPP)
   .build(),
  new PurchasesResponseListener() {
   public void onQueryPurchasesResponse(
     @NonNull final BillingResult billingResult,
     @NonNull final List<Purchase> purchasesList
   ) {
    LogGP.LogD("[Restore] onQueryPurchasesResponse callback", billingResult);

    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
     LogGP.LogD("[Restore] onQueryPurchasesResponse", billingResult);

     // An OK response with no purchases triggers no callback, so the caller gets neither a
     // purchase nor an error.
     if(!purchasesList.isEmpty())
      for (int i = 0; i < purchasesList.size(); ++i)
       BillingGpCallbacks.OnPurchaseCallback(billingResult, purchasesList.get(i));

    } else {
     LogGP.LogE("[Restore] Problem getting purchases", billingResult);

     // Only non-OK responses reach the restore error callback.
     BillingGpCallbacks.OnRestoreErrorCallback(billingResult);
     LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_RESTORE_OPERATION, billingResult);
    }
   }
  }
 );
}


//
//
// Consume
public void AndroidGooglePlayBillingConsumeItem(String purchaseToken) {
 // Consumes the purchase identified by the given token. An OK response goes to OnConsumeCallback
 // and any other code to OnConsumeErrorCallback, which is also reported as a consume-operation
 // error.
 LogGP.LogD("[Consume] AndroidGooglePlayBillingConsumeItem", null);

 mBillingClient.consumeAsync(
  ConsumeParams.newBuilder()
   .setPurchaseToken(purchaseToken)
   .build(),
  new ConsumeResponseListener() {
   public void onConsumeResponse(BillingResult billingResult, String outToken) {
    LogGP.LogD("[Consume] onConsumeResponse callback", null);
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
     BillingGpCallbacks.OnConsumeCallback(billingResult);
     LogGP.LogD("[Consume] OnConsumeCallback consume finished", billingResult);
    } else {
     BillingGpCallbacks.OnConsumeErrorCallback(billingResult);
     LogGP.LogD("[Consume] OnConsumeCallback consume error", billingResult);
     LogFamNewGp.LogBillingOperationError(LogEx.OperationType.INAPP_CONSUME_OPERATION, billingResult);
    }
   }
  }
 );
}
}
