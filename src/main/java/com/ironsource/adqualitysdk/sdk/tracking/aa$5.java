/*
 * An ip task that, if aa.access$14500 accepts the owner and the captured activity, passes that
 * activity to dH_ on the jg object returned by aa.ﻛ; otherwise it does nothing.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;

final class aa$5 extends ip {
    private aa ﻐ;
    private Activity ｋ;

    aa$5(aa owner, Activity activity) {
        super();
        ﻐ = owner;
        ｋ = activity;
    }

    @Override
    public final void ﾇ() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (aa.access$14500(ﻐ, ｋ)) {
            ((jg) aa.ﻛ(new Object[]{ﻐ}, 327747343, -327747339, (int) System.currentTimeMillis())).dH_(ｋ);
        }
    }
}
