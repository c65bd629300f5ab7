// Stand-in for the Facebook SDK's FacebookDialogException: a dialog's error with its code and the
// URL that failed.
package com.facebook;

public class FacebookDialogException extends FacebookException
{
	private final int errorCode;
	private final String failingUrl;

	public FacebookDialogException(String message, int errorCode, String failingUrl)
	{
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getFailingUrl()
	{
		return failingUrl;
	}
}
