/*
 * Resolves the launcher activity through a PackageManager query for MAIN/LAUNCHER in this package
 * and starts it with that intent through AppLaunch. It then prints the lifecycle state and the
 * view tree, before and after HideSplashScreen. Log output goes to standard output so both appear
 * together.
 */
package com.brivolor.cradleofempires.andr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Starts the app as Android does and prints its screen: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// get(0) throws when the manifest declares no launcher activity, and the cast below fails
		// if that activity isn't MainActivity.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		System.out.println("launcher activity: " + launcher.activityInfo.name);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		launch.setClassName(app, launcher.activityInfo.name);
		MainActivity activity = (MainActivity) AppLaunch.start(launch).get();
		System.out.println("state: " + activity.getLifecycle().getCurrentState() + " (" + type.getSimpleName() + ")");
		print(activity.getWindow().getDecorView(), "");
		activity.HideSplashScreen();
		// Virtual time moves 500 ms so that delayed work posted by HideSplashScreen runs before
		// the second print.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println("after HideSplashScreen:");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent)
	{
		// Views without an id report -1 and print no name. INVISIBLE and GONE both print as
		// hidden, and children print two spaces deeper.
		System.out.println(indent + view.getClass().getSimpleName() + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
				+ " " + view.getWidth() + "x" + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
