// Stand-in for AppLovin MAX: why an ad failed to load or show.
package com.applovin.mediation;

public class MaxError
{
	private final int code;
	private final String message;

	public MaxError(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	// no mediated network was asked, so it has no error code of its own
	public int getMediatedNetworkErrorCode()
	{
		return 0;
	}
}
