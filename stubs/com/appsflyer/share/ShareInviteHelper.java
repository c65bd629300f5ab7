// Stand-in for the AppsFlyer SDK's ShareInviteHelper: a link generator on the app's invite OneLink.
package com.appsflyer.share;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

public class ShareInviteHelper
{
	public static LinkGenerator generateInviteUrl(Context context)
	{
		return new LinkGenerator(AppsFlyerLib.getInstance().getAppInviteOneLink());
	}
}
