// Stand-in for the Xsolla Payments SDK: the token that opens an order's payment page.
package com.xsolla.android.payments.data;

public class AccessToken
{
	final String token;

	public AccessToken(String token)
	{
		this.token = token;
	}

	public String getToken()
	{
		return token;
	}
}
