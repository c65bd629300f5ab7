// Stand-in for the Xsolla Store SDK: a price in the catalogue.
package com.xsolla.android.store.entity.response.common;

import java.math.BigDecimal;

public class Price
{
	private final BigDecimal amount;
	private final String currency;

	public Price(BigDecimal amount, String currency)
	{
		this.amount = amount;
		this.currency = currency;
	}

	public BigDecimal getAmountDecimal()
	{
		return amount;
	}

	public String getCurrency()
	{
		return currency;
	}
}
