/*
 * Checked error raised when a reader address cannot be parsed or resolved.
 */
package com.scoteid.connector;

public class ConnectorConfigurationError extends Exception {

	public ConnectorConfigurationError(String message) {
		super(message);
	}
}
