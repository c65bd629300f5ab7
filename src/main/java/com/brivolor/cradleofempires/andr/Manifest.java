/*
 * Exposes one custom permission name as a string constant for other code.
 */
package com.brivolor.cradleofempires.andr;

public final class Manifest {

    static public final class permission {
        public static final String C2D_MESSAGE = "com.brivolor.cradleofempires.andr.permission.C2D_MESSAGE";
    }
}
