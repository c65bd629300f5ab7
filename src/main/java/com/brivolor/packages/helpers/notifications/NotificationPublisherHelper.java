/*
 * Builds and posts the notification that a fired alarm asks for. On Android 12 and above it uses
 * the standard template with a big-text style. Below that it fills custom RemoteViews layouts. The
 * small background and a larger rich view come from image files in the app's external files
 * folder, and GetGraphicsAttributes fills those only on Android 9 and below. On Android 10 and 11
 * the custom layouts therefore keep their default drawables and colors. Both builders use the
 * channel that CreateNotificationChannel registers under CHANNEL_ID. Both attach a tap intent that
 * opens MainActivity with the transition type, transition parameter, push id and a fixed type
 * marker as extras.
 */
package com.brivolor.packages.helpers.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.cradleofempires.andr.R;
import com.brivolor.packages.helpers.CustomActivity;

import java.io.File;

public class NotificationPublisherHelper {

    /**
     * Keys of the extras placed on the intent that opens MainActivity when the notification is
     * tapped.
     */
    public static final String NOTIFICATION_TYPE_KEY = "NotificationType";
    public static final String NOTIFICATION_ID_KEY = "NotificationID";
    public static final String NOTIFICATION_TRANSITION_TYPE_KEY = "NotificationTransitionType";
    public static final String NOTIFICATION_TRANSITION_PARAM_KEY = "NotificationTransitionParam";
    /**
     * Shared by CreateNotificationChannel and both builders, so all notifications post to the one
     * channel created here.
     */
    private static final String CHANNEL_ID = "CoEm_Channel";

    /**
     * Joins the paths without adding a separator, so resfolder must carry its own slashes. For
     * example, "/push/" gives "<external files dir>/push/", and the file name is appended directly
     * after that. The result is null when external storage is unavailable.
     */
    private static String GetUnpackedFolderPath(Context ctx, String resfolder) {
        String path = null;

        File unpackedDir = ctx.getExternalFilesDir(null);
        if (unpackedDir != null) {
            path = unpackedDir.getPath() + resfolder;
        }
        return path;
    }

    private static Uri GetUri(String path) {
        // Below Android 10 the plain path is parsed as it is. From Android 10 the file is exposed
        // as a content URI through the app's FileProvider authority. getUriForFile throws
        // IllegalArgumentException for a path outside the provider's configured roots.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            // it's full path on android 9 and below
            return Uri.parse(path);
        }
        else {
            // content URI through the FileProvider on android 10 and above
            Context ctx = CustomActivity.getActivity();
            String authority = CustomActivity.GetFileProvider();
            File fileWithinMyDir = new File(path);
            return FileProvider.getUriForFile(ctx, authority, fileWithinMyDir);
        }
    }

    /**
     * Returns the absolute path only when a regular file exists there. Otherwise it returns null,
     * so callers fall back to built-in drawables.
     */
    private static String GetResourceFilePath(Context ctx, String fileName, String resfolder) {
        String path = null;
        String unpacked = GetUnpackedFolderPath(ctx, resfolder);
        if(unpacked != null) {
            File imageFile = new File(unpacked + fileName);
            if (imageFile.isFile() && imageFile.exists()) {
                path = imageFile.getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * Returns a PushAttributes that holds the defaults unless the device runs below Android 10 and
     * a small background name is given. Colors are parsed only when both small colors are
     * non-empty. The big view becomes rich only when both big files exist. Any exception, such as
     * a bad color string or a null argument, stops the remaining steps but keeps the fields
     * already set. For example, an invalid big text color leaves mBigBackId and mMainImageId set
     * while mIsRich stays false.
     */
    private static PushAttributes GetGraphicsAttributes(Context context, String aSmallBack, String aBigBack, String aBigPicture, String aSmallTitleColor, String aSmallTextColor, String aBigTextColor, String resFolder) {
        PushAttributes pushAttributes = new PushAttributes();
        pushAttributes.mIsRich = false;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            try {
                /* Check if rich notification */
                if(aSmallBack.isEmpty() == false) {
                    // Can be null when the file is missing; the small layout then uses its default
                    // background drawable.
                    pushAttributes.mSmallBackId = GetResourceFilePath(context, aSmallBack, resFolder);

                    if(aSmallTitleColor.isEmpty() == false && aSmallTextColor.isEmpty() == false) {
                        // an invalid color throws here and is caught below
                        pushAttributes.mSmallTitleColor = Color.parseColor(aSmallTitleColor);
                        pushAttributes.mSmallTextColor = Color.parseColor(aSmallTextColor);
                    }

                    if(aBigBack.isEmpty() == false && aBigPicture.isEmpty() == false) {
                        String bigBackId = GetResourceFilePath(context, aBigBack, resFolder);
                        String bigPictureId = GetResourceFilePath(context, aBigPicture, resFolder);

                        if(bigBackId != null && bigPictureId != null) {
                            pushAttributes.mBigBackId = bigBackId;
                            pushAttributes.mMainImageId = bigPictureId;

                            if (aBigTextColor.isEmpty() == false) {
                                // an invalid color throws here and is caught below
                                pushAttributes.mBigTextColor = Color.parseColor(aBigTextColor);
                            }

                            pushAttributes.mIsRich = true;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return pushAttributes;
    }

    /**
     * Channels exist only from Android 8, so older versions return at once. Once a channel exists,
     * the system keeps its sound, vibration and light settings, and changing them here does not
     * affect a channel already created.
     */
    public static void CreateNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Cradle of Empires", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // Durations in milliseconds, alternating wait and vibrate and starting with a wait.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131820549"), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

      /**
       * Android 12 and above gets the standard template. Older versions get the custom layouts,
       * with graphics resolved first. A null notification means building failed and nothing is
       * posted. Posting with an id already showing replaces that notification.
       */
      public static void DisplayNotification(Context context, int id, String title, String text, String sound, String icon, String pushType, String pushID, String transitionTypeStr, String transitionParam, String smallBack, String bigBack, String bigPicture, String smallTitleColor, String smallTextColor, String bigTextColor, String resFolder) {
        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notification = getRichNotificationWithChannelDefault(context, id, title, text, pushID, transitionTypeStr, transitionParam);
        } else {
            PushAttributes pushAttributes = GetGraphicsAttributes(context, smallBack, bigBack, bigPicture, smallTitleColor, smallTextColor, bigTextColor, resFolder);
            notification = getRichNotificationWithChannelCustom(context, id, title, text, sound, icon, pushType, pushID, transitionTypeStr, transitionParam, pushAttributes);
        }

        if(notification != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Any exception while building returns null, so DisplayNotification posts nothing.
     */
    private static Notification getRichNotificationWithChannelDefault(Context context, int id, String title, String text, String pushID, String transitionTypeStr, String transitionParam) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        try {
            Intent deeplinkIntent = new Intent(context, MainActivity.class);
            deeplinkIntent.putExtra(NOTIFICATION_TRANSITION_TYPE_KEY, transitionTypeStr);
            deeplinkIntent.putExtra(NOTIFICATION_TRANSITION_PARAM_KEY, transitionParam);
            deeplinkIntent.putExtra(NOTIFICATION_ID_KEY, pushID);
            deeplinkIntent.putExtra(NOTIFICATION_TYPE_KEY, "local_notification");
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The notification id is the request code, so each notification's tap intent keeps its
            // own extras. A repeat of the same id replaces them because of FLAG_UPDATE_CURRENT.
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, deeplinkIntent, flags);
            builder.setContentIntent(contentIntent);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_big);
            // On Android 8 and above the channel's sound is used and the sound set on the builder
            // has no effect.
            builder.setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(bitmap)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131820549"))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
                return builder.build();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Always returns builder.build(), even after an exception in the try block. A failure part-way
     * therefore yields a notification with only the settings applied before it. For example, if
     * the activity class lookup fails, the notification has no tap action.
     */
    private static Notification getRichNotificationWithChannelCustom(Context context, int id, String title, String text, String sound, String icon, String pushType, String pushID, String transitionTypeStr, String transitionParam, PushAttributes pushAttributes) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        try {
                RemoteViews smallLayout = new RemoteViews(context.getPackageName(), R.layout.custom_small_layout);
                builder.setSmallIcon(R.drawable.icon_notification);
                builder.setCustomContentView(smallLayout);
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131820549"));
                builder.setAutoCancel(true);

                int defIconId = R.drawable.notification_icon_big;
                // The small icon image is always the built-in drawable; only the background can
                // come from a file.
                smallLayout.setImageViewResource(R.id.small_content_image, defIconId);

            // Non-null only below Android 10 when the background file was found.
            if (pushAttributes.mSmallBackId != null) {
                smallLayout.setImageViewUri(R.id.small_content_background, GetUri(pushAttributes.mSmallBackId));
            }
            else {
                int defSmallBackId = R.drawable.push_back_closed_1;
                smallLayout.setImageViewResource(R.id.small_content_background, defSmallBackId);
                }

                smallLayout.setTextViewText(R.id.small_content_title, title);
                smallLayout.setTextViewText(R.id.small_content_text, text);
                // These are the parsed colors, or the PushAttributes defaults when none were given
                // or parsing failed first.
                smallLayout.setTextColor(R.id.small_content_title, pushAttributes.mSmallTitleColor);
                smallLayout.setTextColor(R.id.small_content_text, pushAttributes.mSmallTextColor);

                // The expanded view is added only when both big image files were found. Otherwise
                // the notification shows the small layout alone.
                if(pushAttributes.mIsRich == true) {
                    RemoteViews bigLayout = new RemoteViews(context.getPackageName(), R.layout.custom_big_layout);
                    bigLayout.setImageViewUri(R.id.big_content_background, GetUri(pushAttributes.mBigBackId));
                    bigLayout.setImageViewUri(R.id.big_content_image, GetUri(pushAttributes.mMainImageId));
                    bigLayout.setTextViewText(R.id.big_content_text, text);
                    bigLayout.setTextColor(R.id.big_content_text, pushAttributes.mBigTextColor);
                    builder.setCustomBigContentView(bigLayout);
                }


                // Looked up by name; a ClassNotFoundException lands in the catch below and leaves
                // the notification without a tap intent.
                Class<?> mainActivityClass = Class.forName("com.brivolor.cradleofempires.andr.MainActivity");
                Intent deeplinkIntent = new Intent(context, mainActivityClass);

                deeplinkIntent.putExtra(NOTIFICATION_TRANSITION_TYPE_KEY, transitionTypeStr);
                deeplinkIntent.putExtra(NOTIFICATION_TRANSITION_PARAM_KEY, transitionParam);
                deeplinkIntent.putExtra(NOTIFICATION_ID_KEY, pushID);
                deeplinkIntent.putExtra(NOTIFICATION_TYPE_KEY, "local_notification");

                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent deeplinkPendingIntent = PendingIntent.getActivity(context, id, deeplinkIntent, flags);
                builder.setContentIntent(deeplinkPendingIntent);
                } catch (Exception e) {
            e.printStackTrace();
                }

                return builder.build();
        }

    /**
     * Result of GetGraphicsAttributes. The constructor's values are the fallbacks used whenever a
     * file or color is missing. The three image fields hold absolute file paths, not resource ids.
     */
    public static class PushAttributes {
        public boolean mIsRich;
        public String mSmallBackId;
        public String mBigBackId;
        public String mMainImageId;
        public int mSmallTitleColor;
        public int mSmallTextColor;
        public int mBigTextColor;

        public PushAttributes() {
            mIsRich = false;
            mSmallBackId = null;
            mBigBackId = null;
            mMainImageId = null;
            // Opaque ARGB color literal, with alpha byte FF, shared by all three text colors.
            mSmallTitleColor = 0xFF184667;
            mSmallTextColor = 0xFF184667;
            mBigTextColor = 0xFF184667;
        }
    }
}
