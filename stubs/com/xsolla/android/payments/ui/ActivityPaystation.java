// Stand-in for the Xsolla Payments SDK's Pay Station page: nobody pays on this machine, so the page
// closes at once with CANCELLED (UNKNOWN when it was opened without an order token).
package com.xsolla.android.payments.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xsolla.android.payments.XPayments;

public class ActivityPaystation extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		boolean hasOrder = getIntent().getStringExtra(XPayments.EXTRA_TOKEN) != null;
		setResult(RESULT_CANCELED, new Intent().putExtra(XPayments.EXTRA_STATUS,
			(hasOrder ? XPayments.Status.CANCELLED : XPayments.Status.UNKNOWN).name()));
		finish();
	}
}
