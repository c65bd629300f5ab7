/*
 * Builds and posts custom-layout notifications on a single channel whose id is CHANNEL_ID.
 * DisplayNotification first collects PushAttributes from image files unpacked under the app's
 * external files directory. It then builds a NotificationCompat notification with a small custom
 * view and, when those files were found, a big view. Tapping the notification opens the package's
 * Main activity, carrying wait_section and wait_param as extras. On Android 8 and later,
 * CreateNotificationChannel must have run before posting, because notifications on a channel that
 * does not exist are not shown.
 */
package com.brivolor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.ideaworks3d.marmalade.ResourceUtility;

import java.io.File;

@SuppressWarnings("deprecation")
class NotificationPublisherHelper {
    /**
     * On API levels below 26 this does nothing, since channels do not exist there. Any exception
     * is printed and swallowed, which leaves no channel registered.
     */
    public static void CreateNotificationChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Cradle of Empires", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + ResourceUtility.getResId("raw", "notification", context));
                mChannel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void DisplayNotification(Context context, int id, String titleID, String content, String sound, String icon, String extra, String wait_section, String wait_param, String background_small, String background_big, String main_image, String title_color, String text_color, String text_big_color, String unpackedFolderSuffix) {
        // The attributes are computed first because the layouts chosen below depend on mIsRich.
        PushAttributes pushAttributes = GetGraphicsAttributes(context, background_small, background_big, main_image, title_color, text_color, text_big_color, unpackedFolderSuffix);
        Notification notification = getRichNotificationWithChannel(context, id, titleID, content, sound, icon, extra, wait_section, wait_param, pushAttributes);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(id, notification);
    }

    private static String GetUnpackedFolderPath(Context context, String unpackedFolderSuffix) {
        // The suffix is appended without a separator, so it must supply its own slashes. For
        // example, the suffix "/unpacked/" plus "back.png" gives ".../files/unpacked/back.png". If
        // getExternalFilesDir returns null, the resulting exception is caught in
        // GetGraphicsAttributes.
        return context.getExternalFilesDir(null).getPath() + unpackedFolderSuffix;
    }

    private static String GetResourceFilePath(Context context, String resName, String unpackedFolderSuffix) {
        String resourcePath = GetUnpackedFolderPath(context, unpackedFolderSuffix) + resName;
        File testFile = new File(resourcePath);
        // Returns the absolute path only for an existing regular file; otherwise it returns null.
        if (testFile.isFile() && testFile.exists()) {
            return testFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Carries the file paths and ARGB colours for the custom layouts. The colour defaults,
     * 0xFF184667, are fully opaque.
     */
    public static class PushAttributes {
        public boolean mIsRich = false;
        public String    mSmallBackId    = null;
        public String    mBigBackId      = null;
        public String    mMainImageId    = null;
        public int       mSmallTitleColor= 0xFF184667;
        public int       mSmallTextColor = 0xFF184667;
        public int       mBigTextColor   = 0xFF184667;
    }

    private static PushAttributes GetGraphicsAttributes(Context context, String background_small, String background_big, String main_image, String title_color, String text_color, String text_big_color, String unpackedFolderSuffix) {
        PushAttributes pushAttributes = new PushAttributes();
        pushAttributes.mIsRich = false;
        // Only runs on Android 9 and earlier. On newer versions all defaults stay, and mIsRich
        // stays false.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                // A null argument throws here, and the exception is caught below, keeping only the
                // fields already set.
                if (!background_small.isEmpty()) {
                    pushAttributes.mSmallBackId = GetResourceFilePath(context, background_small, unpackedFolderSuffix);
                    // Colours are applied only when both strings are non-empty. If parseColor
                    // rejects one string, for example the text colour, the title colour may
                    // already be set and mIsRich stays false.
                    if (!title_color.isEmpty() && !text_color.isEmpty()) {
                        pushAttributes.mSmallTitleColor = Color.parseColor(title_color);
                        pushAttributes.mSmallTextColor  = Color.parseColor(text_color);
                    }
                    if (!background_big.isEmpty() && !main_image.isEmpty()) {
                        String bigBackId = GetResourceFilePath(context, background_big, unpackedFolderSuffix);
                        String mainImageId = GetResourceFilePath(context, main_image, unpackedFolderSuffix);
                        // Rich mode needs both the big background and the main image to exist; the
                        // small background file may still be missing.
                        if (bigBackId != null && mainImageId != null) {
                            pushAttributes.mBigBackId = bigBackId;
                            pushAttributes.mMainImageId = mainImageId;
                            if (!text_big_color.isEmpty()) {
                                pushAttributes.mBigTextColor = Color.parseColor(text_big_color);
                            }

                            // Set last, so any exception above leaves the notification plain. For
                            // example, text_big_color "bad" throws before this line is reached.
                            pushAttributes.mIsRich = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pushAttributes;
    }

	/**
	 * Builds a channel-less notification with the platform builder. Its content intent uses
	 * request code 0, and a missing Main class is only logged, which leaves the notification with
	 * no tap action.
	 */
	private static Notification getNotification(Context context, String titleID, String content, String sound, String icon) {
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(titleID);
		builder.setContentText(content);
		builder.setSmallIcon(ResourceUtility.getResId("drawable", icon, context));
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		builder.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			builder.setShowWhen(false);
		}

		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtility.getResId("mipmap", "icon", context)));
		builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + ResourceUtility.getResId("raw", sound, context)));

		try {
			Intent intent = new Intent(context, Class.forName(context.getPackageName() + ".Main"));
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
		} catch (Exception e) {
			Log.d(TAG, "Class not found");
		}

		// getNotification is the older name for build().
		return builder.getNotification();
	}

	private static Notification getRichNotificationWithChannel(Context context, int id, String titleID, String content, String sound, String icon, String extra, String wait_section, String wait_param, PushAttributes pushAttributes) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		// A missing resource or class lands in the catch below. build() still runs with whatever
		// was set up to that point.
		try {
			RemoteViews smallView = new RemoteViews(context.getPackageName(),ResourceUtility.getResId("layout", "custom_small_layout", context));
			builder.setSmallIcon(ResourceUtility.getResId("drawable", icon, context));
			builder.setCustomContentView(smallView);
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + ResourceUtility.getResId("raw", sound, context)));
			builder.setAutoCancel(true);
			smallView.setImageViewResource(ResourceUtility.getResId("id", "small_content_image", context), ResourceUtility.getResId("drawable", "notification_icon_big", context));
			smallView.setTextViewText(ResourceUtility.getResId("id", "small_content_title", context), titleID);
			smallView.setTextViewText(ResourceUtility.getResId("id", "small_content_text", context), content);
			// Both checks are needed because mIsRich can be true while the small background file
			// was not found. In that case the bundled push_back_closed_1 drawable is used.
			if (pushAttributes.mSmallBackId != null && pushAttributes.mIsRich) {
				// The stored value is a plain file path with no scheme, parsed directly into a
				// Uri.
				smallView.setImageViewUri(ResourceUtility.getResId("id", "small_content_background", context), Uri.parse(pushAttributes.mSmallBackId));
			}
			else {
				smallView.setImageViewResource(ResourceUtility.getResId("id", "small_content_background", context), ResourceUtility.getResId("drawable", "push_back_closed_1", context));
			}

			smallView.setTextColor(ResourceUtility.getResId("id", "small_content_title", context), pushAttributes.mSmallTitleColor);
			smallView.setTextColor(ResourceUtility.getResId("id", "small_content_text", context), pushAttributes.mSmallTextColor);
			// Expanded layout, only when the rich assets were found
			if (pushAttributes.mIsRich) {
				// The big view shows only the background, the main image and the content text; the
				// title is not placed on it.
				RemoteViews bigView = new RemoteViews(context.getPackageName(), ResourceUtility.getResId("layout", "custom_big_layout", context));
				bigView.setImageViewUri(ResourceUtility.getResId("id", "big_content_background", context), Uri.parse(pushAttributes.mBigBackId));
				bigView.setImageViewUri(ResourceUtility.getResId("id", "big_content_image", context), Uri.parse(pushAttributes.mMainImageId));
				bigView.setTextViewText(ResourceUtility.getResId("id", "big_content_text", context), content);
				bigView.setTextColor(ResourceUtility.getResId("id", "big_content_text", context), pushAttributes.mBigTextColor);

				builder.setCustomBigContentView(bigView);
			}

			// The Main activity is looked up by name at runtime. If it is not found, no content
			// intent is set.
			Intent intent = new Intent(context, Class.forName(context.getPackageName() + ".Main"));
			intent.putExtra(NOTIFICATION_TRANSITION_TYPE_KEY, wait_section);
			intent.putExtra(NOTIFICATION_TRANSITION_PARAM_KEY, wait_param);
			// Using id as the request code gives each notification its own PendingIntent. With a
			// shared code, FLAG_UPDATE_CURRENT would let a later notification's extras overwrite
			// an earlier one's.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return builder.build();
	}

    /**
     * Must match between channel creation and the builder; a mismatch posts to a channel that was
     * never created.
     */
    private static final String CHANNEL_ID = "CoEm_Channel";

    private static final String TAG = "NotificationHandler";

    /**
     * These are the extra keys under which wait_section and wait_param travel on the tap intent.
     */
    public static final String NOTIFICATION_TRANSITION_TYPE_KEY    = "NotificationTransitionType";
    public static final String NOTIFICATION_TRANSITION_PARAM_KEY   = "NotificationTransitionParam";
}
