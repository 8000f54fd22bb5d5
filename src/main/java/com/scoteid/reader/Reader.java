/*
 * Operations on one tag reader: open and close its link, get a stream of live reads or of
 * downloaded stored reads, and clear the tags it has stored.
 */
package com.scoteid.reader;

import com.scoteid.connector.ConnectorConfigurationError;
import com.scoteid.connector.ConnectorConnectionError;
import com.scoteid.io.ReadingInputStream;

import java.io.IOException;

// A tag reader; one that cannot do an operation throws UnsupportedOperationException.
public interface Reader {

	void connect() throws IOException, ConnectorConnectionError, ConnectorConfigurationError;

	void close() throws IOException;

	ReadingInputStream getDribbleInputStream() throws IOException;

	ReadingInputStream getBatchInputStream() throws IOException;

	void clearTagStore() throws IOException;
}
