// Stand-in for Firebase Analytics: it sends nothing off the machine, it logs each event and keeps
// it, name and parameters, for the running process.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics
{
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	public final List<Pair<String, Bundle>> events = new ArrayList<>();

	public static FirebaseAnalytics getInstance(Context context)
	{
		return INSTANCE;
	}

	public void logEvent(String name, Bundle params)
	{
		events.add(Pair.create(name, params));
		Log.d("FirebaseAnalytics", "event " + name + " " + params);
	}
}
