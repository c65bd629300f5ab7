package com.ironsource.adqualitysdk.sdk.tracking;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

final class ab$5 extends ip {
    private ab ﻐ;

    ab$5(ab owner) {
        super();
        ﻐ = owner;
    }

    @Override
    public final void ﾇ() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        List tmpList = new ArrayList<>(ab.access$15700(ﻐ).values());
        ab.access$15700(ﻐ).clear();
        for (aa state : (List<aa>) tmpList) {
            aa.ﻛ(new Object[]{state}, -2010978020, 2010978021,
                    ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class)
                    .invoke(null, state)).intValue());
        }
    }
}
