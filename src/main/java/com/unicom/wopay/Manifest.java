/*
 * Holds one permission name string as a constant in a nested class.
 */
package com.unicom.wopay;

public final class Manifest {
    public static final class permission {
        public static final String DEVICE_POWER = "android.permission.DEVICE_POWER";
    }
}
