// Stand-in for the Xsolla Payments SDK: the intent that opens the Pay Station page for an order,
// and the status the page returns.
package com.xsolla.android.payments;

import android.content.Context;
import android.content.Intent;

import com.xsolla.android.payments.data.AccessToken;
import com.xsolla.android.payments.ui.ActivityPaystation;

public class XPayments
{
	public static final String EXTRA_TOKEN = "com.xsolla.android.payments.TOKEN";
	public static final String EXTRA_SANDBOX = "com.xsolla.android.payments.SANDBOX";
	public static final String EXTRA_STATUS = "com.xsolla.android.payments.STATUS";

	public enum Status
	{
		COMPLETED,
		CANCELLED,
		UNKNOWN
	}

	public static IntentBuilder createIntentBuilder(Context context)
	{
		return new IntentBuilder(context);
	}

	public static class IntentBuilder
	{
		private final Context context;
		private AccessToken accessToken;
		private boolean isSandbox;

		IntentBuilder(Context context)
		{
			this.context = context;
		}

		public IntentBuilder accessToken(AccessToken accessToken)
		{
			this.accessToken = accessToken;
			return this;
		}

		public IntentBuilder isSandbox(boolean isSandbox)
		{
			this.isSandbox = isSandbox;
			return this;
		}

		public Intent build()
		{
			return new Intent(context, ActivityPaystation.class)
				.putExtra(EXTRA_TOKEN, accessToken != null ? accessToken.getToken() : null)
				.putExtra(EXTRA_SANDBOX, isSandbox);
		}
	}

	public static class Result
	{
		private final Status status;

		private Result(Status status)
		{
			this.status = status;
		}

		// A page closed without a status (no data) is UNKNOWN.
		public static Result fromResultIntent(Intent data)
		{
			String status = data != null ? data.getStringExtra(EXTRA_STATUS) : null;
			return new Result(status != null ? Status.valueOf(status) : Status.UNKNOWN);
		}

		public Status getStatus()
		{
			return status;
		}
	}
}
