/*
 * The nested Result has a no-arg constructor plus setters, so it can be filled field by field
 * after creation.
 */
package com.zenrevan.wallet.core.http.model;

/**
 * The result part every reply carries: {"result":{"code":0,"message":"title|text"}}.
 */
public class ResultRs {
	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static class Result {
		/**
		 * A primitive, so a Result whose code is never set reads 0, the success value.
		 */
		private int code;
		private String message;

		public Result() {}

		public Result(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
