// Stand-in for the AppsFlyer SDK's DeepLinkResult: a found link, no link, or an error.
package com.appsflyer.deeplink;

public final class DeepLinkResult
{
	public enum Status
	{
		FOUND,
		NOT_FOUND,
		ERROR
	}

	public enum Error
	{
		NETWORK,
		UNEXPECTED
	}

	private final DeepLink deepLink;
	private final Error error;

	public DeepLinkResult(DeepLink deepLink, Error error)
	{
		this.deepLink = deepLink;
		this.error = error;
	}

	public Status getStatus()
	{
		return error != null ? Status.ERROR : deepLink != null ? Status.FOUND : Status.NOT_FOUND;
	}

	public Error getError()
	{
		return error;
	}

	public DeepLink getDeepLink()
	{
		return deepLink;
	}
}
