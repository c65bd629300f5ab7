// Stand-in for the Zendesk SDK's logger switch.
package com.zendesk.logger;

public final class Logger
{
	public static volatile boolean loggable;

	public static void setLoggable(boolean enabled)
	{
		loggable = enabled;
	}
}
