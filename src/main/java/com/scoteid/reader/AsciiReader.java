/*
 * Talks to a tag reader over an ASCII line protocol on one socket. connect opens the socket and
 * its line reader and writer, which both stream factories and clearTagStore then use, so connect
 * must come first. All of them share one input, so a line read by one is gone for the others.
 */
package com.scoteid.reader;

import com.scoteid.connector.ConnectorConfigurationError;
import com.scoteid.connector.ConnectorConnectionError;
import com.scoteid.connector.ConnectorFactory;
import com.scoteid.io.ReadingInputStream;
import com.scoteid.models.Lot;
import com.scoteid.models.TagReading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// Live reads are lines; DOWNLOAD gives "LOT yyyy-MM-dd" lines, each with its tags, then END; CLEAR is answered OK.
public class AsciiReader implements Reader {

	private final ConnectorFactory connectorFactory;
	private Socket socket = null;
	private BufferedReader input;
	private Writer output;

	public AsciiReader(ConnectorFactory connectorFactory) {
		this.connectorFactory = connectorFactory;
	}

	public void connect() throws IOException, ConnectorConnectionError, ConnectorConfigurationError {
		// Connecting again first closes any socket already open.
		close();
		socket = connectorFactory.connect();
		input = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
		output = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII);
	}

	public void close() throws IOException {
		if (socket != null) {
			socket.close();
			// Clearing the field makes a repeated close do nothing.
			socket = null;
		}
	}

	public ReadingInputStream getDribbleInputStream() {
		return new ReadingInputStream() {
			public Object read() throws IOException {
				String line = readLine();
				// Each non-blank line is a tag read now; its time is the local clock at receipt.
				return line == null ? null : new TagReading(line, new Date());
			}
		};
	}

	public ReadingInputStream getBatchInputStream() throws IOException {
		// The command is sent when the stream is created, before any read.
		send("DOWNLOAD");
		return new ReadingInputStream() {
			private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			private Lot lot = null;

			public Object read() throws IOException {
				String line = readLine();
				if (line == null || line.equals("END")) {
					return null;
				}
				if (line.startsWith("LOT ")) {
					// lotFactory is the one given to the returned stream through setLotFactory.
					// Only the text after "LOT " is parsed as the date.
					lot = lotFactory.createLot();
					try {
						lot.setDate(format.parse(line.substring(4)));
					} catch (ParseException ex) {
						throw new IOException("Bad lot line from reader: " + line);
					}
					return lot;
				}
				// Tags before any LOT line get a null date. Later tags take their lot's date, not
				// a read time.
				return new TagReading(line, lot == null ? null : lot.getDate());
			}
		};
	}

	public void clearTagStore() throws IOException {
		send("CLEAR");
		String reply = readLine();
		// End of stream, a null reply, fails the same way as any reply other than OK.
		if (!"OK".equals(reply)) {
			throw new IOException("Reader did not clear its data: " + reply);
		}
	}

	private void send(String command) throws IOException {
		output.write(command + "\n");
		output.flush();
	}

	private String readLine() throws IOException {
		String line;
		// Blank lines are skipped and the kept line is trimmed, so null means only end of stream.
		do {
			line = input.readLine();
		} while (line != null && line.trim().isEmpty());
		return line == null ? null : line.trim();
	}
}
