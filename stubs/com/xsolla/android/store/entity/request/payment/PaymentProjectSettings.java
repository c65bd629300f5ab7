// Stand-in for the Xsolla Store SDK: the payment page settings of an order (the project passes
// only the return URL and the redirect policy; the other settings stay unset).
package com.xsolla.android.store.entity.request.payment;

public class PaymentProjectSettings
{
	final String returnUrl;
	final SettingsRedirectPolicy redirectPolicy;

	public PaymentProjectSettings(Object ui, Object paymentMethod, String returnUrl, SettingsRedirectPolicy redirectPolicy, Object language, Object externalId)
	{
		this.returnUrl = returnUrl;
		this.redirectPolicy = redirectPolicy;
	}
}
