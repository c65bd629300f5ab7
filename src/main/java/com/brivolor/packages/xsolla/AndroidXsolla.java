/*
 * Sells virtual currency packages through the Xsolla store, payments and inventory SDKs, and
 * reports each outcome through XsollaCallbacks. After init logs in, createOrderRequest creates a
 * server order, opens the payment screen and records the order in StartedOrders. StartedOrders
 * saves every change as JSON in shared preferences, and init loads it back, so unfinished orders
 * outlast a restart. Pending orders are polled one at a time through updateStartedOrders and
 * getOrderStateInner. These combine the server status with the local state to reward, cancel,
 * retry or remove the order. Bought currency is spent through consumeSku, or by
 * checkVirtualBalance when no orders are tracked.
 */
package com.brivolor.packages.xsolla;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.callbacks.ActivityCallbackListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.safedk.android.utils.Logger;
import com.xsolla.android.inventory.XInventory;
import com.xsolla.android.inventory.callback.ConsumeItemCallback;
import com.xsolla.android.inventory.callback.GetVirtualBalanceCallback;
import com.xsolla.android.inventory.entity.response.VirtualBalanceResponse;
import com.xsolla.android.payments.XPayments;
import com.xsolla.android.payments.data.AccessToken;
import com.xsolla.android.store.XStore;
import com.xsolla.android.store.callbacks.CreateOrderCallback;
import com.xsolla.android.store.callbacks.GetOrderCallback;
import com.xsolla.android.store.callbacks.GetVirtualCurrencyPackageCallback;
import com.xsolla.android.store.entity.request.payment.PaymentOptions;
import com.xsolla.android.store.entity.request.payment.PaymentProjectSettings;
import com.xsolla.android.store.entity.request.payment.SettingsRedirectPolicy;
import com.xsolla.android.store.entity.response.items.VirtualCurrencyPackageResponse;
import com.xsolla.android.store.entity.response.order.OrderResponse;
import com.xsolla.android.store.entity.response.payment.CreateOrderResponse;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidXsolla implements ActivityCallbackListener
{
    /**
     * Shared by every callback below. The local state it holds per order decides what a server
     * status means, so it must be loaded before any polling starts.
     */
    StartedOrders m_StartedOrders = new StartedOrders();

    /**
     * Steps run in a fixed order: currency refresh, registration as the activity-result listener,
     * loading of saved orders, then the login. Only a successful login leads to the balance check
     * and the ready callback. A login error is only logged, and an exception during setup is
     * logged without a retry.
     */
    public void init(int nProjectId, String loginProjectId)
    {
        XLog.LogOperationStart("Init");

        try
        {
            updateCurrencyFromGP();
            CustomActivity.getActivity().setXsollaActivityCallbackListener(this);

            //Загружаем сохраненные незавершенные заказы
            m_StartedOrders.load();

            XsollaLogin.login(nProjectId, loginProjectId, new XsollaLogin.LoginResultCallback() {
                @Override
                public void onSuccess() {
                    XLog.LogOperationSuccess("Login");
                    checkVirtualBalance();
                    XsollaCallbacks.OnReadyCallbackSafe();
                }

                @Override
                public void onError(String errorCode, String desc) {
                    XLog.LogOperationError("Login", errorCode + ":" + desc);
                }
            });
        }
        catch (Exception e)
        {
            XLog.LogOperationError("Init", e);
        }
    }

    /**
     * Paging starts at offset 0. Results arrive only through the items, list-complete and error
     * callbacks.
     */
    public void getVirtualCurrency()
    {
        XLog.LogOperationStart("GetVirtualCurrency");
        getVirtualCurrencyInner(0);
    }

    /**
     * Requests one page at nOffset, with 200 passed as the page limit. It recurses from the
     * success callback while the server reports more items. Example: for 450 packages, pages are
     * fetched at offsets 0, 200 and 400, and each page is forwarded on its own. Completion fires
     * only after the third page. An error on any page fires the error callback and stops paging,
     * with no completion callback.
     */
    private void getVirtualCurrencyInner(final int nOffset)
    {
        try
        {
            XStore.getVirtualCurrencyPackage(new GetVirtualCurrencyPackageCallback() {
                @Override
                public void onSuccess(VirtualCurrencyPackageResponse result) {
                    XLog.LogOperationSuccess("GetVirtualCurrency");
                    final List<VirtualCurrencyPackageResponse.Item> items =result.getItems();
                    XsollaCallbacks.OnItemsInfoCallbackSafe(items);

                    if (result.getHasMore())
                    {
                        // The next offset grows by the number of items actually returned, not by
                        // the 200 requested.
                        getVirtualCurrencyInner(nOffset + items.size());
                    }
                    else
                    {
                        XsollaCallbacks.OnProductInfoListCompleteSafe(true);
                    }
                }

                @Override
                public void onError(Throwable throwable, String errMsg) {
                    XLog.LogOperationError("GetVirtualCurrency", throwable, errMsg);
                    XsollaCallbacks.OnItemsInfoErrorCallbackSafe();
                }
            }, 200, nOffset);
        }
        catch (Exception e)
        {
            XLog.LogOperationError("GetVirtualCurrency", e);
        }
    }

    /**
     * Returns true only when the order request was sent; the purchase itself finishes later
     * through callbacks. False means nothing was sent, for one of three reasons: an order for this
     * sku is already tracked (the pending orders are polled instead), the login is not valid, or
     * an exception was thrown. The last two also fire a reject callback.
     */
    public boolean createOrderRequest(final String skuId, final boolean isSandboxArg, String userId) {
        XLog.LogOperationStart("OrderRequest");
        try
        {
            // The order is created only when the current login token is still valid. Otherwise the
            // purchase is rejected with "need login".
            if(XsollaLogin.updateLogin(null))
            {
                // A second purchase of a sku that already has a tracked order is not started. The
                // poll reports the earlier order's outcome instead.
                if (m_StartedOrders.hasOrderBySku(skuId)) {
                    //ждем результата OnOrderDone в колбеке
                    updateStartedOrders(true);
                    return false;
                }

                SettingsRedirectPolicy redirectPolicy = new SettingsRedirectPolicy("any", 5, "any", null); //редирект для веб версии. возвращает обратно в приложение
                // Carries the fixed app return URL used by the redirect policy above.
                PaymentProjectSettings paymentProjectSettings = new PaymentProjectSettings(null, null, "app://xpayment.com.awem.cradleofempires.andr", redirectPolicy, null, null);
                // Currency and country are fixed to RUB and RU here, whatever code
                // updateCurrencyFromGP stored. Only userId and the sandbox flag come from the
                // caller.
                final PaymentOptions paymentOptions = new PaymentOptions("RUB", userId, "RU", isSandboxArg, paymentProjectSettings, null);

                final long quantity = 1;

                XStore.createOrderByItemSku(new CreateOrderCallback() {
                    @Override
                    public void onSuccess(CreateOrderResponse result) {
                        final int orderId = result.getOrderId();
                        XLog.LogOperationSuccess("OrderRequest", skuId, orderId);

                        // The payment screen is authorised with the token returned for this order,
                        // and it uses the same sandbox flag as the order.
                        Intent intent = XPayments.createIntentBuilder(CustomActivity.getActivity())
                                        .accessToken(new AccessToken(result.getToken()))
                                        .isSandbox(isSandboxArg)
                                        .build();
                        // onActivityResult handles only results that carry this request code.
                        safedk_CustomActivity_startActivityForResult_deadfd6b013d1e7153941a65b4a6b493(CustomActivity.getActivity(), intent, CustomActivity.RC_XSOLLA_PAYSTATION_REQUEST_CODE);  //fixed requestCode for all startActivity

                        //Запоминаем запущенный заказ, его состояние проверяется через updateStartedOrders
                        m_StartedOrders.addStartedOrder(orderId, skuId);
                    }

                    @Override
                    public void onError(Throwable throwable, String errMsg) {
                        XLog.LogOperationError("OrderRequest", throwable, errMsg);
                        // The order was never recorded, so nothing is left to poll. The
                        // transaction id is sent empty.
                        XsollaCallbacks.OnPurchaseRejectCallbackSafe(skuId, "", errMsg); //TODO transactionId
                    }
                 }, skuId, paymentOptions, quantity);

                return true;
            }
            else
            {
                XLog.LogOperationError("OrderRequest", ("OrderRequestNeedLogin"));
                XsollaCallbacks.OnPurchaseRejectCallbackSafe(skuId, "", "need login");
            }
        }
        catch (Exception e)
        {
            // Exceptions reject the purchase with the exception message, which can be null.
            XLog.LogOperationError("OrderRequest", "Exception", e, null);
            XsollaCallbacks.OnPurchaseRejectCallbackSafe(skuId, "", e.getMessage());
        }

        return false;
    }

    //Запускает окно оплаты, если intent не пустой
    private static void safedk_CustomActivity_startActivityForResult_deadfd6b013d1e7153941a65b4a6b493(CustomActivity activity, Intent intent, int requestCode)
    {
        // When no intent is given, nothing is launched and no payment result arrives for it. The
        // caller still records the order, so it is settled only by polling.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brivolor/packages/helpers/CustomActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true when nothing is pending. False means polling has started and results arrive
     * through callbacks.
     */
    public boolean restorePurchases() {
        XLog.LogD("RestorePurchases");
        return updateStartedOrders(true);
    }

    //Итеративный запрос уровней заказа и его обработка
    boolean updateStartedOrders(boolean bFromRequest) {
        // Each call handles a single order. The chain continues only when removeOrder runs.
        // Outcomes that only change an order's state (reward, first error, offline) end the chain
        // until the next call from a request, a payment result or a restore.
        if (!m_StartedOrders.isEmpty())
        {
            // HashMap iteration order is unspecified, so the order polled first is not necessarily
            // the oldest. If another thread empties the map after the isEmpty check, nextOrder is
            // null and nothing is polled.
            Map.Entry<Integer, StartedOrders.OrderData> nextOrder = m_StartedOrders.getNextOrder();
            if (nextOrder != null)
            {
                int orderId = nextOrder.getKey();
                getOrderState(orderId, bFromRequest);
                // This callback fires as soon as the request is started, before its result is
                // known.
                XsollaCallbacks.OnOrderGetStateCallbackSafe(orderId);
            }

            return false; //update in progress
        }

        return true; //update not needed, no orders
    }

    /**
     * True while any order is tracked, in any local state, including orders already rewarded or
     * being consumed.
     */
    public boolean hasPendingOrders()
    {
        return !m_StartedOrders.isEmpty();
    }

    private void removeOrder(final int nOrderId) //удаляет заказ и запрашивает следующий
    {
        removeOrderNoUpdate(nOrderId);
        // false is passed, so the next order is polled without reject or error callbacks.
        updateStartedOrders(false);
    }

    private void removeOrderNoUpdate(final int nOrderId) //удаляет заказ без итеративного запроса/вызова callback
    {
        m_StartedOrders.removeOrder(nOrderId);
    }

    //Метод уровня API запрашивает состояние заказа на сервере
    //В случае ошибки помечает заказ, в случае повторной - удаляет заказ
    void getOrderState(final int nOrderId, final boolean bFromRequest) {
        // The state request is sent only from the refresh's onSuccess, the only method handled
        // here. Otherwise this order is left untouched.
        XsollaLogin.updateLogin(new XsollaLogin.UpdateLoginResultCallback() {
            @Override
            public void onSuccess() {
                getOrderStateInner(nOrderId, bFromRequest);
            }
        });
    }

    /**
     * bFromRequest controls only the reject and error callbacks. State changes, removals and the
     * reward callback happen the same way either way.
     */
    void getOrderStateInner(final int nOrderId, final boolean bFromRequest) {
        try
        {
            XLog.LogOperationStart("GetOrderState", nOrderId);
            XStore.getOrder(new GetOrderCallback() {
                @Override
                public void onSuccess(OrderResponse result) {
                    XLog.LogOperationSuccess("GetOrderState", nOrderId);
                    // Only the DONE and NEW statuses are acted on. Any other status leaves the
                    // order and its state unchanged.
                    if (result.getStatus() == OrderResponse.Status.DONE)
                    {
                        OrderResponse.Content orderContent = result.getContent();
                        // A DONE order must list at least two items: index 0 is read as the
                        // currency sku and quantity, index 1 as the purchased in-app sku. Bad data
                        // gets two strikes. Example: a STARTED order with bad data becomes
                        // ORDER_RESPONSE_ERROR and is kept. If the next poll also finds bad data,
                        // the order is removed, with an error callback only if bFromRequest.
                        if (orderContent == null || orderContent.getItems().size() < 2)
                        {
                            XLog.LogOperationError("GetOrderState", "GetOrderStateWrongData");

                            if (m_StartedOrders.getOrderState(nOrderId) == StartedOrders.OrderLocalState.ORDER_RESPONSE_ERROR)
                            {
                                if (bFromRequest)
                                {
                                    XsollaCallbacks.OnErrorCallbackSafe("getOrder " + nOrderId + " Error GetOrderStateWrongData");
                                }
                                removeOrder(nOrderId);
                                return;
                            }
                            else
                            {
                                // Returning here polls no other order; a later updateStartedOrders
                                // call may pick this one again.
                                m_StartedOrders.setOrderState(nOrderId, StartedOrders.OrderLocalState.ORDER_RESPONSE_ERROR);
                                return;
                            }
                        }

                        final List<OrderResponse.Item> items = orderContent.getItems();
                        final String currencySku = items.get(0).getSku();
                        final long amount = items.get(0).getQuantity();

                        //TODO разобраться с new и repetitive/tradeable
                        StartedOrders.OrderLocalState localOrderState = m_StartedOrders.getOrderState(nOrderId);
                        // REWARDING_IN_GAME is in this list, so each poll that finds the order
                        // DONE fires OnOrderDone again, until the state becomes CONSUMING or the
                        // order is removed. An order that recovers from ORDER_RESPONSE_ERROR is
                        // rewarded the same way. An untracked order (UNKNOWN) gets no action.
                        if (localOrderState == StartedOrders.OrderLocalState.STARTED
                            || localOrderState == StartedOrders.OrderLocalState.REWARDING_IN_GAME
                            || localOrderState == StartedOrders.OrderLocalState.ORDER_RESPONSE_ERROR)
                        {
                            //Получение инапа
                            final String sku = items.get(1).getSku(); //номер инапа
                            // A null in-app sku leaves the state unchanged and fires nothing.
                            if (sku != null)
                            {
                                m_StartedOrders.setOrderState(nOrderId, StartedOrders.OrderLocalState.REWARDING_IN_GAME);

                                //TODO separate oder completion state, reset to STARTED on Error
                                XsollaCallbacks.OnOrderDoneCallbackSafe(sku, amount, Integer.toString(nOrderId), nOrderId, currencySku/*TODO purchaseState????*/);
                                XLog.LogOperationEvent("GetOrderState", "OrderReward", sku, nOrderId);
                            }
                        }
                        else if (localOrderState == StartedOrders.OrderLocalState.CONSUMING)
                        {
                            // Once consumeSku has marked the order CONSUMING, a later DONE poll
                            // repeats the consume instead of rewarding again.
                            consumeSku(currencySku, amount, nOrderId);
                        }
                    }
                    else if (result.getStatus() == OrderResponse.Status.NEW)
                    {
                        // A NEW status at this point is treated as a cancelled payment. The sku
                        // comes from the local record, or is the literal unknown_sku when the
                        // order is not tracked.
                        String sku = m_StartedOrders.getOrderSku(nOrderId);
                        XLog.LogOperationEvent("GetOrderState", "HandleCancel", sku, nOrderId);

                        StartedOrders.OrderLocalState localOrderState = m_StartedOrders.getOrderState(nOrderId);
                        // Only STARTED or ORDER_RESPONSE_ERROR orders are cancelled. An order that
                        // is rewarding or consuming and reports NEW is only logged and stays
                        // tracked.
                        if (localOrderState == StartedOrders.OrderLocalState.STARTED
                        || localOrderState == StartedOrders.OrderLocalState.ORDER_RESPONSE_ERROR) { //cancel order
                            XLog.LogOperationEvent("OrderRequest", "CancelOrder", sku, nOrderId);
                            if (bFromRequest) //не кеширую и не нотифаичу callbackи если орде пришел в процессе итерации по всем проретым заказам
                            {
                                XsollaCallbacks.OnPurchaseRejectCallbackSafe(sku, String.valueOf(nOrderId), "payment canceled");
                            }

                            removeOrder(nOrderId);
                        }
                        else
                        {
                            XLog.LogOperationError("OrderRequest", nOrderId, "CancelOrderWrongState");
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, String errMsg) {
                    XLog.LogOperationError("GetOrderState", throwable, errMsg);
                    // The state is read before any change, so the strike check below compares
                    // against the result of the previous poll.
                    StartedOrders.OrderLocalState localOrderState = m_StartedOrders.getOrderState(nOrderId);

                    // Offline failures never count as a strike, so the order can wait through any
                    // number of polls.
                    if (throwable instanceof UnknownHostException) { //оффлайн, заказ сохраняется
                        if (bFromRequest)
                        {
                            String errorText = "getOrder " + nOrderId + " onError UnknownHostException";
                            XsollaCallbacks.OnErrorCallbackSafe(errMsg != null ? errorText + errMsg : errorText);
                        }
                    }
                    else
                    {
                        // Other failures use the same two strikes as bad DONE data, and both share
                        // one ORDER_RESPONSE_ERROR mark. So a bad-data poll followed by a failed
                        // request also removes the order.
                        if (localOrderState == StartedOrders.OrderLocalState.ORDER_RESPONSE_ERROR)
                        {
                            if (bFromRequest)
                            {
                                String errorText = "getOrder " + nOrderId + "onError ORDER_RESPONSE_ERROR";
                                XsollaCallbacks.OnErrorCallbackSafe(errMsg != null ? errorText + errMsg : errorText);
                            }

                            removeOrder(nOrderId);
                        }
                        else
                        {
                            // For an untracked id, setOrderState returns false and nothing is
                            // saved.
                            m_StartedOrders.setOrderState(nOrderId, StartedOrders.OrderLocalState.ORDER_RESPONSE_ERROR); //вызов getOrderState из updateStartedOrders
                        }
                    }
                }
            }, Integer.toString(nOrderId));
        }
        catch (Exception e)
        {
            // An exception thrown while sending the request is only logged, and the order keeps
            // its state.
            XLog.LogOperationError("GetOrderState", "Exception", e, null);
        }
    }

    //Запрашивает потратить виртуальную валюту и синхронизирует полученный результат (с обновлением состояния StartedOrders) - вызывается на нотификацию о готовности заказа
    void consumeSku(final String currencySku, final long amount, final int orderId)
    {
        // CONSUMING is saved before the request. If the app stops before an answer arrives, the
        // next DONE poll repeats the consume.
        m_StartedOrders.setOrderState(orderId, StartedOrders.OrderLocalState.CONSUMING);

        XLog.LogOperationStart("ConsumeOrder", orderId, "sku:"+currencySku+":"+amount);
        // Success and failure are handled alike. The order is dropped without polling the next
        // one, and the consumed callback fires with the currency sku. After a failure, the unspent
        // amount is picked up only by checkVirtualBalance, and only while no orders are tracked.
        consumeItem(currencySku, amount, new ConsumeResultCallback() {
            @Override
            public void onSuccess()
            {
                removeOrderNoUpdate(orderId);
                XsollaCallbacks.OnItemConsumedCallbackSafe(currencySku);
                XLog.LogOperationSuccess("ConsumeOrder", currencySku+":"+amount);
            }

            @Override
            public void onError()
            {
                removeOrderNoUpdate(orderId);
                XsollaCallbacks.OnItemConsumedCallbackSafe(currencySku);
                XLog.LogOperationError("ConsumeOrder", orderId, currencySku+":"+amount);
            }
        });
    }

    /**
     * callback may be null, which is what checkVirtualBalanceInner passes. If the consume call
     * itself throws, the exception is logged and neither callback method runs.
     */
    void consumeItem(final String sku, final long amount, final ConsumeResultCallback callback) {
        try
        {
            XLog.LogOperationStart("ConsumeItem", ("sku:"+sku+":"+amount));
            XInventory.consumeItem(sku, amount, null, new ConsumeItemCallback() {
                @Override
                public void onSuccess() {
                    XLog.LogOperationSuccess("ConsumeItem", sku + ":" + amount);

                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(Throwable throwable, String errMsg) {
                    XLog.LogOperationError("ConsumeItem", throwable, errMsg);

                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        }
        catch (Exception e)
        {
            XLog.LogOperationError("ConsumeItem", "Ex: "+e.getMessage());
        }
    }

    /**
     * Only results with the payment request code are handled. The status is only logged; whether
     * completed, cancelled or unknown, the outcome is decided by polling the tracked orders with
     * bFromRequest true. If reading the result throws, nothing is polled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        XLog.LogOperationStart("PaymentResult");
        if (requestCode == CustomActivity.RC_XSOLLA_PAYSTATION_REQUEST_CODE)
        {
            try
            {
                XPayments.Result result = XPayments.Result.fromResultIntent(data);
                XPayments.Status status = result.getStatus();

                switch (status)
                {
                    case COMPLETED: // Успешная оплата
                        XLog.LogOperationSuccess("PaymentResult", "StatusCompleted");
                        break;
                    case CANCELLED: // Оплата отменена
                        XLog.LogOperationSuccess("PaymentResult", "StatusCancelled");
                        break;
                    case UNKNOWN: // Статус платежа неизвестен, пользователь закрыл окно оплаты
                        XLog.LogOperationError("PaymentResult", "StatusUnknown");
                        break;
                }

                updateStartedOrders(true);
            }
            catch (Exception e)
            {
                XLog.LogOperationError("PaymentResult", e);
            }
        }
    }

    /**
     * Only the login is refreshed here; pending orders are not polled.
     */
    @Override
    public void onResume()
    {
        //платеж может также пройти на сайте, нужно вернуть обратно, тогда платеж будет обработан
        XsollaLogin.updateLogin(null);
    }

    /**
     * Same login-first pattern as getOrderState: the balance is read only after a successful
     * refresh.
     */
    void checkVirtualBalance() {
        XsollaLogin.updateLogin(new XsollaLogin.UpdateLoginResultCallback() {
            @Override
            public void onSuccess() {
                checkVirtualBalanceInner();
            }
        });
    }

    private void checkVirtualBalanceInner() {
        try
        {
            XLog.LogOperationStart("CheckVirtualBalance");
            XInventory.getVirtualBalance(new GetVirtualBalanceCallback() {
                @Override
                public void onSuccess(VirtualBalanceResponse result) {
                    XLog.LogOperationSuccess("CheckVirtualBalance");
                    // Example: a balance of 5 for some sku while no orders are tracked leads to a
                    // consume of all 5, with no result callback. If any order is tracked, or the
                    // amount is 0, the balance is only logged.
                    for (VirtualBalanceResponse.Item item : result.getItems())
                    {
                        String sku = item.getSku();
                        long amount = item.getAmount();
                        String itemDesc = sku + ":" + amount;
                        XLog.LogD("Virtual balance: " + itemDesc);

                        if (amount > 0 && m_StartedOrders.isEmpty()) //если не проверять m_StartedOrders.isEmpty, то тоже будет тратиться автоматически инап из updateStartedOrders. Если проверять, то в нужный момент (потерянный коннект, краш) ничего не потратится автоматически.
                        {
                            XLog.LogOperationError("CheckVirtualBalance", "BalanceDetected " + itemDesc);
                            consumeItem(item.getSku(), item.getAmount(), null);
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, String errMsg) {
                    XLog.LogOperationError("CheckVirtualBalance", throwable, errMsg);
                }
            });
        }
        catch (Exception e)
        {
            XLog.LogOperationError("CheckVirtualBalance", e);
        }
    }

    /**
     * Used once: it is set to null after the first success or error, so later calls to
     * updateCurrencyFromGP do nothing for the rest of the process.
     */
    static CurrencyChecker mCurrencyChecker = new CurrencyChecker();

    /**
     * The reported code is stored under a fixed key. The currency sent with orders stays fixed to
     * RUB, and any other code is only logged as an event.
     */
    public static void updateCurrencyFromGP() {
        if (mCurrencyChecker != null) {
            XLog.LogOperationStart("UpdateCurrencyCode");
            mCurrencyChecker.requestCurrency(new CurrencyUpdateCallback() {
                @Override
                public void onCurrencyUpdated(String currencyCode) {
                    AndroidHelper.UserDefaultsSetValue("KEY_CURRENCY_CODE_FROM_GP_BILLING_FOR_XSOLLA", currencyCode);
                    XLog.LogToast("currency code updated " + currencyCode);

                    if (mCurrencyChecker != null) {
                        mCurrencyChecker.terminateClient();
                        mCurrencyChecker = null;
                    }

                    XLog.LogOperationSuccess("UpdateCurrencyCode");
                    if (!currencyCode.equals("RUB"))
                    {
                        XLog.LogOperationEvent("UpdateCurrencyCode", "WrongCurrency code: "+currencyCode);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    XLog.LogToast("currency update error");
                    XLog.LogOperationError("UpdateCurrencyCode", errorMsg);

                    if (mCurrencyChecker != null) {
                        mCurrencyChecker.terminateClient();
                        mCurrencyChecker = null;
                    }
                }
            });
        }
    }

    /**
     * Tracks orders by id, each with its sku and local state. Every mutator is synchronized and
     * saves the whole map after each change.
     */
    static class StartedOrders
    {
        HashMap<Integer, OrderData> m_OrdersData = new HashMap<>();
        final String XSOLLA_ORDERS_KEY = "XSOLLA_ORDERS_MAP_KEY";

        /**
         * UNKNOWN is never stored by the shown code. getOrderState returns it only for ids that
         * are not tracked.
         */
        enum OrderLocalState {
            UNKNOWN,
            STARTED,
            REWARDING_IN_GAME, //после того как инап стал DONE заходит в игру
            CONSUMING, //после того как повоявился InGame amount > 0
            ORDER_RESPONSE_ERROR
        }

        StartedOrders() {
        }

        public synchronized void addStartedOrder(int orderId, String sku) {
            m_OrdersData.put(orderId, new OrderData(OrderLocalState.STARTED, sku));
            save();
        }

        public synchronized void removeOrder(int orderId) {
            m_OrdersData.remove(orderId);
            save();
        }

        public synchronized boolean isEmpty() {
            return m_OrdersData.isEmpty();
        }

        /**
         * Linear scan over all orders, whatever their state.
         */
        public synchronized boolean hasOrderBySku(String sku) {
            for (Map.Entry<Integer, OrderData> element : m_OrdersData.entrySet()) {
                if (element.getValue().m_SkuId.equals(sku))
                    return true;
            }

            return false;
        }

        public synchronized int getSize() {
            return m_OrdersData.size();
        }

        public synchronized Map.Entry<Integer,OrderData> getNextOrder() { //return smth non empty only if m_OrdersData non empty
            if (!m_OrdersData.isEmpty())
                return m_OrdersData.entrySet().iterator().next();
            else
                return null;
        }

        /**
         * Returns false without saving when the id is not tracked.
         */
        public synchronized boolean setOrderState(int orderId, OrderLocalState state) {
            if (m_OrdersData.containsKey(orderId)) {
                OrderData orderData = m_OrdersData.get(orderId);
                if (orderData != null) {
                    orderData.m_OrderLocalState = state;
                    save();
                    return true;
                }
            }

            return false;
        }

        public synchronized OrderLocalState getOrderState(int orderId) {
            if (m_OrdersData.containsKey(orderId))
            {
                OrderData orderData = m_OrdersData.get(orderId);
                if (orderData != null) {
                    return orderData.m_OrderLocalState;
                }
            }

            return OrderLocalState.UNKNOWN;
        }

        public synchronized String getOrderSku(int orderId) {
            if (m_OrdersData.containsKey(orderId))
            {
                OrderData orderData = m_OrdersData.get(orderId);
                if (orderData != null) {
                    return orderData.m_SkuId;
                }
            }

            return "unknown_sku";
        }

        /**
         * Gson reads and writes these fields directly, and setOrderState changes the state in
         * place.
         */
        class OrderData {
            public OrderLocalState m_OrderLocalState;
            public String m_SkuId;

            OrderData(OrderLocalState orderLocalState, String skuId) {
                m_OrderLocalState = orderLocalState;
                m_SkuId = skuId;
            }
        }

        private void save() { //call it only from synchronized region !!!
            try
            {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CustomActivity.getActivity());
                SharedPreferences.Editor editor = sp.edit();
                Gson gson = new Gson();
                // Gson writes the Integer keys as JSON object names, and load turns them back into
                // Integer through the TypeToken.
                String json = gson.toJson(m_OrdersData);
                editor.putString(XSOLLA_ORDERS_KEY, json);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
            }
            catch (Exception e)
            {
                XLog.LogCommonError("SaveOrders", e);
            }
        }

        /**
         * Called from init before login. It is not synchronized and replaces the map field, so it
         * must run before any other access.
         */
        private void load() {
            try
            {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CustomActivity.getActivity());
                Gson gson = new Gson();
                // A missing key gives null JSON; Gson then returns null and the current empty map
                // is kept.
                String json = sp.getString(XSOLLA_ORDERS_KEY, null);
                HashMap<Integer, OrderData> savedOrders = gson.fromJson(json, new TypeToken<HashMap<Integer, OrderData>>() {}.getType());

                // An empty saved map also leaves the current map in place.
                if (savedOrders != null && savedOrders.size() > 0) {
                    m_OrdersData = savedOrders;
                }
            }
            catch (Exception e)
            {
                XLog.LogCommonError("LoadOrders", e);
                // Saved data that cannot be read drops all tracked orders.
                m_OrdersData.clear();
            }
        }
    }

    /**
     * Lets consumeSku react to a consume result without receiving the SDK's error details.
     */
    private interface ConsumeResultCallback
    {
        void onSuccess();
        void onError();
    }
}
