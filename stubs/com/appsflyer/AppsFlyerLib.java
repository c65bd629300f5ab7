// Stand-in for the AppsFlyer SDK's AppsFlyerLib: sends nothing off the machine. It keeps its
// settings, the events and sessions it is given and the uninstall token; start() reports the
// install as organic (no referrer reaches this machine); the UID is made once and kept in the app's
// preferences. It keeps the deep-link listener: deliverDeepLink hands it a link (for example an
// invite link it generated) resolved to its query parameters, deferred or direct.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib
{
	private static final String TAG = "AppsFlyerLib";
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	public String customerUserId;
	public String currencyCode;
	public String androidId;
	public boolean debugLog;
	public String devKey;
	public boolean started;
	public int sessions;
	public String uninstallToken;
	public final List<Pair<String, Map<String, Object>>> events = new ArrayList<>();

	private String appInviteOneLink;
	private AppsFlyerConversionListener conversionListener;
	private DeepLinkListener deepLinkListener;

	public static AppsFlyerLib getInstance()
	{
		return INSTANCE;
	}

	public void setCustomerUserId(String id)
	{
		customerUserId = id;
	}

	public void setCurrencyCode(String code)
	{
		currencyCode = code;
	}

	public void setAndroidIdData(String id)
	{
		androidId = id;
	}

	public void setDebugLog(boolean debug)
	{
		debugLog = debug;
	}

	public void setAppInviteOneLink(String oneLinkId)
	{
		appInviteOneLink = oneLinkId;
	}

	public String getAppInviteOneLink()
	{
		return appInviteOneLink;
	}

	public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context)
	{
		devKey = key;
		conversionListener = listener;
		return this;
	}

	public void subscribeForDeepLink(DeepLinkListener listener)
	{
		deepLinkListener = listener;
	}

	public void start(Context context, String key)
	{
		devKey = key;
		started = true;
		sessions++;
		final AppsFlyerConversionListener listener = conversionListener;
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					Map<String, Object> data = new HashMap<>();
					data.put("af_status", "Organic");
					data.put("customer_user_id", customerUserId);
					listener.onConversionDataSuccess(data);
				}
			});
	}

	public void logEvent(Context context, String eventName, Map<String, Object> eventValues)
	{
		events.add(Pair.create(eventName, eventValues));
		Log.d(TAG, "event " + eventName + " " + eventValues);
	}

	public void logSession(Context context)
	{
		sessions++;
	}

	public String getAppsFlyerUID(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null)
		{
			uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
			prefs.edit().putString("uid", uid).commit();
		}
		return uid;
	}

	public void updateServerUninstallToken(Context context, String token)
	{
		uninstallToken = token;
	}

	/** Resolves the link to its query parameters and hands it to the subscribed listener. */
	public void deliverDeepLink(Uri link, boolean deferred)
	{
		Map<String, String> values = new HashMap<>();
		for (String name : link.getQueryParameterNames())
			values.put(name, link.getQueryParameter(name));
		if (deepLinkListener != null)
			deepLinkListener.onDeepLinking(new DeepLinkResult(new DeepLink(values, deferred), null));
	}
}
