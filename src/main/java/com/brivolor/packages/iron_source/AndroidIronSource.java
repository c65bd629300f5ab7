/*
 * Bridges the ironSource rewarded-video SDK to native code. The constructor registers the object
 * for activity lifecycle events. IronSourceStart sets the listener and user id and initializes the
 * SDK on the UI thread. Each SDK event then reaches nativeCallback or nativeStringCallback as the
 * ordinal of an AndroidIronSourceCallback constant, so the native side depends on the enum's
 * order. A flag reset by IronSourceStart limits the notification channel deletion in the
 * availability check to one success per start.
 */
package com.brivolor.packages.iron_source;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.brivolor.cradleofempires.andr.MainApplication;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.callbacks.ActivityCallbackListener;
import com.brivolor.packages.helpers.callbacks.ActivityCallbackManager;
import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

class AndroidIronSource implements ActivityCallbackListener {
	private static final String TAG = "AndroidIronSource";
	/**
	 * Set once the offline notification channel has been deleted; cleared by IronSourceStart so
	 * the next availability check deletes it again.
	 */
	private boolean notificationChannelDeleted = false;

	/**
	 * Every event is forwarded to native code as an enum ordinal; only the show failure also
	 * carries text, the error message.
	 */
	RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
		/**
		 Invoked when [Rewarded Video] Ad ShowFailed event.
		 @param err - ironSourceError whose message is passed on
		 */
		@Override
        public void onRewardedVideoAdShowFailed(IronSourceError err) {
            String description = err.getErrorMessage();
            Log.e(TAG, "onRewardedVideoShowFail: " + description);
            AndroidIronSource.this.nativeStringCallback(AndroidIronSourceCallback.IRONSOURCE_REWARDED_VIDEO_SHOW_FAIL.ordinal(), description);
		}

		/**
		 Invoked with the reward that should be given to the user.
		 @param placement - Placement object contains the reward data
		 */
		@Override
		public void onRewardedVideoAdRewarded(Placement placement) {
			Log.d(TAG, "onRewardedVideoAdRewarded");
			// The placement's reward data is not passed on; native code only learns that a reward
			// is due.
			AndroidIronSource.this.nativeCallback(AndroidIronSourceCallback.IRONSOURCE_REWARDED_VIDEO_AD_REWARDED.ordinal());
		}

		/**
		 Invoked when the RewardedVideo ad view is about to be closed.
		 Your activity will now regain its focus.
		 */
		@Override
		public void onRewardedVideoAdClosed() {
			Log.d(TAG, "onRewardedVideoAdClosed");
			AndroidIronSource.this.nativeCallback(AndroidIronSourceCallback.IRONSOURCE_REWARDED_VIDEO_CLOSE.ordinal());
		}

		/**
		 Invoked when the video ad is opened
		 */
		@Override
		public void onRewardedVideoAdOpened() {
			Log.d(TAG, "onRewardedVideoAdOpened");
			AndroidIronSource.this.nativeCallback(AndroidIronSourceCallback.IRONSOURCE_REWARDED_VIDEO_OPEN.ordinal());
		}

		/**
		 * Invoked when there is a change in the ad availability status.
		 *
		 * @param available - value will change to true when rewarded videos are *available.
		 *                  You can then show the video by calling showRewardedVideo().
		 *                  Value will change to false when no videos are available.
		 */
		@Override
		public void onRewardedVideoAvailabilityChanged(boolean available) {
			Log.d(TAG, "onRewardedVideoAvailabilityChanged " + available);
			// Each state maps to its own code, so native code is told about both transitions, not
			// only the change to available.
			if(available)
				AndroidIronSource.this.nativeCallback(AndroidIronSourceCallback.IRONSOURCE_REWARDED_VIDEO_AVAILABLE.ordinal());
			else
				AndroidIronSource.this.nativeCallback(AndroidIronSourceCallback.IRONSOURCE_REWARDED_VIDEO_NOT_AVAILABLE.ordinal());
		}

		/**
		 Invoked when the user clicks on the RewardedVideo ad  .
		 */
		@Override
		public void onRewardedVideoAdClicked(Placement placement) {
			Log.d(TAG, "onRewardedVideoAdClicked");
			AndroidIronSource.this.nativeCallback(AndroidIronSourceCallback.IRONSOURCE_REWARDED_VIDEO_INTERACTION.ordinal());
		}

		/**
		 Invoked when the video ad starts playing.
		 */
		@Override
		public void onRewardedVideoAdStarted() {
			Log.d(TAG, "onRewardedVideoAdStarted");
			AndroidIronSource.this.nativeCallback(AndroidIronSourceCallback.IRONSOURCE_VIDEO_START.ordinal());
		}

		/**
		 Invoked when the video ad finishes playing.
		 */
		@Override
		public void onRewardedVideoAdEnded() {
			Log.d(TAG, "onRewardedVideoAdEnded");
			AndroidIronSource.this.nativeCallback(AndroidIronSourceCallback.IRONSOURCE_VIDEO_STOP.ordinal());
		}
	};

	public AndroidIronSource() {
		if(!MainApplication.isAmazonBuild()) {
			// On builds that are not Amazon builds, passes the LDU data processing option to the
			// Facebook Audience Network settings, with both remaining arguments as 0.
			AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0 , 0);
		}
		// If the activity has no callback manager, the object is not registered, and onResume and
		// onPause are not delivered to it through that manager.
		final ActivityCallbackManager callbackManager = CustomActivity.getActivity().getCallbackManager();
		if(callbackManager != null) {
			callbackManager.addActivityCallbackListener(this);
		}
	}

	/**
	 * The remaining lifecycle hooks are required by the listener interface and do nothing.
	 */
	@Override
	public void onCreate() {}
	@Override
	public void onStart() {}
	@Override
	public void onStop() {}
	@Override
	public void onDestroy() {}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {

	}

	@Override
	public void onResume() {
		Log.d(TAG, "IronSource onResume");
		// Resume and pause are handed to the SDK with the current activity so it can follow the
		// activity's state.
		IronSource.onResume(CustomActivity.getActivity());
	}

	@Override
	public void onPause() {
		Log.d(TAG, "IronSource onPause");
		IronSource.onPause(CustomActivity.getActivity());
	}

	public void IronSourceStart(final String app_id,final String user_id) {
		Log.d(TAG, "IronSourceStart");
		notificationChannelDeleted = false;
		// Runs asynchronously: IronSourceStart returns before the listener is set and before the
		// SDK is initialized.
		CustomActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IronSource.setRewardedVideoListener(mRewardedVideoListener);
				IronSource.setUserId(user_id);

				//Network SDK Initializations.
				IronSource.init(CustomActivity.getActivity(), app_id, IronSource.AD_UNIT.REWARDED_VIDEO);
				// Test builds also turn on adapter debugging and validate the integration, after
				// init has been called.
				if(MainApplication.BUILD_TYPE_TEST){
					IronSource.setAdaptersDebug(true);
					IntegrationHelper.validateIntegration(CustomActivity.getActivity());
				}

				Log.d(TAG, "IronSourceStart IronSource is initialized");
			}
		});
	}

	public void IronSourceUpdateConsent(){
		Log.d(TAG, "IronSourceStartWithConsent");
		String status = AndroidHelper.UserDefaultsGetValue("ID_GDPR_CONSENT_ADS_ENABLED");
		// Consent is true only when the stored value contains "YES" anywhere; for example "YES_2"
		// gives true and "NO" gives false.
		if(status.contains("YES")){
			CustomActivity.getActivity().ShowDebugToastMessage("IronSource GDPR Consent true");
			IronSource.setConsent(true);
		}else{
			CustomActivity.getActivity().ShowDebugToastMessage("IronSource GDPR Consent false");
			IronSource.setConsent(false);
		}
	}

	public boolean IronSourceIsRewardedVideoAvailable() {
		// The availability result is returned unchanged. The channel deletion below is a side
		// effect of the first check after each start, and happens only on Android 8.0 (API 26) or
		// later, where notification channels exist.
		boolean res = IronSource.isRewardedVideoAvailable();
		Log.d(TAG, "SuperSonicIsRewardedVideoAvailable: " + res);
		if (!notificationChannelDeleted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) CustomActivity.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.deleteNotificationChannel("offline_notification_channel");
				// The flag is set only when a NotificationManager was obtained, so a null manager
				// leaves the deletion to a later call.
				notificationChannelDeleted = true;
			}
		}
		return res;
	}

	public void IronSourceShowRewardedVideo() {
		// Posted to the UI thread, so this returns before the ad is shown; the outcome comes back
		// through the listener's callbacks.
		CustomActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "IronSourceShowRewardedVideo");
				IronSource.showRewardedVideo();
			}
		});
	}

	/**
	 * Implemented in native code; pCallback is an AndroidIronSourceCallback ordinal.
	 */
	public native void nativeCallback(int pCallback);
	public native void nativeStringCallback(int pCallback, String param);

	/**
	 * Ordinals are the codes sent to native code, so reordering or inserting constants changes
	 * their meaning there; for example IRONSOURCE_REWARDED_VIDEO_AVAILABLE is sent as 5.
	 */
	@SuppressWarnings("UnusedDeclaration")
	private static enum AndroidIronSourceCallback {
		IRONSOURCE_REWARDED_VIDEO_OPEN,
		IRONSOURCE_REWARDED_VIDEO_CLOSE,
		IRONSOURCE_REWARDED_VIDEO_AD_REWARDED,
		IRONSOURCE_REWARDED_VIDEO_SHOW_FAIL,
		IRONSOURCE_REWARDED_VIDEO_INIT_FAIL,
		IRONSOURCE_REWARDED_VIDEO_AVAILABLE,
		IRONSOURCE_REWARDED_VIDEO_NOT_AVAILABLE,
		IRONSOURCE_REWARDED_VIDEO_INTERACTION,
		IRONSOURCE_VIDEO_START,
		IRONSOURCE_VIDEO_STOP,
		IRONSOURCE_CALLBACK_MAX
	}
}
