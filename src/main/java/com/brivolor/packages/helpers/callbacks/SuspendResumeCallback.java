package com.brivolor.packages.helpers.callbacks;

/**
 * Told when the activity goes to the background, comes back to the front or is destroyed.
 */
public interface SuspendResumeCallback
{
	enum EventType
	{
		SUSPEND,
		RESUME,
		DESTROY
	}

	void onSuspendResume(EventType eventType);
}
