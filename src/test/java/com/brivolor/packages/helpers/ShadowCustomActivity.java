/*
 * Replaces CustomActivity's two native permission callbacks with Java code that records each call
 * as a "granted" or "denied" string with its code, in a shared static list.
 */
package com.brivolor.packages.helpers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Records what CustomActivity sends to native code. */
@Implements(CustomActivity.class)
public class ShadowCustomActivity extends ShadowActivity
{
	/**
	 * The list is static and shared by all tests, and it is never cleared here, so tests clear it
	 * before use.
	 */
	public static final List<String> calls = new ArrayList<>();

	@Implementation
	protected static void nativePermissionGranted(int pid)
	{
		calls.add("granted " + pid);
	}

	@Implementation
	protected static void nativePermissionDenied(int pid)
	{
		calls.add("denied " + pid);
	}
}
