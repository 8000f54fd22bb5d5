/*
 * A lot source that can be started, read for its lots, and shut down.
 */
package com.scoteid.store;

import com.scoteid.models.Lot;

import java.util.List;

public interface Store {

	void start();

	void shutdown();

	List<Lot> getLots();
}
