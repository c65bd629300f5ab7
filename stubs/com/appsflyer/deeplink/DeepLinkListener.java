// Stand-in for the AppsFlyer SDK's DeepLinkListener: receives resolved deep links.
package com.appsflyer.deeplink;

public interface DeepLinkListener
{
	void onDeepLinking(DeepLinkResult deepLinkResult);
}
