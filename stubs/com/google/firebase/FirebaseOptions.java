// Stand-in for Firebase's FirebaseOptions (the app's Firebase project settings).
package com.google.firebase;

public final class FirebaseOptions
{
	private final String applicationId;

	FirebaseOptions(String applicationId)
	{
		this.applicationId = applicationId;
	}

	public String getApplicationId()
	{
		return applicationId;
	}
}
