// Stand-in for the Xsolla Store SDK: an order's status and what it holds.
package com.xsolla.android.store.entity.response.order;

import java.util.List;

public class OrderResponse
{
	/**
	 * This stub's status has only NEW and DONE; the SDK's order status also has paid and canceled.
	 */
	public enum Status
	{
		NEW,
		DONE
	}

	private final Status status;
	private final Content content;

	public OrderResponse(Status status, Content content)
	{
		this.status = status;
		this.content = content;
	}

	public Status getStatus()
	{
		return status;
	}

	public Content getContent()
	{
		return content;
	}

	public static class Content
	{
		private final List<Item> items;

		public Content(List<Item> items)
		{
			this.items = items;
		}

		public List<Item> getItems()
		{
			return items;
		}
	}

	public static class Item
	{
		private final String sku;
		private final long quantity;

		public Item(String sku, long quantity)
		{
			this.sku = sku;
			this.quantity = quantity;
		}

		public String getSku()
		{
			return sku;
		}

		public long getQuantity()
		{
			return quantity;
		}
	}
}
