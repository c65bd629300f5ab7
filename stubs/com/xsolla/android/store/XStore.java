// Stand-in for the Xsolla Store SDK: a short catalogue of virtual currency packages and the orders
// made in this process, no server. Answers on the main thread like the service does, for a user
// who has not paid: every order stays NEW. Tests may put another Shop in `shop`.
package com.xsolla.android.store;

import android.os.Handler;
import android.os.Looper;

import com.xsolla.android.store.callbacks.CreateOrderCallback;
import com.xsolla.android.store.callbacks.GetOrderCallback;
import com.xsolla.android.store.callbacks.GetVirtualCurrencyPackageCallback;
import com.xsolla.android.store.entity.request.payment.PaymentOptions;
import com.xsolla.android.store.entity.response.common.Price;
import com.xsolla.android.store.entity.response.items.VirtualCurrencyPackageResponse;
import com.xsolla.android.store.entity.response.order.OrderResponse;
import com.xsolla.android.store.entity.response.payment.CreateOrderResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class XStore
{
	public static Shop shop = new Shop();
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static int projectId;
	private static String token = "";

	public static void init(int storeProjectId, String accessToken)
	{
		projectId = storeProjectId;
		token = accessToken;
	}

	public static void getVirtualCurrencyPackage(final GetVirtualCurrencyPackageCallback callback, final int limit, final int offset)
	{
		main.post(() -> {
			List<VirtualCurrencyPackageResponse.Item> all = shop.packages;
			int from = Math.min(Math.max(offset, 0), all.size());
			int to = Math.min(from + Math.max(limit, 0), all.size());
			callback.onSuccess(new VirtualCurrencyPackageResponse(new ArrayList<>(all.subList(from, to)), to < all.size()));
		});
	}

	public static void createOrderByItemSku(final CreateOrderCallback callback, final String sku, PaymentOptions options, final long quantity)
	{
		final String orderToken = token;
		main.post(() -> {
			if (orderToken.isEmpty())
				callback.onError(null, "user is not logged in");
			else if (!shop.sells(sku))
				callback.onError(null, "item not found: " + sku);
			else
				callback.onSuccess(new CreateOrderResponse(shop.newOrder(sku, quantity), UUID.randomUUID().toString()));
		});
	}

	public static void getOrder(final GetOrderCallback callback, final String orderId)
	{
		main.post(() -> {
			OrderResponse order = shop.order(Integer.parseInt(orderId));
			if (order == null)
				callback.onError(null, "order not found: " + orderId);
			else
				callback.onSuccess(order);
		});
	}

	public static class Shop
	{
		final List<VirtualCurrencyPackageResponse.Item> packages = Arrays.asList(
			pack("crystals_100", "99.00"),
			pack("crystals_550", "449.00"),
			pack("crystals_1200", "899.00"));
		private final Map<Integer, String> orders = new HashMap<>();
		private int lastOrderId = 1000;

		private static VirtualCurrencyPackageResponse.Item pack(String sku, String rub)
		{
			return new VirtualCurrencyPackageResponse.Item(sku, new Price(new BigDecimal(rub), "RUB"));
		}

		boolean sells(String sku)
		{
			for (VirtualCurrencyPackageResponse.Item item : packages)
				if (item.getSku().equals(sku))
					return true;
			return false;
		}

		synchronized int newOrder(String sku, long quantity)
		{
			orders.put(++lastOrderId, sku);
			return lastOrderId;
		}

		/** The order's state, or null for an unknown one; nobody pays here, so it stays NEW. */
		protected synchronized OrderResponse order(int orderId)
		{
			return orders.containsKey(orderId) ? new OrderResponse(OrderResponse.Status.NEW, null) : null;
		}

		/** The sku an order was made for, or null. */
		protected synchronized String orderSku(int orderId)
		{
			return orders.get(orderId);
		}
	}
}
