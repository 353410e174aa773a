/*
 * Card reader error message whose text form is built from fixed values rather than stored fields.
 */
package com.sylador;

/**
 * 读卡器错误信息
 *
 */
public final class ErrorMessage {

	public final String toString() {
		// Appending a null String writes "null", so this always returns "ErrorMessage [errCode=0,
		// description=null]".
		return new StringBuilder("ErrorMessage [errCode=").append(0).append(", description=").append((String) null)
				.append("]").toString();
	}
}
