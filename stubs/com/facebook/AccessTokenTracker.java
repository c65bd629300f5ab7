// Stand-in for the Facebook SDK's AccessTokenTracker: tells its subclass of each change of the
// current token until stopped.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker
{
	private static final List<AccessTokenTracker> tracking = new ArrayList<>();

	public AccessTokenTracker()
	{
		tracking.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void stopTracking()
	{
		tracking.remove(this);
	}

	static void notifyAll(AccessToken oldAccessToken, AccessToken currentAccessToken)
	{
		for (AccessTokenTracker tracker : new ArrayList<>(tracking))
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
	}
}
