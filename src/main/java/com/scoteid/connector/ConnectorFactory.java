/*
 * Opens a TCP socket to a "host:port" address. Parse and lookup failures are reported as
 * configuration errors, and other I/O failures as connection errors.
 */
package com.scoteid.connector;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class ConnectorFactory {

	private final String address;

	public ConnectorFactory(String address) {
		this.address = address;
	}

	public Socket connect() throws ConnectorConnectionError, ConnectorConfigurationError {
		// The address is split at the last colon, so "host:4001" gives host "host" and port 4001.
		// With no colon the index is -1, substring throws, and the caller gets a bad-address
		// error.
		int colon = address.lastIndexOf(':');
		try {
			return new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
		} catch (IllegalArgumentException | IndexOutOfBoundsException | UnknownHostException ex) {
			throw new ConnectorConfigurationError("Bad reader address " + address);
		} catch (IOException ex) {
			throw new ConnectorConnectionError(address + ": " + ex.getMessage());
		}
	}
}
