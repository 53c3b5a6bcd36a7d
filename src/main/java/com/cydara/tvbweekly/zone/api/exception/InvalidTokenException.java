/*
 * Checked exception that carries the APIError describing a rejected token, so whoever catches it
 * can read the error details through getError.
 */
package com.cydara.tvbweekly.zone.api.exception;

import com.cydara.tvbweekly.zone.api.struct.APIError;

public class InvalidTokenException extends Exception {

	private static final long serialVersionUID = 2450076976655659428L;
	
	private APIError error = null;

	public InvalidTokenException(APIError error) {
		this.error = error;
	}

	public APIError getError() {
		return this.error;
	}
}
