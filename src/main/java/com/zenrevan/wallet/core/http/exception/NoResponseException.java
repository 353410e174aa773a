package com.zenrevan.wallet.core.http.exception;

/**
 * Thrown when the server can't be reached, times out, answers 503 or sends no result.
 */
public class NoResponseException extends Exception {}
