/*
 * Holds two shared string constants: a dialog tag and a status value.
 */
package cn.sysavex.wallet.home.sp.membership;

public class CommonVariables {
	public final static String INFO_DIALOG_TAG = "INFO_DIALOG_TAG";
	public static final String STATUS = "00000000";
}
