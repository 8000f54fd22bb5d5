/*
 * Checked error raised when a socket to a reader address fails.
 */
package com.scoteid.connector;

public class ConnectorConnectionError extends Exception {

	public ConnectorConnectionError(String message) {
		super(message);
	}
}
