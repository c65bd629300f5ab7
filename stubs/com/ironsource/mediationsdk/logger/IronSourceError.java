// Stand-in for the ironSource SDK: an error reported to a listener.
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
	private final String message;

	public IronSourceError(String message)
	{
		this.message = message;
	}

	public String getErrorMessage()
	{
		return message;
	}
}
