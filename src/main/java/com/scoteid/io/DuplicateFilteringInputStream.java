/*
 * Wraps another reading stream and keeps one tag set per recent lot, newest first. A lot event
 * opens a new set and trims the list, and a reading passes only when its tag is in none of the
 * sets.
 */
package com.scoteid.io;

import com.scoteid.models.Lot;
import com.scoteid.models.TagReading;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

// Drops a reading whose tag was already passed in the current lot or the filterLotCount - 1 lots before it.
public class DuplicateFilteringInputStream extends ReadingInputStream {

	private final LinkedList<Set<String>> lots = new LinkedList<Set<String>>();
	private int filterLotCount = 1;

	public DuplicateFilteringInputStream(ReadingInputStream in) {
		super(in);
		// The list starts with one set, so readings that arrive before any lot break are filtered
		// too.
		lots.add(new HashSet<String>());
	}

	public void setFilterLotCount(int filterLotCount) {
		this.filterLotCount = filterLotCount;
	}

	public Object read() throws IOException, InterruptedException {
		while (true) {
			Object event = in.read();
			if (event instanceof Lot) {
				lots.addFirst(new HashSet<String>());
				// With a count of 2, the new lot's set and the previous lot's set are kept, so a
				// tag read in the last lot is dropped again now.
				while (lots.size() > filterLotCount) {
					lots.removeLast();
				}
			}
			// Lot events and the null that ends the stream always pass.
			if (!(event instanceof TagReading) || !seen(((TagReading) event).getTag())) {
				return event;
			}
		}
	}

	private boolean seen(String tag) {
		for (Set<String> tags : lots) {
			if (tags.contains(tag)) {
				return true;
			}
		}
		// A tag is recorded, in the newest set, only when it passes through.
		lots.getFirst().add(tag);
		return false;
	}
}
