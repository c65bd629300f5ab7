package com.ironsource.adqualitysdk.sdk.tracking;

import org.json.JSONObject;

final class ab$3 extends ip {
    private ab ｋ;
    private JSONObject ﾇ;
    private ir ﻛ;
    private q ﻐ;
    private jj ﾒ;

    ab$3(ab owner, JSONObject json, ir eventSink, q config, jj reporter) {
        super();
        ｋ = owner;
        ﾇ = json;
        ﻛ = eventSink;
        ﻐ = config;
        ﾒ = reporter;
    }

    @Override
    public final void ﾇ() {
        String key = ab.access$17200(ﾇ);
        aa state = (aa) ab.access$15700(ｋ).get(key);
        if (state == null) {
            state = new aa(ﾇ, ﻛ);
            ab.access$15700(ｋ).put(key, state);
        } else {
            state.ﻐ(ﻛ);
            state.ﻐ(ﾇ);
        }
        state.ｋ(ﻐ);
        state.ﻛ(ﾒ);
    }
}
