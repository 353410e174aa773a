package com.zenrevan.wallet.core.se;

/**
 * Details of an SException: the error code (-1 generic, -2 6283, -3 6700, -4 6982, -5 6985,
 * -6 6A86, -7 6D00, -8 6E00, -14 PIN blocked, -15 PIN wrong, -16 IOException, -17 6A82) and, for
 * -15, the PIN tries left.
 */
public class SExceptionInfo {
	public int errCode;
	public int leftPinCount;
}
