// Stand-in for the Xsolla Store SDK: one page of the virtual currency packages.
package com.xsolla.android.store.entity.response.items;

import com.xsolla.android.store.entity.response.common.Price;

import java.util.List;

public class VirtualCurrencyPackageResponse
{
	private final List<Item> items;
	private final boolean hasMore;

	public VirtualCurrencyPackageResponse(List<Item> items, boolean hasMore)
	{
		this.items = items;
		this.hasMore = hasMore;
	}

	public List<Item> getItems()
	{
		return items;
	}

	public boolean getHasMore()
	{
		return hasMore;
	}

	/**
	 * Items here hold only sku and price; SDK items also carry a name.
	 */
	public static class Item
	{
		private final String sku;
		private final Price price;

		public Item(String sku, Price price)
		{
			this.sku = sku;
			this.price = price;
		}

		public String getSku()
		{
			return sku;
		}

		public Price getPrice()
		{
			return price;
		}
	}
}
