// Stand-in for the Xsolla Store SDK: when the payment page sends the user back to the app.
package com.xsolla.android.store.entity.request.payment;

public class SettingsRedirectPolicy
{
	final String redirectConditions;
	final int delay;
	final String statusForManualRedirection;
	final String redirectButtonCaption;

	public SettingsRedirectPolicy(String redirectConditions, int delay, String statusForManualRedirection, String redirectButtonCaption)
	{
		this.redirectConditions = redirectConditions;
		this.delay = delay;
		this.statusForManualRedirection = statusForManualRedirection;
		this.redirectButtonCaption = redirectButtonCaption;
	}
}
