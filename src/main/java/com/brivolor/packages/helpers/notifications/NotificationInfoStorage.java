package com.brivolor.packages.helpers.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivolor.packages.helpers.AssertEx;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple SharedPreferences-backed storage of notification IDs, kept separately for received and opened notifications.
 */
public class NotificationInfoStorage {
    /**
     * Each value selects its own preferences file, so the same ID can be stored independently as
     * received and as opened.
     */
    public enum StorageType {
        RECEIVED,
        OPENED
    }

    private static String getNotificationsReceivedName(Context context) {
        // A package name p gives the file name p.RemoteNotificationsReceived; the opened file
        // differs only in its suffix.
        return context.getPackageName() + ".RemoteNotificationsReceived";
    }

    private static String getNotificationsOpenedName(Context context) {
        return context.getPackageName() + ".RemoteNotificationsOpened";
    }

    private static String getStoreKey(Context context, StorageType storageType) {
        String storeKey = null;
        switch (storageType) {
            case RECEIVED:
                storeKey = getNotificationsReceivedName(context);
                break;

            case OPENED:
                storeKey = getNotificationsOpenedName(context);
                break;

            // Reached only by an enum value without a case above. A null storageType throws
            // NullPointerException at the switch instead.
            default:
                AssertEx.that(false, "NotificationInfoStorage.getStoreKey unknown StorageType " + storageType);
                storeKey = null;
        }

        return storeKey;
    }

    public static void store(Context context, StorageType storageType, String notificationID, String notificationType) {
        String storageName = getStoreKey(context, storageType);

        if (storageName != null) {
            SharedPreferences settings = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Storing an ID that is already present overwrites its previous type.
            editor.putString(notificationID, notificationType);
            editor.apply();
        }
        else {
            AssertEx.that(false, "NotificationInfoStorage.store unknown storageName");
        }
    }

    public static boolean contains(Context context, StorageType storageType, String notificationID) {
        String storageName = getStoreKey(context, storageType);
        boolean contains = false;
        if (storageName != null) {
            SharedPreferences settings = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
            // Checks only that the key exists, whatever its value.
            if (settings.contains(notificationID))
                contains = true;
        }
        else {
            AssertEx.that(false, "NotificationInfoStorage.contains unknown storageName");
        }
        return contains;
    }

    public static String getString(Context context, StorageType storageType, String notificationID) {
        String storageName = getStoreKey(context, storageType);
        String type = "";
        if (storageName != null) {
            SharedPreferences settings = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
            // A missing ID yields "", the same as a stored empty type; use contains to tell them
            // apart.
            type = settings.getString(notificationID, "");
        }
        else {
            AssertEx.that(false, "NotificationInfoStorage.getString unknown storageName");
        }

        return type;
    }

    public static HashMap<String, String> getAllString(Context context, StorageType storageType) {
        HashMap<String, String> result = new HashMap<>();

        String storageName = getStoreKey(context, storageType);
        if (storageName != null) {
            SharedPreferences settings = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
            Map<String, ?> allEntries = settings.getAll();

            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                // Values of any other type are left out of the returned map.
                if (entry.getValue() instanceof String) {
                    result.put(entry.getKey(), (String)entry.getValue());
                }
                else {
                    AssertEx.that(false, "NotificationInfoStorage.getAllString value is not a String");
                }
            }
        }
        else {
            AssertEx.that(false, "NotificationInfoStorage.getAllString unknown storageName");
        }

        // Always a new map, empty when the file has no entries or no file name was resolved.
        return result;
    }

    public static void clear(Context context, StorageType storageType) {
        String storageName = getStoreKey(context, storageType);
        if (storageName != null) {
            SharedPreferences settings = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Removes every entry of this one type only; the other StorageType file is untouched.
            editor.clear();
            editor.apply();
        }
        else {
            AssertEx.that(false, "NotificationInfoStorage.clear unknown storageName");
        }
    }
}
