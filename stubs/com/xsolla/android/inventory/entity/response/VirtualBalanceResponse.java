// Stand-in for the Xsolla Inventory SDK: the user's virtual currency balance.
package com.xsolla.android.inventory.entity.response;

import java.util.List;

public class VirtualBalanceResponse
{
	private final List<Item> items;

	public VirtualBalanceResponse(List<Item> items)
	{
		this.items = items;
	}

	public List<Item> getItems()
	{
		return items;
	}

	/**
	 * Unlike the real SDK's balance item, this one carries only sku and amount.
	 */
	public static class Item
	{
		private final String sku;
		private final long amount;

		public Item(String sku, long amount)
		{
			this.sku = sku;
			this.amount = amount;
		}

		public String getSku()
		{
			return sku;
		}

		public long getAmount()
		{
			return amount;
		}
	}
}
