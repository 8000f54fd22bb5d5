/*
 * Wraps the SQL error raised while the lot store opens its database.
 */
package com.scoteid.desktop.lotstore;

public class LotStoreConnectionError extends Exception {

	public LotStoreConnectionError(Throwable cause) {
		super(cause);
	}
}
