/*
 * Holds permission name strings as constants for use in code.
 */
package cn.sysavex.wallet;

public final class Manifest {
    public static final class permission {
        public static final String DEVICE_POWER="android.permission.DEVICE_POWER";
		public static final String WalLetPermiSiOn="cn.sysavex.wallet.WalLetPermiSiOn";
    }
}
