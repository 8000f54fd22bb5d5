/*
 * Swing table model with one row per lot: lot number, formatted date, location and reading count.
 * The rows come from a list fetched from the lot store once and then extended in memory by add.
 */
package com.scoteid.desktop.documentcollection;

import com.scoteid.desktop.lotstore.LotStore;
import com.scoteid.models.Lot;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

// The lots the main window lists: the stored ones, loaded on first use, then each lot added.
public class DocumentCollection extends AbstractTableModel {

	private static final String[] COLUMNS = {"Lot", "Date", "Location", "Reads"};
	private final LotStore store;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
	private List<Lot> lots = null;

	public DocumentCollection(LotStore store) {
		this.store = store;
	}

	/**
	 * The first row count or cell request queries the store, and every later call reuses that
	 * list. After that only add changes what the table shows.
	 */
	private List<Lot> getLots() {
		if (lots == null) {
			lots = store.getLots();
		}
		return lots;
	}

	public void add(final Lot lot) {
		// The append and the change notice run on the event dispatch thread, the same thread that
		// reads the list for painting.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getLots().add(lot);
				fireTableDataChanged();
			}
		});
	}

	public int getRowCount() {
		return getLots().size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Object getValueAt(int row, int column) {
		Lot lot = getLots().get(row);
		switch (column) {
		case 0:
			return lot.getLotNumber();
		case 1:
			return dateFormat.format(lot.getDate());
		case 2:
			return lot.getLocation();
		default:
			// Any column index past 2 falls through to the reading count.
			return lot.getReadings().size();
		}
	}
}
