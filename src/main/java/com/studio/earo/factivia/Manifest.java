/*
 * Holds the package's cloud-to-device messaging permission name as a string constant.
 */
package com.studio.earo.factivia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.studio.earo.factivia.permission.C2D_MESSAGE";
    }
}
