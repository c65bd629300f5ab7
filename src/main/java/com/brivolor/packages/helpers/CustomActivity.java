/*
 * Hosts the game as an SDL activity and connects Android lifecycle, permissions, intents and
 * notifications to native code and to registered listeners. onCreate stores the instance in a
 * static field, which getActivity, GetFileProvider and triggerRebirth read. If an earlier instance
 * already initialized the process, onCreate relaunches the process; otherwise it installs a back
 * handler that forwards the key to native code, overlays a splash view that HideSplashScreen later
 * fades out, and turns notification extras into transition parameters. Lifecycle callbacks are
 * forwarded to the ActivityCallbackManager and toggle the static hasFocus flag. ExecuteIntent lets
 * a non-UI thread start an activity and poll until onActivityResult, matched by INTENT_CODE,
 * stores the result.
 */
package com.brivolor.packages.helpers;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.brivolor.cradleofempires.andr.MainApplication;
import com.brivolor.cradleofempires.andr.R;
import com.brivolor.packages.helpers.callbacks.ActivityCallbackListener;
import com.brivolor.packages.helpers.callbacks.ActivityCallbackManager;
import com.brivolor.packages.helpers.callbacks.SuspendResumeCallback;
import com.brivolor.packages.helpers.notifications.NotificationPublisherHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.libsdl.app.SDLActivity;

public class CustomActivity extends SDLActivity
{
	/**
	 * The four storage and location codes are also the keys of permissionsId, which
	 * isPermissionGranted and grantPermission use to look up the manifest permission string.
	 */
	public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 229;
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 230;
	public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 231;
	public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 232;
	public static final int REQUEST_POST_NOTIFICATIONS_PERMISSION = 56743;
	/**
	 * onActivityResult sends results with either of these two request codes to
	 * m_XsollaCallbackListener instead of the callback manager.
	 */
	public static final int RC_XSOLLA_SOCIAL_LOGIN_REQUEST_CODE = 1_424_345_534;
	public static final int RC_XSOLLA_PAYSTATION_REQUEST_CODE = 1_676_764_654;

	static final String TAG = "CustomActivity";
	/**
	 * Extras keys and values read by setFirebaseNotificationTransitionParams; a non-empty message
	 * id marks the intent as coming from a push message.
	 */
	private static final String FCM_NOTIFICATION_TYPE = "firebase_notification";
	private static final String FCM_DEFAULT_PUSH_TYPE = "firebase";
	private static final String FCM_MESSAGE_ID_KEY = "google.message_id";
	private static final String FCM_PUSH_TYPE_KEY = "push_type";
	private static final String FCM_TRANSITION_TYPE_KEY = "transition_type";
	private static final String FCM_TRANSITION_PARAM_KEY = "transition_param";
	/**
	 * grantPermission still sends its request for these manufacturers when force is false; the
	 * match is done in isNeededManufacturerForExternalStoragePermission.
	 */
	private static final String[] manufacturersForExternalStoragePermission = {"Xiaomi", "Huawei"};
	/**
	 * Immersive fullscreen flags, reapplied in onResume, on focus gain and on every system UI
	 * visibility change so the status and navigation bars stay hidden.
	 */
	private static final int mainViewFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	/**
	 * Holds the last non-null cutout seen by the insets listener set up in onCreate; it stays null
	 * until insets carrying a cutout arrive.
	 */
	private DisplayCutoutCompat m_DisplayCutout = null;
	private HashMap<Integer, String> permissionsId;
	/**
	 * Static, so it lasts as long as the process rather than the activity; onCreate treats true as
	 * a second creation in the same process and relaunches.
	 */
	static boolean ApplicationInitialized = false;

	private ActivityCallbackManager m_CallbackManager = new ActivityCallbackManager();
	/**
	 * Receives onResume and the two RC_XSOLLA request-code results; readers copy it into a local
	 * first so a concurrent reset to null cannot race the null check.
	 */
	private ActivityCallbackListener m_XsollaCallbackListener = null;

	/**
	 * Set true in onCreate and onStart, and false in onStop, onPause and onDestroy; the parameter
	 * of onWindowFocusChanged hides it and does not update it.
	 */
	static boolean hasFocus;
	private static CustomActivity m_CustomActivity;

	/**
	 * Set at the very start of onDestroy so that IsDestroying already reports true while DESTROY
	 * listeners and SDL teardown run.
	 */
	private AtomicBoolean m_IsDestroying = new AtomicBoolean(false);

	private View m_SplashView;

	/**
	 * Request code shared by ExecuteIntent, the matching branch in onActivityResult and the
	 * relaunch PendingIntent in triggerRebirth.
	 */
	private static final int INTENT_CODE = 123456;

	/**
	 * Value returned by ExecuteIntent: the result data, an empty Intent for RESULT_OK without
	 * data, or null when the activity was cancelled or never started.
	 */
	private Intent m_Data;
	/**
	 * Volatile because ExecuteIntent polls it on the calling thread while onActivityResult clears
	 * it on the UI thread.
	 */
	private volatile boolean m_IntentBlocking = false;
	/**
	 * Set when the intent could not be started at all, whatever the exception.
	 */
	private volatile boolean m_ExecuteIntentStartFailed = false;

	public boolean IsDestroying()
	{
		return m_IsDestroying.get();
	}

	/**
	 * Turns on report collection and tags reports with the device id; an IllegalStateException
	 * from Crashlytics is only logged.
	 */
	private void InitCrashlytics()
	{
		try
		{
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
			FirebaseCrashlytics.getInstance().setUserId(AndroidHelper.AndroidGetDeviceUIDImpl(this));
		}
		catch (IllegalStateException e)
		{
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Published first, because triggerRebirth, which may run a few lines below, reaches the
		// package manager through getActivity().
		m_CustomActivity = this;
		m_IsDestroying.set(false);

		Intent intent = getIntent();
		// A launch from a URL stores the full URI string in AndroidHelper.mOpenedByURL.
		if (intent != null && intent.getData() != null)
		{
			AndroidHelper.mOpenedByURL = intent.getData().toString();
		}

		// A second onCreate in the same process schedules a relaunch and calls System.exit, so the
		// rest of this method does not run in that case.
		if (ApplicationInitialized)
		{
			Log.v(TAG, "##### onCreate: restart application");
			CustomActivity.triggerRebirth(this);
		}
		else
		{
			Log.v(TAG, "##### onCreate: start application");
			ApplicationInitialized = true;
		}
		// Read before super.onCreate; it becomes the splash view's background, and no splash is
		// added when it is null.
		Drawable background = getWindow().getDecorView().getBackground();

		Log.v(TAG, "##### onCreate");
		super.onCreate(savedInstanceState);

		View rootView = findViewById(android.R.id.content);

		if (rootView != null)
		{
			// Records the cutout each time insets are dispatched and returns the insets unchanged,
			// so child views still receive them.
			ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) ->
			{
				DisplayCutoutCompat displayCutout = insets.getDisplayCutout();
				if (displayCutout != null)
				{
					m_DisplayCutout = displayCutout;
					if (MainApplication.BUILD_TYPE_TEST)
					{
						LogEx.LogI(TAG, "[SAFE_INSETS] left: " + (float) displayCutout.getSafeInsetLeft());
						LogEx.LogI(TAG, "[SAFE_INSETS] right: " + (float) displayCutout.getSafeInsetRight());
						LogEx.LogI(TAG, "[SAFE_INSETS] top: " + (float) displayCutout.getSafeInsetTop());
						LogEx.LogI(TAG, "[SAFE_INSETS] bottom: " + (float) displayCutout.getSafeInsetBottom());
						LogEx.LogI(TAG, "[SAFE_INSETS] bars: " + insets.getInsets(WindowInsetsCompat.Type.displayCutout()));
					}
				}
				return insets;
			});
		}
		else
		{
			AssertEx.that(false, "rootView == null");
		}

		Log.v(TAG, "##### onCreate 02 super.onCreate complete");

		InitCrashlytics();

		// mBrokenLibraries comes from SDLActivity; when it is set, the back handler, splash,
		// permission map and notification parsing are all skipped.
		if (!mBrokenLibraries)
		{
			OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();

			// Turns a back press into a native key-down and key-up pair instead of letting the
			// system finish the activity.
			OnBackPressedCallback callback = new OnBackPressedCallback(true)
			{
				@Override
				public void handleOnBackPressed()
				{
					onNativeKeyDown(KeyEvent.KEYCODE_BACK);
					onNativeKeyUp(KeyEvent.KEYCODE_BACK);
				}
			};
			// Registered with this activity as lifecycle owner, so the dispatcher drops the
			// callback when the activity is destroyed.
			dispatcher.addCallback(this, callback);

			hasFocus = true;

			if( background != null )
			{
				m_SplashView = CreateSplashView();
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				m_SplashView.setLayoutParams(params);
				m_SplashView.setBackground(background);

				// Added on top of the SDL layout; HideSplashScreen animates it out and then
				// removes it.
				mLayout.addView(m_SplashView);
			}

			permissionsId = new HashMap<>();
			permissionsId.put(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
			permissionsId.put(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permissionsId.put(MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
			permissionsId.put(MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
			// A notification that launches the app is read here; notifications tapped while the
			// app is running arrive through onNewIntent.
			setNotificationTransitionParams(getIntent());
			// A stored STARTED marker means the previous run was left while login was in progress;
			// it is reported once and then deleted.
			String facebookLoginStarted = AndroidHelper.UserDefaultsGetValue(AndroidHelper.FACEBOOK_LOGIN_STARTED_KEY_NAME);
			if(facebookLoginStarted.equals("STARTED"))
			{
				LogEx.LogFirebaseTech("Android_FacebookLoginReload");
				AndroidHelper.UserDefaultsDeleteKey(AndroidHelper.FACEBOOK_LOGIN_STARTED_KEY_NAME);
			}
		}
	}

	@Override
	protected void onRestart()
	{
		Log.v(TAG, "##### onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart()
	{
		Log.v(TAG, "##### onStart");
		super.onStart();

		m_CallbackManager.onStart();

		hasFocus = true;
	}

	@Override
	protected void onStop()
	{
		Log.v(TAG, "##### onStop");
		super.onStop();

		m_CallbackManager.onStop();

		hasFocus = false;
	}

	@Override
	protected void onDestroy()
	{
		m_IsDestroying.set(true);
		Log.v(TAG, "##### onDestroy");

		// DESTROY goes out before SDL tears down, and the manager's own onDestroy follows
		// afterwards.
		m_CallbackManager.onSuspendResume( SuspendResumeCallback.EventType.DESTROY );

		super.onDestroy();

		m_CallbackManager.onDestroy();

		hasFocus = false;
	}

	@Override
	protected void onPause()
	{
		Log.v(TAG, "##### onPause");

		// SUSPEND is sent before SDL pauses; onResume sends RESUME only after SDL has resumed, so
		// the order mirrors on the way back.
		m_CallbackManager.onSuspendResume( SuspendResumeCallback.EventType.SUSPEND );
		super.onPause();

		m_CallbackManager.onPause();

		hasFocus = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.v(TAG, "##### onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		// Orientation is forced back to sensor landscape after every configuration change.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	@Override
	protected void onResume()
	{
		Log.v(TAG, "##### onResume");
		super.onResume();

		m_CallbackManager.onResume();

		ActivityCallbackListener xsollaCallbackListener = m_XsollaCallbackListener;
		if (xsollaCallbackListener != null)
		{
			xsollaCallbackListener.onResume();
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		try
		{
			// A failure to apply the immersive flags is logged and resume continues.
			getWindow().getDecorView().setSystemUiVisibility(mainViewFlags);
		}
		catch (Exception e)
		{
			Log.v(TAG, "onWindowFocusChanged exception " + e.getLocalizedMessage());
		}

		m_CallbackManager.onSuspendResume( SuspendResumeCallback.EventType.RESUME );

		// Below Android 13 the notification channel is created on every resume; on 13 and later
		// this step is skipped.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
			NotificationPublisherHelper.CreateNotificationChannel(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Log.v(TAG, "##### onNewIntent");
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent; its extras then overwrite
		// the transition parameters.
		setIntent(intent);
		setNotificationTransitionParams(intent);
	}

	@Override
	public void onTrimMemory(int level)
	{
		Log.v(TAG, "##### onTrimMemory level: " + level);

		// Levels up to 15 are the running-process levels (moderate 5, low 10, critical 15) and log
		// RAM metrics; background levels such as 20 or 80 do not.
		if (level <= TRIM_MEMORY_RUNNING_CRITICAL)
		{
			LogEx.LogRamMetricsFirebaseTech();
		}

		super.onTrimMemory(level);
	}

	@Override
	public void onLowMemory()
	{
		Log.v(TAG, "##### onLowMemory");
		LogEx.LogRamMetricsFirebaseTech();
		super.onLowMemory();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.v(TAG, "##### onWindowFocusChanged hasFocus: " + hasFocus);

		if( hasFocus )
		{
			try
			{
				final View decorView = getWindow().getDecorView();

				decorView.setSystemUiVisibility(mainViewFlags);
				// Any visibility change, for example bars shown by a swipe, puts the immersive
				// flags back.
				decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
				{
					public void onSystemUiVisibilityChange(int visibility)
					{
						Log.v(TAG, "##### onSystemUiVisibilityChange");
						Log.v(TAG, "##### onSystemUiVisibilityChange set immersive mode sticky");
						decorView.setSystemUiVisibility( mainViewFlags );
					}
				});
			}
			catch (Exception e)
			{
				Log.v(TAG, "onWindowFocusChanged exception " + e.getLocalizedMessage());
			}
		}

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Each entry in grantResults causes one native call with the same requestCode, so a request
	 * for two permissions reports twice; an empty array reports nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		Log.d(TAG, "##### onRequestPermissionsResult requestCode = " + requestCode);
		
		if (grantResults.length > 0)
		{
			for(int i = 0; i < grantResults.length; i++)
			{
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
					nativePermissionGranted(requestCode);
				else
					nativePermissionDenied(requestCode);
			}
		}
	}

	public boolean isPermissionGranted(int pid)
	{
		// pid is a key of permissionsId, not a request code.
		if(ContextCompat.checkSelfPermission(this, permissionsId.get(pid)) == PackageManager.PERMISSION_GRANTED)
		{
			Log.d(TAG, "Permission " + permissionsId.get(pid) + " already granted");
			return true;
		}
		Log.d(TAG, "Permission " + permissionsId.get(pid) + " not granted yet");

		return false;
	}

	public void grantPermission(int pid, int requestCode, boolean force)
	{
		// Without force, the request goes out only on a matching manufacturer; otherwise nothing
		// is requested and no native callback follows.
		if( !force && !isNeededManufacturerForExternalStoragePermission() )
			return;

		Log.d(TAG, "GrantPermission " + permissionsId.get(pid) + " with pid " + requestCode);
		ActivityCompat.requestPermissions(this, new String[] { permissionsId.get(pid) }, requestCode);
	}

	public void checkNotificationPermission()
	{
		// POST_NOTIFICATIONS is a runtime permission only from Android 13, so older versions
		// return at once.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
			return;

		int notificationPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
		// Requests only when the permission is missing and the system would not show a rationale;
		// when a rationale is due, nothing is requested.
		if (notificationPermissionState != PackageManager.PERMISSION_GRANTED &&
				!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
		{
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, REQUEST_POST_NOTIFICATIONS_PERMISSION);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "##### onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		// Storing m_Data before the volatile write to m_IntentBlocking makes the result visible to
		// the polling thread once it leaves its loop.
		if (requestCode == INTENT_CODE)
		{
			switch (resultCode)
			{
				case RESULT_OK:
					// RESULT_OK with no data still gives a non-null Intent, so the caller tells
					// success from cancellation by null.
					m_Data = data != null ? data : new Intent();
					break;
				default:
					Log.v(TAG, "Intent cancelled");
					m_Data = null;
			}

			m_IntentBlocking = false;
		}
        else if( requestCode == RC_XSOLLA_SOCIAL_LOGIN_REQUEST_CODE || requestCode == RC_XSOLLA_PAYSTATION_REQUEST_CODE )
		{
			ActivityCallbackListener callbackListener = m_XsollaCallbackListener;
			if( callbackListener != null )
			{
				callbackListener.onActivityResult(requestCode, resultCode, data);
			}
		}
		else
		{
			// Any other request code goes to the callback manager.
			m_CallbackManager.onActivityResult(requestCode, resultCode, data);
		}
    }

	// Schedules a relaunch of the app shortly after and kills the current process.
	public static void triggerRebirth(Context context)
	{
		// The package manager comes from the static activity, so m_CustomActivity must already be
		// set, as onCreate does before calling this.
		Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT cancels an earlier pending relaunch with the same request code
		// before this one is created.
		PendingIntent relaunchIntent = PendingIntent.getActivity(context, INTENT_CODE, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The RTC alarm at now plus 100 ms fires about 0.1 s after System.exit has ended the
		// process.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, relaunchIntent);
		System.exit(0);
	}

	public static CustomActivity getActivity()
	{
		return m_CustomActivity;
	}

	public static String GetFileProvider()
	{
		// Null before the first onCreate; otherwise the package name plus the suffix, so
		// com.example.app gives com.example.app.fileprovider.
		if( m_CustomActivity != null )
		{
			return m_CustomActivity.getPackageName() + ".fileprovider";
		}

		return null;
	}

	/**
	 * onRequestPermissionsResult passes the request code to these native methods.
	 */
	public static native void nativePermissionGranted(int pid);
	public static native void nativePermissionDenied(int pid);

	private boolean isNeededManufacturerForExternalStoragePermission()
	{
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer == null)
			return false;

		if (manufacturer.isEmpty())
			return false;

		// Matches when a listed name contains the reported manufacturer string, case-sensitive:
		// "Xiaomi" matches, "xiaomi" does not.
		for (int i = 0; i < manufacturersForExternalStoragePermission.length; ++i)
		{
			if (manufacturersForExternalStoragePermission[i].contains(manufacturer))
				return true;
		}
		return false;
	}

	private void setNotificationTransitionParams(Intent intent)
	{
		Log.d(TAG, "##### setNotificationTransitionParams");
		// An intent without extras leaves the current transition parameters as they are.
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			if( MainApplication.BUILD_TYPE_TEST )
			{
				for (String key : extras.keySet())
				{
					Log.d(TAG, "##### setNotificationTransitionParams extras: " + key + " : " + (extras.get(key) != null ? extras.get(key) : "NULL"));
				}
			}

			// Push-message extras win; the local-notification keys are read only when there is no
			// message id, and any missing key is passed on as null.
			boolean setFirebaseTransition = setFirebaseNotificationTransitionParams(extras);
			if (!setFirebaseTransition)
			{
				String transitionType = extras.getString("NotificationTransitionType");
				String transitionParam = extras.getString("NotificationTransitionParam");
				String localNotificationId = extras.getString("NotificationID");
				String notificationType = extras.getString("NotificationType");
				AndroidHelper.SetTransitionParams(transitionType, transitionParam, localNotificationId, notificationType);
			}
		}
	}
	
	private boolean setFirebaseNotificationTransitionParams(Bundle extras)
	{
		String messageId = extras.getString(FCM_MESSAGE_ID_KEY);
		if (messageId != null && !messageId.isEmpty())
		{
			// An absent or empty push_type falls back to "firebase"; it goes into the argument
			// where local notifications pass their NotificationID.
			String push_type = extras.getString(FCM_PUSH_TYPE_KEY, "");
			if (push_type.isEmpty())
				push_type = FCM_DEFAULT_PUSH_TYPE;

			Log.d(TAG, "##### setNotificationTransitionParams firebase notification: " + messageId + " push type: " + push_type);
			
			String transitionType = extras.getString(FCM_TRANSITION_TYPE_KEY);
			String transitionParam = extras.getString(FCM_TRANSITION_PARAM_KEY);
			AndroidHelper.SetTransitionParams(transitionType, transitionParam, push_type, FCM_NOTIFICATION_TYPE);
			return true;
		}
		else return false;
	}
	public ActivityCallbackManager getCallbackManager()
	{
		return m_CallbackManager;
	}

	public void setXsollaActivityCallbackListener( ActivityCallbackListener callbackListener )
	{
		m_XsollaCallbackListener = callbackListener;
	}

	public ViewGroup GetLayout()
	{
		return mLayout;
	}

	public DisplayCutoutCompat GetDisplayCutouts()
	{
		return m_DisplayCutout;
	}

	/**
	 * Subclasses may override this to supply another splash view; onCreate sizes it to fill the
	 * layout and gives it the window background.
	 */
	protected View CreateSplashView()
	{
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.awem_splash_logo);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return imageView;
	}

	public void HideSplashScreen()
	{
		// The splash fades to transparent while sliding up by the layout's full height, both over
		// 350 ms; fillAfter keeps that end state until the view is removed.
		int duration = 350;

		if( m_SplashView != null )
		{
			AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			fadeOutAnimation.setDuration(duration);
			fadeOutAnimation.setFillAfter( true );
			TranslateAnimation slideUpAnimation = new TranslateAnimation(0, 0, 0, -mLayout.getHeight());
			slideUpAnimation.setDuration(duration);
			slideUpAnimation.setFillAfter( true );

			AnimationSet animationSet = new AnimationSet( false );
			animationSet.addAnimation( fadeOutAnimation );
			animationSet.addAnimation( slideUpAnimation );
			animationSet.setDuration(duration);

			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// When the animation ends the view is removed and the field cleared, so a
					// later call does nothing.
					m_SplashView.setVisibility(View.GONE);
					mLayout.removeView(m_SplashView);
					m_SplashView = null;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
			});

			m_SplashView.startAnimation( animationSet );
		}
	}

	public void ShowDebugToastMessage(final String message)
	{
		Log.w(TAG, message);

		// In test builds the toast is posted to the UI thread, so any thread may call this; the
		// warning log is written in every build.
		if( MainApplication.BUILD_TYPE_TEST )
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(CustomActivity.getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// Starts the intent on the UI thread and blocks the caller until onActivityResult delivers the result.
	public Intent ExecuteIntent(final Intent intent)
	{
		if (intent == null)
		{
			return null; // never started, so no result would end the wait
		}

		// Reset before the launch is posted, so a stale result or failure flag from an earlier
		// call cannot end this wait.
		m_Data = null;
		m_IntentBlocking = true;
		m_ExecuteIntentStartFailed = false;

		runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Goes through a helper that logs and then calls startActivityForResult with
					// INTENT_CODE; any exception marks the start as failed so the loop below exits
					// and returns null.
					safedk_CustomActivity_startActivityForResult_deadfd6b013d1e7153941a65b4a6b493(CustomActivity.this, intent, INTENT_CODE);
				}
				catch (ActivityNotFoundException e)
				{
					m_ExecuteIntentStartFailed = true;
					Log.v(TAG, "Could not start activity: " + e.getMessage());
				}
				catch (Exception e)
				{
					m_ExecuteIntentStartFailed = true;
					Log.v(TAG, "Could not start activity: " + e.getMessage());
				}
			}
		});

		// Polls every 20 ms and ignores interrupts; the caller must not be the UI thread, which
		// has to run the launch and deliver onActivityResult.
		while (m_IntentBlocking && !m_ExecuteIntentStartFailed)
		{
			Log.v(TAG, "waiting for intent to finish");

			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
			}
		}
		Log.v(TAG, "intent done");

		return m_Data;
	}

	/**
	 * Logs the call and skips a null intent before forwarding to startActivityForResult.
	 */
	static void safedk_CustomActivity_startActivityForResult_deadfd6b013d1e7153941a65b4a6b493(CustomActivity activity, Intent intent, int requestCode)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brivolor/packages/helpers/CustomActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if(intent==null)
		{
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
