// Stand-in for the Facebook SDK's AppEventsLogger: sends nothing off the machine; it keeps each
// event (name and parameters; the value as "_value", a purchase's currency as "_currency") until
// flush() moves the batch to the sent list, and keeps the activated app id.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger
{
	public static String activatedAppId;
	public static final List<Pair<String, Bundle>> sent = new ArrayList<>();

	private final List<Pair<String, Bundle>> pending = new ArrayList<>();

	public static void activateApp(Application application, String applicationId)
	{
		activatedAppId = applicationId;
		Log.d("AppEventsLogger", "activated " + applicationId);
	}

	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger();
	}

	public void logEvent(String eventName)
	{
		logEvent(eventName, null);
	}

	public void logEvent(String eventName, double valueToSum)
	{
		logEvent(eventName, valueToSum, null);
	}

	public void logEvent(String eventName, Bundle parameters)
	{
		pending.add(Pair.create(eventName, parameters == null ? new Bundle() : new Bundle(parameters)));
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters)
	{
		Bundle bundle = parameters == null ? new Bundle() : new Bundle(parameters);
		bundle.putDouble("_value", valueToSum);
		pending.add(Pair.create(eventName, bundle));
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency)
	{
		logPurchase(purchaseAmount, currency, null);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters)
	{
		Bundle bundle = parameters == null ? new Bundle() : new Bundle(parameters);
		bundle.putString("_currency", currency.getCurrencyCode());
		logEvent("purchase", purchaseAmount.doubleValue(), bundle);
	}

	public void flush()
	{
		for (Pair<String, Bundle> event : pending)
			Log.d("AppEventsLogger", "event " + event.first + " " + event.second);
		sent.addAll(pending);
		pending.clear();
	}
}
