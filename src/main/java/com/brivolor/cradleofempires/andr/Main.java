package com.brivolor.cradleofempires.andr;

import com.brivolor.CustomActivity;

/** Entrypoint for the app.
 */
public class Main extends CustomActivity
{
}
