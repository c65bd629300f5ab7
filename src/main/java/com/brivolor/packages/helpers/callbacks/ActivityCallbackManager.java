package com.brivolor.packages.helpers.callbacks;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each lifecycle call of CustomActivity on to every registered listener and suspend/resume
 * callback, in the order they were added. Lists are copy-on-write, so a listener may register
 * another one from inside a call.
 */
public class ActivityCallbackManager
{
	private final List<ActivityCallbackListener> m_Listeners = new CopyOnWriteArrayList<>();
	private final List<SuspendResumeCallback> m_SuspendResumeCallbacks = new CopyOnWriteArrayList<>();

	public void addActivityCallbackListener(ActivityCallbackListener listener)
	{
		if (!m_Listeners.contains(listener))
			m_Listeners.add(listener);
	}

	public void addSuspendResumeCallback(SuspendResumeCallback callback)
	{
		if (!m_SuspendResumeCallbacks.contains(callback))
			m_SuspendResumeCallbacks.add(callback);
	}

	public void onStart()
	{
		for (ActivityCallbackListener listener : m_Listeners)
			listener.onStart();
	}

	public void onResume()
	{
		for (ActivityCallbackListener listener : m_Listeners)
			listener.onResume();
	}

	public void onPause()
	{
		for (ActivityCallbackListener listener : m_Listeners)
			listener.onPause();
	}

	public void onStop()
	{
		for (ActivityCallbackListener listener : m_Listeners)
			listener.onStop();
	}

	public void onDestroy()
	{
		for (ActivityCallbackListener listener : m_Listeners)
			listener.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (ActivityCallbackListener listener : m_Listeners)
			listener.onActivityResult(requestCode, resultCode, data);
	}

	public void onSuspendResume(SuspendResumeCallback.EventType eventType)
	{
		for (SuspendResumeCallback callback : m_SuspendResumeCallbacks)
			callback.onSuspendResume(eventType);
	}
}
