// Stand-in for the AppsFlyer SDK's DeepLink: the parameters of a resolved link and whether it came
// deferred (through the install) or opened the app directly.
package com.appsflyer.deeplink;

import java.util.Map;

public final class DeepLink
{
	private final Map<String, String> values;
	private final boolean deferred;

	public DeepLink(Map<String, String> values, boolean deferred)
	{
		this.values = values;
		this.deferred = deferred;
	}

	public Boolean isDeferred()
	{
		return deferred;
	}

	public String getStringValue(String key)
	{
		return values.get(key);
	}

	public String getDeepLinkValue()
	{
		return values.get("deep_link_value");
	}

	@Override
	public String toString()
	{
		return values + (deferred ? " deferred" : "");
	}
}
