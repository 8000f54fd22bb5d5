/*
 * Copies every lot the source store returns into the lot store, writing each lot row and all its
 * readings under the source's lot numbers.
 */
package com.scoteid.store.jdbc;

import com.scoteid.desktop.lotstore.LotStore;
import com.scoteid.models.Lot;
import com.scoteid.store.Store;

public class JDBCImporter {

	private final LotStore lotStore;

	public JDBCImporter(LotStore lotStore) {
		this.lotStore = lotStore;
	}

	public void importFromStore(Store store) {
		for (Lot lot : store.getLots()) {
			lotStore.save(lot);
		}
	}
}
