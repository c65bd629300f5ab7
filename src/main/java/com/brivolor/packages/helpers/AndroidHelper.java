/*
 * Collects device, locale, storage, network, memory, clipboard, email, notification and preference
 * operations on the platform behind a single helper object. Most methods reach the running
 * activity through CustomActivity.getActivity() or getContext() and fail soft by returning "", 0,
 * -1, false or null. Several pieces of static state are shared across calls: the last constructed
 * instance, the notification transition fields, the opened URL, and one lazily created SNTP
 * client. A few calls depend on order: the constructor must run before AndroidGetCountryStatic
 * returns anything, a network time request must create the SNTP client before a time can be read,
 * and the test-build memory manager must exist before usage figures are returned.
 */
package com.brivolor.packages.helpers;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.DisplayCutoutCompat;

import com.brivolor.cradleofempires.andr.MainApplication;
import com.brivolor.cradleofempires.andr.R;
import com.brivolor.packages.PlatformCode;
import com.brivolor.packages.crash_handler.CrashHandler;
import com.brivolor.packages.helpers.notifications.NotificationHandler;
import com.brivolor.packages.helpers.notifications.NotificationInfoStorage;
import com.brivolor.packages.mediaplayer.PlayerActivity;
import com.brivolor.packages.onesignal.AndroidOneSignal;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.libsdl.app.SDLActivity;

@SuppressWarnings("ALL")
public class AndroidHelper
{
	private static final String TAG = "AndroidHelper";
	/**
	 * Set by the constructor, so the most recently constructed helper is the one that
	 * AndroidGetCountryStatic delegates to.
	 */
	private static AndroidHelper INSTANCE = null;
	
	/**
	 * Holds 1,048,576, the divisor for every megabyte figure; dividing truncates, so 1,572,864
	 * bytes becomes 1 MB.
	 */
	private final long BYTES_IN_MEGABYTE = 1024 * 1024;
	
	/**
	 * Forwards straight to PlatformCode and keeps no state of its own.
	 */
	public void AndroidOnJniPackagesInit() {
		PlatformCode.onJniPackagesInit();
	}
	
	/**
	 * Storage for extracted intent data
	 */
	private static String mLocalNotificationID   = "";
	/**
	 * These notification fields are never null, because SetTransitionParams stores "" in place of
	 * any null argument.
	 */
	private static String mLocalNotificationType = "";

	private static String mNotificationTransitionParam = "";
	private static String mNotificationTransitionType  = "";
	
	public static final String FACEBOOK_LOGIN_STARTED_KEY_NAME = "FACEBOOK_LOGIN_STARTED";
	
	/**
	 * Being public and static, this field can be assigned by any class; GetOpenUrl reads it and
	 * ClearOpenUrl resets it to "".
	 */
	public static String mOpenedByURL  = "";

	/**
	 * Uses the default locale's country first; if that country is empty, takes the first locale
	 * from the activity's configuration, and any exception on the way yields "".
	 */
	public String AndroidGetCountryLocale() {
		try {
			final String country = Locale.getDefault().getCountry();
			if (country == null || country.isEmpty()) {
				Resources res = CustomActivity.getActivity().getResources();
				final Configuration config = res.getConfiguration();
				final LocaleList list = config.getLocales();
				return list.get(0).getCountry();
			} else {
				return country;
			}
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Returns the zone ID string of the default time zone, or "" if reading it throws.
	 */
	public String AndroidGetCountryTimeZone() {
		try {
			return TimeZone.getDefault().getID();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Prefers the SIM's country; a value counts only when it is exactly two letters, and it is
	 * upper-cased, so "de" becomes "DE".
	 */
	public String AndroidGetCountryOperator() {
		String countryISO = "";
		try {
			TelephonyManager teleMgr = (TelephonyManager) CustomActivity.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			if (teleMgr != null) {
				String sim_iso = teleMgr.getSimCountryIso();
				if (sim_iso != null && sim_iso.length() == 2)
					return sim_iso.toUpperCase();

				// The network country is skipped on CDMA phones, so on those devices only the SIM
				// value can produce a result.
				if (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
					String net_iso = teleMgr.getNetworkCountryIso();
					if (net_iso!= null && net_iso.length() == 2)
						countryISO = net_iso.toUpperCase();
				}
			}
		}  catch (Exception e) {
			// no-op
		}
		return countryISO;
	}

	/**
	 * The operator lookup returns "" on failure, which fails the length check and makes the locale
	 * country the fallback.
	 */
	public String AndroidGetCountry(){
		final String countryISO = AndroidGetCountryOperator();
		if (countryISO == null || countryISO.length() != 2)
			return AndroidGetCountryLocale();
		else
			return countryISO;
	}

	/**
	 * Returns null until an AndroidHelper has been constructed.
	 */
	public static String AndroidGetCountryStatic() {
		if(INSTANCE!=null)
			return INSTANCE.AndroidGetCountry();
		return null;
	}
	
	/**
	 * Gives the three-letter ISO country code, for example "DEU"; when the locale has no such
	 * code, a MissingResourceException is thrown and the method returns "".
	 */
	public String AndroidGetDisplayCountry() {
		try {
			String countryCode = Locale.getDefault().getISO3Country();
			if (countryCode == null || countryCode.isEmpty()) {
				return "";
			} else {
				return countryCode;
			}
		} catch (MissingResourceException ex) {
			return "";
		}
	}

	/**
	 * Any failure to reach the default Firebase app or its options, such as the app not being
	 * initialised, yields "".
	 */
	public String AndroidGetFirebaseAppId() {
		try {
			FirebaseApp firebaseApp = FirebaseApp.getInstance();
			FirebaseOptions firebaseOptions = firebaseApp.getOptions();
			return firebaseOptions.getApplicationId();
		} catch (Exception ex){
			return "";
		}
	}

	/**
	 * Converts each side of the display to inches as pixels divided by dpi, then takes the
	 * hypotenuse; for example 1080 px at 400 dpi gives 2.7 and 2340 px at 400 dpi gives 5.85, so
	 * the result is sqrt(7.29 + 34.2225) ≈ 6.44.
	 */
	public float AndroidGetDeviceDiagonal() {
		float diagonalInches = 0.0f;
		// Only levels above Q read the metrics of the activity's window display; lower levels use
		// the application resources' metrics with the same formula.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			DisplayMetrics dm = new DisplayMetrics();
			CustomActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			diagonalInches = (float) Math.sqrt(
					Math.pow(dm.widthPixels / dm.xdpi, 2) +
							Math.pow(dm.heightPixels / dm.ydpi, 2));
		}
		else {
			DisplayMetrics dm = SDLActivity.getContext().getApplicationContext().getResources().getDisplayMetrics();
			float widthInches = dm.widthPixels / dm.xdpi;
			float heightInches = dm.heightPixels / dm.ydpi;
			diagonalInches = (float) Math.sqrt(widthInches * widthInches + heightInches * heightInches);
		}
		return diagonalInches;
	}

	/**
	 * Returns the density bucket value from the application resources, not the exact xdpi or ydpi.
	 */
	public int AndroidGetDeviceDpi(){
		DisplayMetrics displayMetrics = SDLActivity.getContext().getApplicationContext().getResources().getDisplayMetrics();
		return displayMetrics.densityDpi;
	}

	/**
	 * Logs both the configuration locale and the default locale, but returns only the default
	 * locale's string form, such as "en_US".
	 */
	public String AndroidGetLocale(){
		String configLocale = CustomActivity.getActivity().getResources().getConfiguration().locale.toString();
		String defaultLocale = Locale.getDefault().toString();
		Log.i(TAG, "AndroidGetLocale locale1:" + configLocale + " locale2: " + defaultLocale);
		return defaultLocale;
	}

	/**
	 * This flag belongs to each instance, so the directories are created once per helper object.
	 */
	boolean b_ExternalDataPathInited = false;
	public String AndroidGetExternalDataPath(){
		// The returned path is built from the external storage root and the package name, whether
		// or not the directories were created.
		String folder_path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + SDLActivity.getContext().getPackageName() + "/";

		if(!b_ExternalDataPathInited){
			b_ExternalDataPathInited = true;
			// invoke this methods to create folders if they dont exist
			File filesDir = CustomActivity.getActivity().getExternalFilesDir(null);
			File cacheDir = CustomActivity.getActivity().getExternalCacheDir();
			filesDir.mkdirs();
			cacheDir.mkdirs();
		}
		return folder_path;
	}

	/**
	 * Returns milliseconds since boot, deep sleep included, so the value keeps rising even when
	 * the wall clock is changed.
	 */
	public long AndroidGetElapseRealTimeMs() {
		return SystemClock.elapsedRealtime();
	}

	void AndroidHideSplashScreen() {
		// The splash screen is a UI element, so hiding it is posted to the UI thread and may run
		// after this method returns.
		CustomActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomActivity.getActivity().HideSplashScreen();
			}
		});
	}

	public String AndroidGetDeviceModel(){
		return Build.MODEL;
	}
	
	/**
	 * Gives the music stream volume as a whole percentage of its maximum; for example volume 7 of
	 * 15 gives 7 × 6.667 ≈ 46.67, truncated to 46, and without an activity or audio service the
	 * result is 0.
	 */
	public int AndroidGetDeviceMediaVolume() {
		float fvolpercent = 0.0f;
		Context m_context = CustomActivity.getActivity();
		if(m_context!=null){
			AudioManager manager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
			if(manager!=null) {
				int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int volume_max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				fvolpercent = volume * (100.0f / volume_max);
			}
		}
		return (int)fvolpercent;
	}
	
	/**
	 * Posted to the UI thread, so the clipboard is set asynchronously and any exception there is
	 * only logged.
	 */
	void AndroidPutToClipboard(final String text){
		CustomActivity.getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		        try {
		        	ClipboardManager clipboard = (ClipboardManager) CustomActivity.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		        	if(clipboard!=null){
		        		clipboard.setText(text);
		        	}
		        } catch(Exception e) {
		        	Log.d(TAG, "AndroidPutToClipboard exception" +e.toString());
		        }
		    }
		});
	}

	/**
	 * Copies the source image into a public pictures album folder, deletes the source file, then
	 * broadcasts a media scan for the new location; any exception returns false.
	 */
	public boolean AndroidSaveImgToAlbum(String srcImgPath, String imgName) {
		try {
			Context context = CustomActivity.getActivity();

			Uri path;
			OutputStream outputstream;
			// From Q on, the image is inserted through MediaStore with a relative path under
			// Pictures, and the output stream comes from the returned content URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContentResolver resolver = context.getContentResolver();
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, imgName);
				values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
						+ "/Cradle of Empires");
				Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				outputstream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
				path = imageUri;
			} else {
				// Below Q, the method writes straight into the public Pictures directory and
				// returns false if the album folder cannot be created.
				File directoryPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cradle of Empires");
				if (!directoryPath.exists() && !directoryPath.mkdirs()) {
					Log.e(TAG, "Pictures directory not created");
					return false;
				}
				File newFile = new File(directoryPath.getPath(), imgName);
				outputstream = new FileOutputStream(newFile);
				path = Uri.fromFile(newFile);
			}
			File srcFile = new File(srcImgPath);
			InputStream in = null;
			try {
				in = new FileInputStream(srcFile);
				int length;
				byte[] buf = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1; the finally block closes both
				// streams even when the copy throws.
				while ((length = in.read(buf)) > 0) {
					outputstream.write(buf, 0, length);
				}
			} finally {
				if (in != null)
					in.close();
				outputstream.close();
			}

			//noinspection ResultOfMethodCallIgnored
			srcFile.delete();

			// The scan broadcast uses the content URI on Q and later, and a file URI before Q.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(path);
			context.sendBroadcast(intent);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Opens the URL with ACTION_VIEW in a new task, clearing the top; no handler or any other
	 * exception gives false.
	 */
	boolean AndroidOpenUrl(String url){
		try{
			Uri uri=Uri.parse(url);
			Intent intent=new Intent();
			intent.setData(uri);
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// This wrapper logs the call, ignores a null intent and otherwise starts the activity.
			safedk_CustomActivity_startActivity_4e74a70bdf96b6620035442c80415948(CustomActivity.getActivity(), intent);
			return true;
		} catch(ActivityNotFoundException e) {
			Log.e(TAG, "AndroidOpenUrl(" + url + ")" + ":" + e.toString());
			return false;
		} catch(Exception e) {
			Log.e(TAG, "AndroidOpenUrl(" + url + ")" + ":" + e.toString());
			return false;
		}
	}

	/**
	 * Opens the URL inside the named app when that app is installed, enabled and at or above the
	 * version code checked below; otherwise it falls back to a plain view intent.
	 */
	void AndroidOpenFacebookURL(String url) {
		CustomActivity context = CustomActivity.getActivity();
		if(context != null) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
				if (pInfo != null) {
					ApplicationInfo facebookInfo =
							context.getPackageManager().getApplicationInfo("com.facebook.katana",
									0);
					if (facebookInfo != null && facebookInfo.enabled && pInfo.versionCode >= 3002850) {
						// The target URL is appended unencoded as the href parameter of the app's
						// own URI scheme.
						Uri facebookAppUri = Uri.parse("fb://facewebmodal/f?href=" + url);
						safedk_CustomActivity_startActivity_4e74a70bdf96b6620035442c80415948(
								context,
								new Intent(Intent.ACTION_VIEW, facebookAppUri)
						);
						return;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		// Reached when the app is missing, disabled, too old, or when the package lookup throws
		// NameNotFoundException.
		safedk_CustomActivity_startActivity_4e74a70bdf96b6620035442c80415948(
				context,
				new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(url)
				)
		);
	}

	/*
	Obtain GoogleAdvertising ID by google AdID (if google AdID unavaliable -  AndroidHelperGetAID returns empty string)
	 */
	public String AndroidHelperGetAID(){
		// The lookup call blocks; any exception from it or from getId yields "", as does a null
		// ID.
		CustomActivity context = CustomActivity.getActivity();
		AdvertisingIdClient.Info adInfo;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			Log.e(TAG, "AndroidHelperGetAID exception " + e.toString());
			return "";
		}
		if(adInfo != null){
			String AID = null;
			try{
				AID = adInfo.getId();
			}catch (Exception e) {
				Log.e(TAG, "AndroidHelperGetAID exception " + e.toString());
				return "";
			}
			if(AID != null)
				return AID;
		}
		return "";
	}

	public void AndroidExit()
	{
		Log.i(TAG, "AndroidExit() is called");
		// Terminates the process immediately with status 0.
		System.exit(0);
	}
	
	/**
	 * Logs an analytics event and then restarts the app through CustomActivity.triggerRebirth.
	 */
	public void AndroidRestart() 
	{
		HashMap<String, String> event_params = new HashMap<>();
		// The stored flag is read before it is written below, so the first restart ever reports
		// "first_start" and every later one reports "not_first_start".
		if(Objects.equals(UserDefaultsGetValue("ANDROID_APP_STARTED"), "STARTED")){
			event_params.put("message", "not_first_start");
		} else {
			event_params.put("message", "first_start");
		}
		// The "error" parameter holds the app runtime in whole seconds, for example 125,400 ms
		// becomes "125".
		event_params.put("error", Long.toString(AppRuntime.getAppRuntimeMillis() / 1000));
		LogEx.LogFirebaseTechParams("Opengl_Error", event_params);

		UserDefaultsSetValue("ANDROID_APP_STARTED", "STARTED");
		CustomActivity.triggerRebirth(CustomActivity.getActivity());
	}
	
	/**
	 * Returns true only if the marker file exists under the package's external files folder, built
	 * from a fixed path.
	 */
	public boolean AndroidIsGPInstall() {   
		String filePath = Environment.getExternalStorageDirectory() +  "/Android/data/com.brivolor.cradleofempires.andr/files/";
		String fileName = "gpmarker.xml";
		File file = new File(filePath, fileName);
		if(file.exists()){
			return true;
		}
		return false;
	}

	/**
	 * Free space in MB on the external storage root; for example 1,000,000 available blocks × 4096
	 * bytes gives 4,096,000,000 bytes, or 3906 MB.
	 */
	public long AndroidGetFreeMBInProjectFolder(){
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				long memoryAvail;

				StatFs externalStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
				long blockSize    = externalStatFs.getBlockSizeLong();
				long availBlocks  = externalStatFs.getAvailableBlocksLong();

				memoryAvail = availBlocks * blockSize;
				return memoryAvail / BYTES_IN_MEGABYTE;
			}
			// Negative values are status codes: -1 means storage is not mounted, -2 means StatFs
			// threw IllegalArgumentException, and -3 means any other failure.
			return -1;
		} catch(IllegalArgumentException e){
			Log.d(TAG, "Error in AndroidGetFreeMBInProjectFolder " + e.getMessage());
			return -2;
		} catch (Exception e) {
			Log.d(TAG, "Error in AndroidGetFreeMBInProjectFolder " + e.getMessage());
			return -3;
		}
	}

	// sntp client
	/* async sntp request option */
	public class SntpClient extends AsyncTask<Void, Void, Void>{
		/**
		 * Runs off the UI thread, lazily creates the shared client and performs a blocking request
		 * on it.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			if(clientSNTPsync == null)
				clientSNTPsync = new SntpClientSync();

			clientSNTPsync.RequestInternetTime();
			return null;
		}
	}

	/**
	 * One client is shared by the async request, the synchronous request and the getters; it stays
	 * null until a request is made.
	 */
	private static SntpClientSync clientSNTPsync;
	/**
	 * Returns at once; the result appears later, once the background task has stored a nonzero NTP
	 * time.
	 */
	public void AndroidRequestNetworkTime() {
		/* async request sntp */
		new SntpClient().execute();
	}

	/** Get time from inet, sec */
	public long AndroidGetNetworkTimeSec() {
		// Returns 0 until a request has created the client and a time has been received.
		if(clientSNTPsync == null) {
			Log.d(TAG, "try s3eRequestNetworkTime first");
			return 0;
		}

		if(clientSNTPsync.getNtpTime() != 0) {
			// Advances the stored NTP time by the boot-clock time elapsed since it was taken; for
			// example NTP 5,000,000 ms taken at 2,000 ms, read at 3,500 ms, gives 5,001,500 ms,
			// which is 5,001 s.
			Long ntp_time = clientSNTPsync.getNtpTime() + SystemClock.elapsedRealtime() - clientSNTPsync.getNtpTimeReference();

			// seconds that don't fit into a signed 32-bit value are rejected
			Long resval = (ntp_time / 1000L);

			// Anything above 2,147,483,647 seconds returns 0.
			if(resval > Integer.MAX_VALUE){
				Log.d(TAG, "Java data too long. Return 0.");
				return 0;
			}
			return resval;
		}
		return 0;
	}

	//for local time timezone
	int AndroidGetTimeZone(){
		//local zone
		int timeZone_milliSec_GMT = TimeZone.getDefault().getRawOffset();
		// Uses the raw offset, so daylight saving is ignored, and truncates to whole hours; for
		// example +5:30 is 19,800,000 ms, which becomes 5.
		return (int) TimeUnit.HOURS.convert(timeZone_milliSec_GMT, TimeUnit.MILLISECONDS);
	}


	/***************************************** User defaults **************************************/
	String AndroidUserDefaultsGetValue(String key)
	{
		// The three instance methods here delegate to the static versions, which all use the
		// "Defaults" preferences file of the activity.
		return UserDefaultsGetValue( key);
	}

	boolean AndroidUserDefaultsSetValue(String key, String value)
	{
		return UserDefaultsSetValue(key, value);
	}

	boolean AndroidUserDefaultsDeleteKey(String key)
	{
		return UserDefaultsDeleteKey(key);
	}

	// static version of AndroidUserDefaultsGetValue
	public static String UserDefaultsGetValue( String key){
		// An empty key returns "" without opening the preferences; a missing key also returns "".
		if(key.isEmpty())
			return "";

		SharedPreferences settings = CustomActivity.getActivity().getSharedPreferences("Defaults", Context.MODE_PRIVATE);
		if (settings == null)
			return "";
		return settings.getString(key, "");
	}

	// true if a non-empty value is stored for the key
	public static boolean UserDefaultsHasValue(String key){
		// A key that stores "" counts the same as a key that is absent.
		return !UserDefaultsGetValue(key).isEmpty();
	}

	// static version of AndroidUserDefaultsSetValue
	public static boolean UserDefaultsSetValue(String key, String value){
		SharedPreferences.Editor editor = CustomActivity.getActivity().getSharedPreferences("Defaults", Context.MODE_PRIVATE).edit();
		if (editor != null) {
			editor.putString(key, value);
			// Uses commit, which writes synchronously, so the value is on disk before true is
			// returned.
			editor.commit();
			return true;
		}
		else{
			Log.e(TAG, "AndroidUserDefaultsSetValue editor is null");
			return false;
		}
	}

	// static version of AndroidUserDefaultsDeleteKey
	public static boolean UserDefaultsDeleteKey(String key)
	{
		SharedPreferences.Editor editor = CustomActivity.getActivity().getSharedPreferences("Defaults", Context.MODE_PRIVATE).edit();
		if (editor != null){
			// Removing a key that is absent still returns true.
			editor.remove(key);
			editor.commit();
			return true;
		}
		else{
			Log.e(TAG, "AndroidUserDefaultsDeleteKey editor is null");
			return false;
		}
	}

	/**
	 * Each construction replaces the static instance and initialises AppRuntime, whose runtime
	 * AndroidRestart reports.
	 */
	public AndroidHelper(){
		INSTANCE = this;
		AppRuntime.init();
	}

	/**
	 * Returns false until a network time request has created the client.
	 */
	public boolean AndroidRequestNetworkTimeSyncLastResult() {
		if(clientSNTPsync == null) return false;
		else return clientSNTPsync.RequestInternetTimeSyncLastResult();
	}

	/**
	 * Blocks the calling thread for the request, unlike AndroidRequestNetworkTime.
	 */
	public void AndroidRequestNetworkTimeSync() {
		if(clientSNTPsync == null) clientSNTPsync = new SntpClientSync();

		clientSNTPsync.RequestInternetTime();
	}

	/**
	 * Device unique ID request
	 */
	public String AndroidGetDeviceUID(){
		return AndroidGetDeviceUIDStatic(CustomActivity.getActivity());
	}

	public static String AndroidGetDeviceUIDStatic(Context context){
		return AndroidGetDeviceUIDImpl(context);
	}

	/**
	 * Returns the raw secure-settings ANDROID_ID, without the fallbacks of the UID method.
	 */
	public static String AndroidAndroidHelperGetAndroidIDStatic(Context context){
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String AndroidAndroidHelperGetAndroidID(){
		return AndroidAndroidHelperGetAndroidIDStatic(CustomActivity.getActivity());
	}

	/**
	 * Returns null when the ID is null or empty, or when a SecurityException is thrown; other
	 * exceptions are not caught here.
	 */
	private static String GetTelephonyId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			if (deviceId != null && !deviceId.isEmpty())
				return deviceId;
		} catch (SecurityException se) {
			Log.i(TAG, "GetDeviceId() caught exception, keep going: " + se.toString());
		}

		return null;
	}

	/**
	 * Tries, in order, ANDROID_ID, then Build.SERIAL, then the telephony device ID, and returns
	 * the first one found, or "" if none is available.
	 */
	public static String AndroidGetDeviceUIDImpl(Context context) {
		// ANDROID_ID value shared by many devices, so it is not unique
		final String MOTOROLA_XOOM_ANDROID_ID = "9774d56d682e549c";

		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// An ANDROID_ID equal to the constant above is skipped, and the method falls through
			// to the serial number.
			if (androidId != null && !MOTOROLA_XOOM_ANDROID_ID.equals(androidId))
				return androidId;
		} catch (Exception e) {
			Log.i(TAG, "Settings.Secure.ANDROID_ID");
		}

		try {
			String serialNumber = android.os.Build.SERIAL;
			// Any non-null serial number is returned, even one that does not identify the device.
			if ( serialNumber != null)
				return serialNumber ;
		} catch (Exception e) {
			Log.i(TAG, "Failed to get android.os.Build.SERIAL");
		}

		String telephoneUDID = GetTelephonyId(context);
		if (telephoneUDID != null && !telephoneUDID.isEmpty())
			return telephoneUDID;
		return "";
	}

	/**
	 * Packs the given files into a zip archive
	 */
	private static boolean zipFiles(String filesToCompress[], String zipFile) {
		// An empty list returns false at once, with no archive created.
		if(filesToCompress.length==0) {
			return false;
		}

		// Creating the parent folders is best effort; if it fails, opening the output stream below
		// throws and gives false.
		boolean result = false;
		try{
			(new File(zipFile)).getParentFile().mkdirs();
		} catch(Exception ex){
			Log.e(TAG, ex.getMessage());
		}

		try (FileOutputStream dest = new FileOutputStream(zipFile);
			 ZipOutputStream out = new ZipOutputStream(dest)) {
			for (int i = 0; i < filesToCompress.length; i++) {
				byte data[] = new byte[1024];
				File file = new File(filesToCompress[i]);
				try (FileInputStream fi = new FileInputStream(file)) {
					// Entries are named by file name only, so two inputs sharing a name make
					// ZipOutputStream throw a duplicate-entry ZipException, and the archive is
					// deleted.
					out.putNextEntry(new ZipEntry(file.getName()));
					int count;
					while ((count = fi.read(data)) > 0) {
						out.write(data, 0, count);
					}
					out.closeEntry();
				}
			}
			out.close();
			result = true;
		} catch (IOException ex) {
			Log.e(TAG, ex.getMessage());
			// the broken archive is not kept
			new File(zipFile).delete();
		}
		// Returns true only after every file has been written and the archive closed.
		return result;
	}

	private Uri makeURI(File file)
	{
		Context context= CustomActivity.getActivity();
		// The file must lie under a path set up for the "<package>.fileprovider" authority,
		// otherwise FileProvider throws IllegalArgumentException.
		return FileProvider.getUriForFile	(CustomActivity.getActivity(), context.getPackageName() + ".fileprovider", file);
	}

	/**
	 * Builds a multi-attachment email through a chooser; any exception, such as a FileProvider
	 * path error, is logged and gives false.
	 */
	public boolean AndroidSendMail(final String subject,
								   final String recipient,
								   final String message_text,
								   final boolean is_text_html,
								   final String[] file_attachments_global,
								   int nNumGlobal,
								   final String[] files_to_zip,
								   final int nNumZip) {
		try{
			Context context= CustomActivity.getActivity();

			String zipPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/" + "files/user_attachment.zip";
			// The files are zipped into one archive in the app's external files folder, and any
			// previous archive at that path is overwritten.
			boolean is_zipped = zipFiles(files_to_zip, zipPath);

			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.setType("message/rfc822");

			if(is_text_html)
				emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message_text));
			else
				emailIntent.putExtra(Intent.EXTRA_TEXT, message_text);

			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
			ArrayList<Uri> uris = new ArrayList<Uri>();

			// If zipping worked, only the archive is attached; otherwise each file is attached on
			// its own, none when the list is empty.
			if(is_zipped)
				uris.add(makeURI(new File(zipPath)));
			else
				for(int i=0; i<files_to_zip.length; ++i)
					uris.add(makeURI(new File(files_to_zip[i])));
			// Global attachments are always added one by one and are never zipped.
			for(int i=0; i<file_attachments_global.length; ++i)
				uris.add(makeURI(new File(file_attachments_global[i])));

			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			safedk_CustomActivity_startActivity_4e74a70bdf96b6620035442c80415948(CustomActivity.getActivity(), Intent.createChooser(emailIntent, "Send mail..."));
			return true;
		} catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
		return false;
	}

	/**
	 * Returns 1 on success and 0 on failure; the app's external files directory must be available
	 * even though both paths are arbitrary.
	 */
	int AndroidCopyFile(String pathFrom, String pathTo){
		Context m_context = CustomActivity.getActivity();
		File externalFilesDir = m_context.getExternalFilesDir(null);
		if(externalFilesDir != null){
			try {
				File srcFile = new File(pathFrom);
				File dstFile = new File(pathTo);
				File dir = dstFile.getParentFile();
				// Creates missing parent folders of the destination and returns 0 if that fails.
				if ((!dir.exists()) && (!dir.mkdirs())) {
					Log.d(TAG, "Couldn't create dir: " + dir);
					return 0;
				}
				try (FileInputStream fis = new FileInputStream(srcFile);
					 FileOutputStream fos = new FileOutputStream(dstFile)) {
					FileChannel src = fis.getChannel();
					FileChannel dst = fos.getChannel();
					// Copies through file channels starting at offset 0 for the source's size at
					// that moment.
					src.transferTo(0, src.size(), dst);
				}
				return 1;
			} catch (IOException e) {
				Log.d(TAG, "Error in s3eAndroidCopyFile " + e.getMessage());
			}
		}
		return 0;
	}

	// permissions
	void AndroidGrantPermission(int request_code, int result_code, boolean is_last_in_batch){
		// Both permission methods forward to the activity, which keeps the permission state.
		CustomActivity.getActivity().grantPermission(request_code, result_code, is_last_in_batch);
	}

	boolean AndroidIsPermissionGranted(int code){
		return CustomActivity.getActivity().isPermissionGranted(code);
	}

	/**
	 * A package counts only when it is installed and enabled; NameNotFoundException gives false.
	 */
	public boolean AndroidIsApplicationPackageInstalled(String packagename) {
		PackageManager pm = CustomActivity.getActivity().getPackageManager();
		boolean isInstalled;
		try {
			pm.getPackageInfo(packagename, 0);
			isInstalled =  pm.getApplicationInfo(packagename, 0).enabled;
		} catch (PackageManager.NameNotFoundException ex) {
			isInstalled = false;
		}
		return isInstalled;
	}

	public void AndroidCheckGdprConsent()
	{
		ConsentManager.checkConsent(CustomActivity.getActivity());
	}

	/**
	 * Returns the battery percentage 0–100 from BatteryManager, or -1 when there is no activity.
	 */
	public int AndroidGetBatteryChargeLevel()
	{
		int charge_level = -1;

		final Context m_context = CustomActivity.getActivity();
		if (m_context != null){
			BatteryManager mBatteryManager = (BatteryManager) m_context.getSystemService(Context.BATTERY_SERVICE);
			charge_level = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		}

		return charge_level;
	}

	/********************************* pushes section ***************************************/
	public void AndroidScheduleNotification(
			byte[] message,
			long delay,
			String pushType,
			String pushID,
			String transitionTypeStr,
			String transitionParam,
			String SmallBack,
			String BigBack,
			String bigPicture,
			String smallTitleColor,
			String smallTextColor,
			String bigTextColor,
			String resFolder
	)
	{
		// Passes the app name as the title, together with fixed channel and icon resource names,
		// to NotificationHandler.
		final Context m_context = CustomActivity.getContext();
		final String app_name = m_context.getString(R.string.app_name);
		NotificationHandler.ScheduleNotification(
				app_name,
				message,
				delay,
				"notification",
				"icon_notification",
				pushType,
				pushID,
				transitionTypeStr,
				transitionParam,
				SmallBack,
				BigBack,
				bigPicture,
				smallTitleColor,
				smallTextColor,
				bigTextColor,
				resFolder
		);
	}

	public void AndroidCancelAllNotifications()
	{
		NotificationHandler.CancelAllNotifications();
	}

	/**
	 * Does nothing when no activity exists.
	 */
	public void AndroidRequestNotificationPermission()
	{
		final CustomActivity activity = CustomActivity.getActivity();
		if(activity != null){
			activity.checkNotificationPermission();
		}
	}

	/**
	 * Stores the launch notification details in static fields that the getters below read.
	 */
	public static void SetTransitionParams(
			String notification_transition_type,
			String notification_transition_param,
			String notification_id,
			String notification_type
	){
		if(notification_transition_type == null) mNotificationTransitionType = "";
		else mNotificationTransitionType = notification_transition_type;

		if(notification_transition_param == null) mNotificationTransitionParam = "";
		else mNotificationTransitionParam = notification_transition_param;

		if(notification_id == null) mLocalNotificationID = "";
		else mLocalNotificationID = notification_id;

		if(notification_type == null) mLocalNotificationType = "";
		else mLocalNotificationType = notification_type;
	}

	public String AndroidGetNotificationTransitionType()
	{
		/* started by notification transition check */
		return mNotificationTransitionType;
	}

	public String AndroidGetNotificationTransitionParam()
	{
		/* started by notification transition check */
		return mNotificationTransitionParam;
	}

	/**
	 * A locally stored type takes priority; otherwise the stored type of an opened remote push is
	 * returned.
	 */
	public String AndroidGetNotificationType()
	{
		/* started by notification type check */
		if(!mLocalNotificationType.isEmpty()){
			return mLocalNotificationType;
		}

		// an opened push's type, "" when no transition was made
		return NotificationInfoStorage.getString(CustomActivity.getContext(), NotificationInfoStorage.StorageType.OPENED, AndroidOneSignal.REMOTE_NOTIFICATION_KEY);
	}

	/**
	 * Only the local ID is checked; remote pushes are not consulted here.
	 */
	public String AndroidGetNotificationID()
	{
		/* check if started using the notificationManager notification ID */
		if(!mLocalNotificationID.isEmpty()){ // empty when started normally by user
			return mLocalNotificationID;
		}

		return ""; // no transition was made
	}

	/**
	 * Resets the local type and ID and the stored opened-push data, but leaves the transition type
	 * and param unchanged.
	 */
	public void AndroidClearNotificationTransitionsInfo()
	{
		mLocalNotificationType = "";
		mLocalNotificationID = "";
		NotificationInfoStorage.clear(CustomActivity.getContext(), NotificationInfoStorage.StorageType.OPENED);
	}

	/**
	 * Returns every stored received remote notification as strings.
	 */
	public HashMap<String, String> AndroidGetReceivedRemoteNotifications()
	{
		return NotificationInfoStorage.getAllString(CustomActivity.getContext(), NotificationInfoStorage.StorageType.RECEIVED);
	}

	public void AndroidClearReceivedRemoteNotificationsInfo()
	{
		NotificationInfoStorage.clear(CustomActivity.getContext(), NotificationInfoStorage.StorageType.RECEIVED);
	}

	/**
	 * From O on, true requires app notifications to be on and no channel to have IMPORTANCE_NONE;
	 * a single blocked channel gives false.
	 */
	public boolean AndroidIsNotificationEnabled()
	{
		Context context = CustomActivity.getContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(!notificationManager.areNotificationsEnabled()){
				return false;
			}

			for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
				if(channel.getImportance() == NotificationManager.IMPORTANCE_NONE)
					return false;
			}

			return true;
		} else {
			// Before O there are no channels, so only the app-level switch is checked.
			return NotificationManagerCompat.from(context).areNotificationsEnabled();
		}
	}

	boolean DisplayHasCutouts()
	{
		CustomActivity activity = CustomActivity.getActivity();
		if(activity!=null){
			DisplayCutoutCompat displayCutoutCompat = activity.GetDisplayCutouts();
			if(displayCutoutCompat != null){
				float left = displayCutoutCompat.getSafeInsetLeft();
				float right = displayCutoutCompat.getSafeInsetRight();
				// Only the left and right insets count, so a cutout that affects only the top or
				// bottom gives false.
				return (left > 0 || right > 0);
			}
		}
		return false;
	}

	/**
	 * Returns 0 when there is no activity or no cutout data.
	 */
	float GetDisplaySafeInsetLeft()
	{
		CustomActivity activity = CustomActivity.getActivity();
		if(activity!=null) {
			DisplayCutoutCompat displayCutoutCompat = activity.GetDisplayCutouts();

			if(displayCutoutCompat != null){
				return displayCutoutCompat.getSafeInsetLeft();
			}
		}
		return 0;
	}

	public void ClearOpenUrl()
	{
		mOpenedByURL  = "";
	}

	public String GetOpenUrl()
	{
		return mOpenedByURL;
	}

	/**
	 * Internet counts as available if a TCP connect to the host and port of the settings
	 * "internet.check.host" / "internet.check.port" (default 8.8.8.8, 53) succeeds within 1500 ms.
	 */
	@SuppressWarnings("IOResourceOpenedButNotSafelyClosed")
	public boolean AndroidIsInternetAvailBySocket()
	{
		// Any IOException, including a connect that does not finish within 1500 ms, gives false.
		final int timeoutMS = 1500;
		final String host = System.getProperty("internet.check.host", "8.8.8.8");
		final int port = Integer.getInteger("internet.check.port", 53);
		try
		{
			Socket socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(host,port);
			socket.connect(socketAddress, timeoutMS);
			socket.close();
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the ConnectivityManager type constant of the active connected network, or -1 when
	 * nothing is connected.
	 */
	public int AndroidGetNetworkType()
	{
		Context context= CustomActivity.getActivity();
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return activeNetwork.getType();
		}

		return -1;
	}

	public void AndroidPlayVideo(String filename)
	{
		// The video path is passed as the "VIDEO_PATH" extra, and the no-animation flag together
		// with overridePendingTransition(0, 0) suppresses the transition.
		final Intent intent = new Intent(CustomActivity.getContext(), PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("VIDEO_PATH", filename);
		safedk_CustomActivity_startActivity_4e74a70bdf96b6620035442c80415948(CustomActivity.getActivity(), intent);
		CustomActivity.getActivity().overridePendingTransition(0, 0);
	}

	/**
	 * Fills a MemoryInfo snapshot of system memory, not of this process.
	 */
	ActivityManager.MemoryInfo GetMemoryInfo(){
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		CustomActivity activity = CustomActivity.getActivity();
		ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		return mi;
	}

	public int AndroidGetFreeMemoryMB(){
		// Integer megabytes of available system memory; for example 3,221,225,472 bytes becomes
		// 3072.
		return (int) (GetMemoryInfo().availMem / BYTES_IN_MEGABYTE);
	}

	public int AndroidGetTotalMemoryMB(){
		return (int) (GetMemoryInfo().totalMem / BYTES_IN_MEGABYTE);
	}

	// monitoring of system memory usage while code execution
	private MemoryInfoManager memoryInfoManager = null;
	/**
	 * Outside test builds the result is always 0; in test builds the first call only creates the
	 * manager and also returns 0.
	 */
	public int AndroidGetMemoryUsageMB(){
		int result = 0;
		if(MainApplication.BUILD_TYPE_TEST){
			if(memoryInfoManager != null){
				result = memoryInfoManager.GetRamUsageMB();
			} else {
				// create only if using
				memoryInfoManager = new MemoryInfoManager();
			}
		}
		return result;
	}

	/**
	 * Reads the app's used RAM statically, without needing AndroidStartMemoryInfo.
	 */
	public int AndroidGetMemoryUsedByAppMB(){
		return MemoryInfoManager.GetUsedRam();
	}

	/**
	 * Creates the manager ahead of time, so the first AndroidGetMemoryUsageMB call already returns
	 * data.
	 */
	public void AndroidStartMemoryInfo(){
		if(MainApplication.BUILD_TYPE_TEST){
			if(memoryInfoManager == null) {
				memoryInfoManager = new MemoryInfoManager();
			}
		}
	}

	/**
	 * Returns null outside test builds or before the manager exists.
	 */
	public Map<String, String> AndroidGetMemoryInfo(){
		Map<String, String> res = null;

		if(MainApplication.BUILD_TYPE_TEST){
			if(memoryInfoManager != null) {
				res = memoryInfoManager.GetRamUsageData();
			}
		}

		return res;
	}

	/**
	 * A fixed value that is not read from the package manager.
	 */
	public int AndroidGetVersionCode(){
		return 1023463;
	}

	public void AndroidStopCrashHandler()
	{
		CrashHandler.Deinit(MainApplication.getInstance());
	}

	public void ShowDebugToastMessage(String text)
	{
		if (MainApplication.BUILD_TYPE_TEST)
			CustomActivity.getActivity().ShowDebugToastMessage(text);
	}

	// specifically for testing Firebase console work
	public void ThrowExceptionForTestOnly(){
		// Throws only in test builds; in any other build the call does nothing.
		if (MainApplication.BUILD_TYPE_TEST) {
			throw new IllegalStateException("Throw test exception with very long description to " +
					"test message parts sending to firebase console");
		}
	}

	public static void safedk_CustomActivity_startActivity_4e74a70bdf96b6620035442c80415948(CustomActivity activity,
			Intent intent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brivolor/packages/helpers/CustomActivity;->startActivity(Landroid/content/Intent;)V");
		// A null intent is logged and then ignored without starting anything.
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

}
