/*
 * Tests the ascii reader against a fake device served on a free loopback port by a thread that
 * accepts one connection. Each test gets a reader from ReaderLocator's ascii factory aimed at that
 * port and connects it; the tests check the batch download, the clear command and a refused
 * connection.
 */
package com.scoteid.reader;

import static org.junit.Assert.*;

import com.scoteid.connector.ConnectorConnectionError;
import com.scoteid.io.ReadingInputStream;
import com.scoteid.models.Lot;
import com.scoteid.models.LotFactory;
import com.scoteid.models.TagReading;
import com.scoteid.settings.ReaderConfiguration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class AsciiReaderTest {

	private final ServerSocket device;

	// a device that answers DOWNLOAD with two stored sessions and CLEAR with OK
	public AsciiReaderTest() throws Exception {
		// Port 0 takes any free port; a backlog of 1 suffices for the single connection.
		device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				try (Socket s = device.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					PrintStream out = new PrintStream(s.getOutputStream(), true);
					// Answers until the client closes; unknown commands get an empty reply.
					for (String command = in.readLine(); command != null; command = in.readLine()) {
						out.print(command.equals("DOWNLOAD") ? "LOT 2026-12-01\n826000000000001\n\nLOT 2026-12-02\n826000000000002\nEND\n"
								: command.equals("CLEAR") ? "OK\n" : "");
					}
				} catch (Exception ex) {
				}
			}
		}).start();
	}

	private Reader reader() throws Exception {
		Reader reader = ReaderLocator.getFactory("ascii").createReader(new ReaderConfiguration("ascii", "localhost:" + device.getLocalPort()));
		reader.connect();
		return reader;
	}

	@Test(timeout = 10000)
	public void downloadsStoredSessionsAsDatedLots() throws Exception {
		ReadingInputStream in = reader().getBatchInputStream();
		in.setLotFactory(new LotFactory() {
			public Lot createLot() {
				return new Lot();
			}
		});
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Skips the first session's lot and its one reading.
		in.read();
		in.read();
		assertEquals("2026-12-02", day.format(((Lot) in.read()).getDate()));
		TagReading reading = (TagReading) in.read();
		assertEquals("826000000000002", reading.getTag());
		assertEquals("2026-12-02", day.format(reading.getDate()));
		// After END the stream returns null.
		assertNull(in.read());
	}

	@Test(timeout = 10000)
	public void clearsTheTagStore() throws Exception {
		reader().clearTagStore();
	}

	@Test(expected = ConnectorConnectionError.class)
	public void addressThatNothingListensOnIsRefused() throws Exception {
		// Closed before any reader connects, so nothing listens on the port; the accept thread's
		// exception is swallowed.
		device.close();
		reader();
	}
}
