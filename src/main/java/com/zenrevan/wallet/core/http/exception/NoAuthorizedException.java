/*
 * Checked exception that BaseGateWay throws when a response has HTTP status 401.
 */
package com.zenrevan.wallet.core.http.exception;

public class NoAuthorizedException extends Exception {}
