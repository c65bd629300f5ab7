// Stand-in for Google's User Messaging Platform (consent) SDK, whose servers this machine can't
// reach. The consent state lives in the process. A device counts as outside the EEA (consent not
// required) unless the request's debug settings put it in the EEA; then consent is required, and
// the form, once shown and answered, leaves it obtained. Listeners are called on the main thread,
// after the call that asked for them, as the SDK does.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform
{
	private static final DeviceConsent CONSENT = new DeviceConsent();

	public static ConsentInformation getConsentInformation(Context context)
	{
		return CONSENT;
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener)
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (CONSENT.status == ConsentInformation.ConsentStatus.REQUIRED)
				CONSENT.status = ConsentInformation.ConsentStatus.OBTAINED;
			listener.onConsentFormDismissed(null);
		});
	}

	private static final class DeviceConsent implements ConsentInformation
	{
		volatile int status = ConsentStatus.UNKNOWN;

		@Override
		public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
				OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure)
		{
			boolean eea = params.debugSettings != null
					&& params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
			new Handler(Looper.getMainLooper()).post(() ->
			{
				if (!eea)
					status = ConsentStatus.NOT_REQUIRED;
				else if (status != ConsentStatus.OBTAINED)
					status = ConsentStatus.REQUIRED;
				onSuccess.onConsentInfoUpdateSuccess();
			});
		}

		@Override
		public int getConsentStatus()
		{
			return status;
		}

		@Override
		public boolean canRequestAds()
		{
			return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
		}

		@Override
		public void reset()
		{
			status = ConsentStatus.UNKNOWN;
		}
	}
}
