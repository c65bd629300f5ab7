package com.brivolor.cradleofempires.andr;

import com.brivolor.packages.helpers.CustomActivity;

/** Entrypoint for the app.
 */
public class MainActivity extends CustomActivity
{
}
