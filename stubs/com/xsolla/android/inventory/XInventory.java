// Stand-in for the Xsolla Inventory SDK: the user's virtual currency balance, kept in the process
// (no server); answers on the main thread. Nobody pays here, so the balance starts empty; tests may
// put another Account in `account`.
package com.xsolla.android.inventory;

import android.os.Handler;
import android.os.Looper;

import com.xsolla.android.inventory.callback.ConsumeItemCallback;
import com.xsolla.android.inventory.callback.GetVirtualBalanceCallback;
import com.xsolla.android.inventory.entity.response.VirtualBalanceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XInventory
{
	public static Account account = new Account();
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static int projectId;
	private static String token = "";

	public static void init(int inventoryProjectId, String accessToken)
	{
		projectId = inventoryProjectId;
		token = accessToken;
	}

	/**
	 * The instanceId argument is ignored in this stub, unlike the real SDK, which sends it with
	 * the consume request to pick one item instance; here only sku and quantity count against the
	 * local balance.
	 */
	public static void consumeItem(final String sku, final long quantity, String instanceId, final ConsumeItemCallback callback)
	{
		final boolean loggedIn = !token.isEmpty();
		main.post(() -> {
			if (!loggedIn)
				callback.onError(null, "user is not logged in");
			else if (quantity <= 0 || !account.take(sku, quantity))
				callback.onError(null, "not enough " + sku);
			else
				callback.onSuccess();
		});
	}

	public static void getVirtualBalance(final GetVirtualBalanceCallback callback)
	{
		final boolean loggedIn = !token.isEmpty();
		main.post(() -> {
			if (!loggedIn)
				callback.onError(null, "user is not logged in");
			else
				callback.onSuccess(new VirtualBalanceResponse(account.items()));
		});
	}

	public static class Account
	{
		protected final Map<String, Long> balance = new HashMap<>();

		synchronized boolean take(String sku, long quantity)
		{
			long have = balance.containsKey(sku) ? balance.get(sku) : 0;
			if (have < quantity)
				return false;
			balance.put(sku, have - quantity);
			return true;
		}

		synchronized List<VirtualBalanceResponse.Item> items()
		{
			List<VirtualBalanceResponse.Item> items = new ArrayList<>();
			for (Map.Entry<String, Long> e : balance.entrySet())
				items.add(new VirtualBalanceResponse.Item(e.getKey(), e.getValue()));
			return items;
		}
	}
}
