/*
 * Holds a reader's type id and address text. getConnectorFactory builds a new factory on each
 * call, or returns null when the address is empty.
 */
package com.scoteid.settings;

import com.scoteid.connector.ConnectorFactory;

public class ReaderConfiguration {

	private final String id;
	private final String address;

	public ReaderConfiguration(String id, String address) {
		this.id = id;
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public ConnectorFactory getConnectorFactory() {
		return address.isEmpty() ? null : new ConnectorFactory(address);
	}
}
