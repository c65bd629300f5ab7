// Stand-in for the Xsolla Store SDK: the payment options of an order.
package com.xsolla.android.store.entity.request.payment;

public class PaymentOptions
{
	final String currency;
	final String userId;
	final String country;
	final boolean isSandbox;
	final PaymentProjectSettings settings;

	public PaymentOptions(String currency, String userId, String country, boolean isSandbox, PaymentProjectSettings settings, Object customParameters)
	{
		this.currency = currency;
		this.userId = userId;
		this.country = country;
		this.isSandbox = isSandbox;
		this.settings = settings;
	}
}
