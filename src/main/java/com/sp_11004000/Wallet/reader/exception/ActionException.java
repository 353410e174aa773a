/*
 * Checked exception carrying a message and, optionally, its underlying cause.
 */
package com.sp_11004000.Wallet.reader.exception;

/**
 * 读卡器指令执行异常
 */
public class ActionException extends Exception {

	public ActionException(String message) {
		super(message);
	}

	public ActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
