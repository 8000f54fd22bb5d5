/*
 * Pulls events from one reading stream on the calling thread and turns them into listener
 * callbacks. sessionStart comes first, newLot and lotComplete bracket each lot, and readReceived
 * follows each reading. sessionStop comes last, after the stream is closed.
 */
package com.scoteid.runner;

import com.scoteid.io.ReadingInputStream;
import com.scoteid.models.Lot;
import com.scoteid.models.TagReading;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Reads a stream to its end, or until interrupted, and tells the listeners of each event.
public class Runner implements Runnable {

	private final ReadingInputStream in;
	private final List<ReadEventListener> listeners = new ArrayList<ReadEventListener>();

	public Runner(ReadingInputStream in) {
		this.in = in;
	}

	public void addReadEventListener(ReadEventListener listener) {
		listeners.add(listener);
	}

	public void run() {
		for (ReadEventListener l : listeners) l.sessionStart();
		Lot lot = null;
		try {
			Object event;
			while ((event = in.read()) != null) {
				if (event instanceof Lot) {
					// A lot break completes the previous lot before the new one starts.
					if (lot != null) {
						for (ReadEventListener l : listeners) l.lotComplete(lot);
					}
					lot = (Lot) event;
					for (ReadEventListener l : listeners) l.newLot(lot);
				} else {
					TagReading reading = (TagReading) event;
					// Readings before the first lot still reach listeners but belong to no lot.
					if (lot != null) {
						lot.addReading(reading);
					}
					for (ReadEventListener l : listeners) l.readReceived(reading);
				}
			}
		} catch (IOException ex) {
			// A read error ends the session after one readError; the open lot is still completed
			// below.
			for (ReadEventListener l : listeners) l.readError(ex.getMessage());
		} catch (InterruptedException ex) {
			// Stop: the session ends
		}
		// This runs after a normal end, an error or an interrupt alike.
		if (lot != null) {
			for (ReadEventListener l : listeners) l.lotComplete(lot);
		}
		try {
			in.close();
		} catch (IOException ex) {
		}
		for (ReadEventListener l : listeners) l.sessionStop();
	}
}
