package com.zenrevan.wallet.core.http.exception;

/**
 * Thrown when the device has no connected network.
 */
public class NoNetworkException extends Exception {}
