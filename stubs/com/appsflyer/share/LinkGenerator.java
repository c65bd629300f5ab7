// Stand-in for the AppsFlyer SDK's LinkGenerator: builds the invite link on the app's OneLink from
// the campaign, channel and parameters it was given; without a OneLink id it answers an error.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator
{
	public interface ResponseListener
	{
		void onResponse(String link);

		void onResponseError(String error);
	}

	private final String oneLinkId;
	private final Map<String, String> parameters = new LinkedHashMap<>();

	LinkGenerator(String oneLinkId)
	{
		this.oneLinkId = oneLinkId;
	}

	public LinkGenerator addParameter(String key, String value)
	{
		parameters.put(key, value);
		return this;
	}

	public LinkGenerator setCampaign(String campaign)
	{
		return addParameter("c", campaign);
	}

	public LinkGenerator setChannel(String channel)
	{
		return addParameter("af_channel", channel);
	}

	public void generateLink(Context context, ResponseListener listener)
	{
		if (oneLinkId == null || oneLinkId.isEmpty())
		{
			listener.onResponseError("No OneLink id set for app invites");
			return;
		}
		Uri.Builder link = new Uri.Builder().scheme("https").authority("app.onelink.me").appendPath(oneLinkId);
		for (Map.Entry<String, String> parameter : parameters.entrySet())
			if (parameter.getValue() != null)
				link.appendQueryParameter(parameter.getKey(), parameter.getValue());
		listener.onResponse(link.build().toString());
	}
}
