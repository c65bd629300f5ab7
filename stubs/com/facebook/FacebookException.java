// Stand-in for the Facebook SDK's FacebookException: the error the SDK hands to callbacks.
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
