/*
 * Resolves Android resource ids by type and name within the app's own package, using the current
 * activity when no context is given.
 */
package com.brivolor.packages.helpers.utils;

import android.content.Context;

import com.brivolor.packages.helpers.CustomActivity;

public class ResourceHelper {

	public static int getResId(String defType, String name, Context context){
		int res = 0;
	    try {
	    	res = context.getResources().getIdentifier(name, defType, context.getPackageName());
        } catch (IllegalArgumentException | SecurityException ignored) {
		}
	    // Zero means not found or rejected.
	    return res;
	}

	public static int getResId(String defType, String name){
		return getResId(defType, name, CustomActivity.getActivity());
	}
}
