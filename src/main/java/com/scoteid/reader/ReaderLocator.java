/*
 * Maps a reader type id to its factory. Only "ascii" is known; any other id, including null, gives
 * null.
 */
package com.scoteid.reader;

import com.scoteid.settings.ReaderConfiguration;

public class ReaderLocator {

	public static ReaderFactory getFactory(String id) {
		if (!"ascii".equals(id)) {
			return null;
		}
		return new ReaderFactory() {
			public Reader createReader(ReaderConfiguration configuration) {
				return new AsciiReader(configuration.getConnectorFactory());
			}
		};
	}
}
