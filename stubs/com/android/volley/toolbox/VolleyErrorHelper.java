/*
 * Stand-in for the project's Volley error helper (a class the payment library kept in Volley's
 * package; Volley itself has none). It names an error by the key HttpState looks up: the HTTP
 * status when the server answered, else the kind of error.
 */
package com.android.volley.toolbox;

import com.android.volley.VolleyError;

public class VolleyErrorHelper {

	public static String getMessage(VolleyError error) {
		if (error == null) return "";
		if (error.networkResponse != null && !(error instanceof com.android.volley.ParseError)) {
			return String.valueOf(error.networkResponse.statusCode);
		}
		return error.getClass().getSimpleName();
	}
}
