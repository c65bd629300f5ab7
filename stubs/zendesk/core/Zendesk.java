// Stand-in for the Zendesk SDK core: keeps the account settings and the current identity; it is
// initialized only with a desk URL, application id and client id.
package zendesk.core;

import android.content.Context;
import android.text.TextUtils;

public enum Zendesk
{
	INSTANCE;

	private String url;
	private Identity identity;

	public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId)
	{
		if (context == null || TextUtils.isEmpty(zendeskUrl) || TextUtils.isEmpty(applicationId)
				|| TextUtils.isEmpty(oauthClientId))
			throw new IllegalArgumentException("Zendesk needs a context, URL, application id and client id");
		url = zendeskUrl;
	}

	public void setIdentity(Identity identity)
	{
		this.identity = identity;
	}

	public String getUrl()
	{
		return url;
	}

	public Identity getIdentity()
	{
		return identity;
	}
}
