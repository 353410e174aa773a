package cn.sysavex.wallet.sp;

/**
 * Thrown when the wallet refuses the SP app (signature check failed).
 */
public class AuthenticationFailedException extends Exception {
}
