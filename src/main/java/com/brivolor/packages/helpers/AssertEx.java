/*
 * Checks a condition and throws AssertionError with the message only in test builds.
 */
package com.brivolor.packages.helpers;

import com.brivolor.cradleofempires.andr.MainApplication;

public class AssertEx
{
    public static void that(boolean condition, String message)
    {
        // In other builds a false condition is ignored and the call returns normally.
        if (MainApplication.BUILD_TYPE_TEST && !condition)
        {
            throw new AssertionError(message);
        }
    }
}
