/*
 * Reuses the lot store's table code against a second JDBC url and exposes it as a Store, keeping
 * one shared instance for the current connection string.
 */
package com.scoteid.store.sqlite;

import com.scoteid.desktop.lotstore.LotStore;
import com.scoteid.desktop.lotstore.LotStoreConnectionError;
import com.scoteid.store.Store;

// The legacy SQLite file: the same tables as the lot store's.
public class SqliteStore extends LotStore implements Store {

	private static String connectionString = null;
	private static SqliteStore instance = null;

	private SqliteStore(String url) {
		super(url);
	}

	public static void setConnectionString(String url) {
		connectionString = url;
		// Dropping the instance makes the next sharedInstance call build a store for the new url;
		// the old instance is not shut down here.
		instance = null;
	}

	public static SqliteStore sharedInstance() {
		if (instance == null) {
			instance = new SqliteStore(connectionString);
		}
		return instance;
	}

	@Override
	public void start() {
		try {
			super.start();
		} catch (LotStoreConnectionError ex) {
			// The connection error is rethrown unchecked because Store.start declares no checked
			// exception.
			throw new IllegalStateException(ex);
		}
	}
}
