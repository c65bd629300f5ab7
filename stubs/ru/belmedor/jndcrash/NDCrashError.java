// Stand-in for the NDCrash native crash reporter's result codes.
package ru.belmedor.jndcrash;

public enum NDCrashError
{
	ok,
	error_not_supported,
	error_already_initialized,
	error_not_initialized
}
