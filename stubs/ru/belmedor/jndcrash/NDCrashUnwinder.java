// Stand-in for the NDCrash native crash reporter's choice of stack unwinder.
package ru.belmedor.jndcrash;

public enum NDCrashUnwinder
{
	libunwind,
	libunwindstack
}
