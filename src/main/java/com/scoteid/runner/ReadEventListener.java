/*
 * Callbacks a Runner makes in each session: start, lots, readings, completed lots, errors, then
 * stop.
 */
package com.scoteid.runner;

import com.scoteid.models.Lot;
import com.scoteid.models.TagReading;

public interface ReadEventListener {

	void sessionStart();

	void sessionStop();

	void newLot(Lot lot);

	void readReceived(TagReading reading);

	void lotComplete(Lot lot);

	void readError(String message);
}
