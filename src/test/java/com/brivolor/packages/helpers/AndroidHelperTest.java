/*
 * Checks, under Robolectric, that AndroidHelper reads device, locale, storage, network and
 * notification facts from the running app and turns its requests into intents, alarms, preferences
 * or exits. Each test first starts MainActivity through AppLaunch and then builds an AndroidHelper
 * with no arguments, so the helper finds the app's context without being given it. Shadows of
 * system services feed in known values, and the test compares them with what the helper returns.
 * Tests that touch process-wide state, such as the default time zone, system properties or the
 * security manager, restore it in a finally block so later tests see the defaults.
 */
package com.brivolor.packages.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.cradleofempires.andr.R;
import com.brivolor.packages.helpers.notifications.NotificationInfoStorage;
import com.brivolor.packages.mediaplayer.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelperTest
{
	@Test
	public void localeCountryTimeZoneAndOperator()
	{
		// The activity is started before the helper is created, because AndroidHelper takes no
		// context and the launch is what gives it one.
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		// Robolectric's default locale is en_US, so the locale, country and display-country
		// getters all derive from it.
		assertEquals("en_US", helper.AndroidGetLocale());
		assertEquals("US", helper.AndroidGetCountryLocale());
		assertEquals("USA", helper.AndroidGetDisplayCountry());
		assertEquals("US", helper.AndroidGetCountry());

		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		// The network ISO is set in lower case, and the helper returns it in upper case: "fr"
		// comes back as "FR".
		shadowOf(tm).setNetworkCountryIso("fr");
		assertEquals("FR", helper.AndroidGetCountryOperator());
		shadowOf(tm).setSimCountryIso("de");
		// The static country getter reads the SIM ISO rather than the network ISO, and it also
		// returns upper case: "de" comes back as "DE".
		assertEquals("DE", AndroidHelper.AndroidGetCountryStatic());

		TimeZone saved = TimeZone.getDefault();
		try
		{
			// Kolkata is five and a half hours ahead of UTC, and the helper reports 5, so it
			// returns whole hours and drops the half hour.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			assertEquals("Asia/Kolkata", helper.AndroidGetCountryTimeZone());
			assertEquals(5, helper.AndroidGetTimeZone());
		}
		finally
		{
			// The JVM-wide default zone is restored here so that the zone changed above cannot
			// leak into other tests in the same process.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	@Config(qualifiers = "w400dp-h300dp-mdpi")
	public void deviceFactsComeFromSystemServices()
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		assertEquals(Build.MODEL, helper.AndroidGetDeviceModel());
		// The mdpi qualifier fixes the density at 160 dpi.
		assertEquals(160, helper.AndroidGetDeviceDpi());
		// A 400x300 dp screen at 160 dpi is 2.5 by 1.875 inches, and sqrt(6.25 + 3.515625) = 3.125
		// inches.
		assertEquals(3.125f, helper.AndroidGetDeviceDiagonal(), 0.001f);
		// Robolectric's clock does not move by itself, so the two readings of elapsed time are
		// equal and not merely close.
		assertEquals(SystemClock.elapsedRealtime(), helper.AndroidGetElapseRealTimeMs());

		AudioManager audio = activity.getSystemService(AudioManager.class);
		shadowOf(audio).setStreamMaxVolume(15);
		shadowOf(audio).setStreamVolume(7);
		// Seven out of a maximum of 15 is 46.67 percent, and the helper returns 46, so the
		// percentage is truncated, not rounded.
		assertEquals(46, helper.AndroidGetDeviceMediaVolume());
		shadowOf(activity.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
		assertEquals(80, helper.AndroidGetBatteryChargeLevel());

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 3072L << 20;
		mi.totalMem = 4096L << 20;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
		// Shifting left by 20 bits turns megabytes into bytes, so 3072 << 20 bytes comes back from
		// the helper as 3072 MB.
		assertEquals(3072, helper.AndroidGetFreeMemoryMB());
		assertEquals(4096, helper.AndroidGetTotalMemoryMB());
	}

	@Test
	public void deviceIdsFromSecureSettingsAndAdvertisingIdOffMainThread() throws Exception
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", helper.AndroidGetDeviceUID());
		assertEquals("a1b2c3", helper.AndroidAndroidHelperGetAndroidID());
		// With this particular ANDROID_ID stored, the device UID falls back to Build.SERIAL, while
		// the plain ANDROID_ID getter is not checked again.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals(Build.SERIAL, helper.AndroidGetDeviceUID());
		assertEquals(activity.getString(R.string.google_app_id), helper.AndroidGetFirebaseAppId());

		// On the main thread the advertising ID comes back empty.
		assertEquals("", helper.AndroidHelperGetAID());
		// Off the main thread the call returns a 36-character ID, and a second call returns the
		// same value.
		String aid = CompletableFuture.supplyAsync(helper::AndroidHelperGetAID).get(5, TimeUnit.SECONDS);
		assertEquals(36, aid.length());
		assertEquals(aid, CompletableFuture.supplyAsync(helper::AndroidHelperGetAID).get(5, TimeUnit.SECONDS));
	}

	@Test
	public void storagePathsFreeSpaceCopySaveImageAndGpMarker() throws Exception
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		String root = Environment.getExternalStorageDirectory().getPath();
		// The public external directory is pointed at the storage root, so paths under the root
		// resolve the way the app expects.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		assertEquals(root + "/Android/data/" + activity.getPackageName() + "/", helper.AndroidGetExternalDataPath());
		assertTrue(activity.getExternalFilesDir(null).isDirectory());

		// Each ShadowStatFs block is 4096 bytes, so 262144 available blocks make 1 GiB, which is
		// the 1024 MB expected once storage is mounted.
		ShadowStatFs.registerStats(root, 300000, 262144, 262144);
		// As long as the external storage state does not read as mounted, the helper reports -1
		// even though stats are registered.
		assertEquals(-1, helper.AndroidGetFreeMBInProjectFolder());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(1024, helper.AndroidGetFreeMBInProjectFolder());

		File src = new File(activity.getFilesDir(), "save.dat");
		Files.write(src.toPath(), new byte[] {1, 2, 3});
		File dst = new File(activity.getExternalFilesDir(null), "a/b/copy.dat");
		// The copy returns 1 on success and creates the missing a/b parent folders. A missing
		// source returns 0.
		assertEquals(1, helper.AndroidCopyFile(src.getPath(), dst.getPath()));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dst.toPath()));
		assertEquals(0, helper.AndroidCopyFile(new File(activity.getFilesDir(), "missing").getPath(), dst.getPath() + "2"));

		// Saving to the album moves the source file, since src no longer exists afterwards, and it
		// broadcasts a media-scan intent whose data URI opens the same bytes.
		assertTrue(helper.AndroidSaveImgToAlbum(src.getPath(), "shot.jpg"));
		assertFalse(src.exists());
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		try (InputStream saved = activity.getContentResolver().openInputStream(scan.getData()))
		{
			assertArrayEquals(new byte[] {1, 2, 3}, saved.readAllBytes());
		}

		assertFalse(helper.AndroidIsGPInstall());
		// The marker path is fixed to the app's package under the storage root. AndroidIsGPInstall
		// is false until gpmarker.xml exists there.
		File marker = new File(root + "/Android/data/com.brivolor.cradleofempires.andr/files/gpmarker.xml");
		marker.getParentFile().mkdirs();
		assertTrue(marker.createNewFile());
		assertTrue(helper.AndroidIsGPInstall());
	}

	@Test
	public void intentsOpenUrlFacebookMailClipboardAndVideo() throws Exception
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		assertTrue(helper.AndroidOpenUrl("https://example.com/a"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/a", view.getDataString());

		// Without the Facebook app installed, the plain web URL is opened.
		helper.AndroidOpenFacebookURL("https://fb.com/p");
		assertEquals("https://fb.com/p", shadowOf(activity).getNextStartedActivity().getDataString());
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		fb.versionCode = 3002850;
		shadowOf(activity.getPackageManager()).installPackage(fb);
		helper.AndroidOpenFacebookURL("https://fb.com/p");
		assertEquals("fb://facewebmodal/f?href=https://fb.com/p", shadowOf(activity).getNextStartedActivity().getDataString());

		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		File dir = activity.getExternalFilesDir(null);
		File log = new File(dir, "log.txt");
		File shot = new File(dir, "shot.png");
		Files.write(log.toPath(), "log".getBytes());
		Files.write(shot.toPath(), "png".getBytes());
		// The first array (shot.png) is attached as it is. The second array (log.txt) is packed
		// into files/user_attachment.zip. Both go out as FileProvider content URIs inside the mail
		// intent, which is wrapped in a chooser, and the zip comes first in the stream list.
		assertTrue(helper.AndroidSendMail("Subj", "help@example.com", "Body", false,
				new String[] {shot.getPath()}, 1, new String[] {log.getPath()}, 1));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Subj", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		List<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		String base = "content://com.brivolor.cradleofempires.andr.fileprovider/external_files/";
		assertEquals(List.of(Uri.parse(base + "files/user_attachment.zip"), Uri.parse(base + "shot.png")), uris);
		try (ZipFile zip = new ZipFile(new File(dir, "files/user_attachment.zip")))
		{
			assertEquals("log.txt", zip.entries().nextElement().getName());
		}

		helper.AndroidPutToClipboard("copied");
		// The clipboard write happens only after the main looper runs, so idling it is needed
		// before the text can be read back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("copied", activity.getSystemService(ClipboardManager.class).getText().toString());

		helper.AndroidPlayVideo("intro.mp4");
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
		// The video path travels to PlayerActivity as the VIDEO_PATH string extra.
		assertEquals("intro.mp4", video.getStringExtra("VIDEO_PATH"));
	}

	@Test
	public void userDefaultsInSharedPreferences()
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		assertTrue(helper.AndroidUserDefaultsSetValue("level", "12"));
		// The values are stored in the SharedPreferences file named "Defaults", opened with mode
		// 0.
		assertEquals("12", activity.getSharedPreferences("Defaults", 0).getString("level", null));
		assertEquals("12", helper.AndroidUserDefaultsGetValue("level"));
		assertTrue(AndroidHelper.UserDefaultsHasValue("level"));
		assertTrue(helper.AndroidUserDefaultsDeleteKey("level"));
		assertFalse(AndroidHelper.UserDefaultsHasValue("level"));
		// An empty key returns an empty string rather than null.
		assertEquals("", helper.AndroidUserDefaultsGetValue(""));
	}

	@Test
	public void permissionsNotificationsEnabledAndGdprConsent()
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		// The request constants from CustomActivity map to manifest permissions. Coarse location
		// reads as not granted until the application grants it.
		assertFalse(helper.AndroidIsPermissionGranted(CustomActivity.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		assertTrue(helper.AndroidIsPermissionGranted(CustomActivity.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION));
		helper.AndroidGrantPermission(CustomActivity.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, 9, true);
		// The request constant selects WRITE_EXTERNAL_STORAGE as the permission to ask for, and 9
		// is passed along with it.
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		helper.AndroidRequestNotificationPermission();
		// The notification permission request uses CustomActivity's own request code.
		assertEquals(CustomActivity.REQUEST_POST_NOTIFICATIONS_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);

		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		// Notifications count as enabled by default.
		assertTrue(helper.AndroidIsNotificationEnabled());
		nm.createNotificationChannel(new NotificationChannel("muted", "Muted", NotificationManager.IMPORTANCE_NONE));
		// A single channel with IMPORTANCE_NONE is enough to make the helper report notifications
		// as disabled.
		assertFalse(helper.AndroidIsNotificationEnabled());
		nm.deleteNotificationChannel("muted");
		// After the muted channel is removed, turning notifications off for the whole app also
		// gives false.
		shadowOf(nm).setNotificationsEnabled(false);
		assertFalse(helper.AndroidIsNotificationEnabled());

		// The consent check finishes on the main looper, and afterwards the "YES" value is read
		// back through the static UserDefaultsGetValue.
		helper.AndroidCheckGdprConsent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("YES", AndroidHelper.UserDefaultsGetValue("ID_GDPR_CONSENT_ADS_ENABLED"));
	}

	@Test
	public void internetCheckBySocketAndNetworkType() throws Exception
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		// The socket probe takes its host and port from these system properties, so the test can
		// point it at a local listener.
		System.setProperty("internet.check.host", "127.0.0.1");
		try
		{
			// Port 0 lets the system choose a free port on loopback, and a backlog of 1 is enough
			// for the single probe connection.
			try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
			{
				System.setProperty("internet.check.port", Integer.toString(listener.getLocalPort()));
				assertTrue(helper.AndroidIsInternetAvailBySocket());
			}
			// Once the listener is closed, nothing accepts on that port, so the probe fails and
			// reports false.
			assertFalse(helper.AndroidIsInternetAvailBySocket());
		}
		finally
		{
			// The properties are cleared so the probe target cannot leak into other tests.
			System.clearProperty("internet.check.host");
			System.clearProperty("internet.check.port");
		}

		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_WIFI, helper.AndroidGetNetworkType());
		shadowOf(cm).setActiveNetworkInfo(null);
		// When there is no active network, the helper returns -1.
		assertEquals(-1, helper.AndroidGetNetworkType());
	}

	/** Answers one SNTP request on 127.0.0.1 with the given Unix time (seconds). */
	private static DatagramSocket sntpResponder(long unixSeconds) throws Exception
	{
		// The socket binds to an ephemeral loopback port. The caller owns it, and closing it makes
		// a pending receive throw, which ends the thread quietly.
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		new Thread(() ->
		{
			try
			{
				// An SNTP message is 48 bytes, and the reply is built in the same buffer as the
				// request.
				byte[] buf = new byte[48];
				DatagramPacket request = new DatagramPacket(buf, 48);
				socket.receive(request);
				// The client's transmit timestamp, at offset 40, is copied into the originate
				// field, at offset 24. The client can match the reply to its request through that
				// field.
				System.arraycopy(buf, 40, buf, 24, 8);
				// NTP seconds count from an earlier epoch than Unix seconds, so the fixed offset
				// is added.
				long ntp = unixSeconds + 2208988800L;
				// The receive timestamp (offset 32) and the transmit timestamp (offset 40) both
				// get the seconds in their first four bytes, high byte first, and a zero fraction
				// in the last four.
				for (int offset : new int[] {32, 40})
				{
					for (int i = 0; i < 8; i++)
						buf[offset + i] = i < 4 ? (byte) (ntp >> (24 - 8 * i)) : 0;
				}
				buf[0] = 0x1c; // version 3, mode 4 (server)
				socket.send(new DatagramPacket(buf, 48, request.getSocketAddress()));
			}
			catch (Exception e)
			{
				// the test fails on the missing answer
			}
		}).start();
		// These properties point the helper's SNTP client at the responder.
		System.setProperty("sntp.host", "127.0.0.1");
		System.setProperty("sntp.port", Integer.toString(socket.getLocalPort()));
		return socket;
	}

	@Test
	public void networkTimeFromLocalSntpResponderAsyncSyncAndWithoutResponder() throws Exception
	{
		AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		try
		{
			// The responder is closed before it can answer, but the properties still name its
			// port, so the synchronous request gets no reply and the last result is false.
			sntpResponder(0).close(); // no responder on the set port
			helper.AndroidRequestNetworkTimeSync();
			assertFalse(helper.AndroidRequestNetworkTimeSyncLastResult());

			try (DatagramSocket responder = sntpResponder(1_700_000_000L))
			{
				// The asynchronous request returns at once. The loop idles the main looper and
				// polls the last result for up to 10 seconds.
				helper.AndroidRequestNetworkTime();
				long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
				while (!helper.AndroidRequestNetworkTimeSyncLastResult() && System.nanoTime() < deadline)
					shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(helper.AndroidRequestNetworkTimeSyncLastResult());
			assertEquals(1_700_000_000L, helper.AndroidGetNetworkTimeSec());

			try (DatagramSocket responder = sntpResponder(1_800_000_000L))
			{
				// The synchronous request returns only after the exchange, so the result can be
				// checked as soon as the responder is closed.
				helper.AndroidRequestNetworkTimeSync();
			}
			assertTrue(helper.AndroidRequestNetworkTimeSyncLastResult());
			assertEquals(1_800_000_000L, helper.AndroidGetNetworkTimeSec());
		}
		finally
		{
			System.clearProperty("sntp.host");
			System.clearProperty("sntp.port");
		}
	}

	@Test
	public void notificationStateFromLaunchExtrasAndStorage()
	{
		// The four extras use the keys the launch path reads for a notification tap.
		Intent launch = AppLaunch.launcherIntent()
				.putExtra("NotificationTransitionType", "shop")
				.putExtra("NotificationTransitionParam", "gems")
				.putExtra("NotificationID", "17")
				.putExtra("NotificationType", "local");
		Context context = AppLaunch.start(launch).get();
		AndroidHelper helper = new AndroidHelper();
		assertEquals("shop", helper.AndroidGetNotificationTransitionType());
		assertEquals("gems", helper.AndroidGetNotificationTransitionParam());
		assertEquals("17", helper.AndroidGetNotificationID());
		assertEquals("local", helper.AndroidGetNotificationType());

		NotificationInfoStorage.store(context, NotificationInfoStorage.StorageType.OPENED, "p1", "push");
		NotificationInfoStorage.store(context, NotificationInfoStorage.StorageType.RECEIVED, "p2", "push");
		// Clearing empties the ID, the type and the OPENED storage, but the transition type (and
		// param) stay as they were.
		helper.AndroidClearNotificationTransitionsInfo();
		assertEquals("", helper.AndroidGetNotificationID());
		assertEquals("", helper.AndroidGetNotificationType());
		assertEquals("shop", helper.AndroidGetNotificationTransitionType());
		assertTrue(NotificationInfoStorage.getAllString(context, NotificationInfoStorage.StorageType.OPENED).isEmpty());

		// Received remote notifications come from the RECEIVED storage as a map from ID to type,
		// and clearing them empties that storage.
		assertEquals(Map.of("p2", "push"), helper.AndroidGetReceivedRemoteNotifications());
		helper.AndroidClearReceivedRemoteNotificationsInfo();
		assertTrue(helper.AndroidGetReceivedRemoteNotifications().isEmpty());
	}

	@Test
	public void openedByUrlFromLaunchIntentData()
	{
		// The data URI of the launch intent becomes the open URL, and ClearOpenUrl resets it to an
		// empty string.
		AppLaunch.start(AppLaunch.launcherIntent().setData(Uri.parse("game://open?gift=5")));
		AndroidHelper helper = new AndroidHelper();
		assertEquals("game://open?gift=5", helper.GetOpenUrl());
		helper.ClearOpenUrl();
		assertEquals("", helper.GetOpenUrl());
	}

	/** Turns System.exit into an exception; not instrumented, as Robolectric's hooks would call it back. */
	@DoNotInstrument
	@SuppressWarnings("removal")
	static class ExitCatcher extends SecurityManager
	{
		/**
		 * Every permission check goes through this manager once it is installed, and the empty
		 * body lets all of them pass. Only exit is blocked.
		 */
		@Override
		public void checkPermission(Permission permission)
		{
		}

		@Override
		public void checkExit(int status)
		{
			// The exit status is put into the message so the test can check which status was
			// requested.
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void restartSetsRelaunchAlarmAndEndsProcess()
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		// Installing the manager turns System.exit into a catchable SecurityException for both
		// calls below.
		System.setSecurityManager(new ExitCatcher());
		try
		{
			// Restart and Exit both end with System.exit(0), and the helper does not swallow the
			// exception.
			assertEquals("exit 0", assertThrows(SecurityException.class, helper::AndroidRestart).getMessage());
			assertEquals("exit 0", assertThrows(SecurityException.class, helper::AndroidExit).getMessage());
		}
		finally
		{
			// The manager is removed in the finally block so that later code in the process can
			// exit normally.
			System.setSecurityManager(null);
		}
		// Before exiting, Restart schedules an alarm whose PendingIntent relaunches MainActivity.
		PendingIntent relaunch = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
		assertEquals(MainActivity.class.getName(), shadowOf(relaunch).getSavedIntent().getComponent().getClassName());
		// The "STARTED" marker under ANDROID_APP_STARTED is read back through the static
		// preference getter.
		assertEquals("STARTED", AndroidHelper.UserDefaultsGetValue("ANDROID_APP_STARTED"));
	}
}
