/*
 * An ip task that, if aa.access$14500 accepts the captured activity, reports it stopped to the jg
 * from aa.ﻛ. It then calls J_ when the activity is finishing and access$16700 holds but
 * access$15700 does not.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import android.app.Activity;

final class aa$10 extends ip {
    private aa ﻛ;
    private Activity ｋ;

    aa$10(aa owner, Activity activity) {
        super();
        ﻛ = owner;
        ｋ = activity;
    }

    @Override
    public final void ﾇ() {
        if (aa.access$14500(ﻛ, ｋ)) {
            ((jg) aa.ﻛ(new Object[]{ﻛ}, 327747343, -327747339, (int) System.currentTimeMillis())).onActivityStopped(ｋ);
            if (aa.access$16700(ﻛ) && !aa.access$15700(ﻛ) && ｋ.isFinishing()) {
                ﻛ.J_(ｋ);
            }
        }
    }
}
