/*
 * Builds a reader from its configuration, or throws a configuration error.
 */
package com.scoteid.reader;

import com.scoteid.connector.ConnectorConfigurationError;
import com.scoteid.settings.ReaderConfiguration;

public interface ReaderFactory {

	Reader createReader(ReaderConfiguration configuration) throws ConnectorConfigurationError;
}
