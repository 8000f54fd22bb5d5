/*
 * Stores lots and their tag readings in two tables over one JDBC connection. It also hands out a
 * lot factory whose lots write themselves to those tables as readings arrive. start must run
 * first: it opens the connection, creates the tables if they are absent and records the highest
 * stored lot number, which nextLotNumber and insertLot keep current from then on. The connection
 * is used only inside methods synchronized on the store. SQL errors after start are logged, not
 * thrown.
 */
package com.scoteid.desktop.lotstore;

import com.scoteid.models.Lot;
import com.scoteid.models.LotFactory;
import com.scoteid.models.TagReading;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

// Keeps the lots and their readings in a JDBC database, dates as epoch milliseconds.
public class LotStore {

	private final String url;
	private Connection connection;
	/**
	 * Floor for newly numbered lots; nextLotNumber never goes below it.
	 */
	private int lotNumberOffset = 0;
	private int highestLotNumber = 0;

	public LotStore(String url) {
		this.url = url;
	}

	public synchronized void start() throws LotStoreConnectionError {
		try {
			connection = DriverManager.getConnection(url);
			Statement s = connection.createStatement();
			s.execute("CREATE TABLE IF NOT EXISTS lots(lot_number INT, lot_date BIGINT, location VARCHAR(255))");
			s.execute("CREATE TABLE IF NOT EXISTS readings(lot_number INT, tag VARCHAR(64), read_at BIGINT)");
			ResultSet r = s.executeQuery("SELECT MAX(lot_number) FROM lots");
			// MAX over an empty table still yields one row holding SQL NULL, which getInt reads as
			// 0, so numbering then starts from the offset.
			r.next();
			highestLotNumber = r.getInt(1);
			s.close();
		} catch (SQLException ex) {
			throw new LotStoreConnectionError(ex);
		}
	}

	public synchronized void shutdown() {
		try {
			connection.close();
		} catch (SQLException ex) {
		}
	}

	public synchronized void setLotNumberOffset(int lotNumberOffset) {
		this.lotNumberOffset = lotNumberOffset;
	}

	public synchronized List<Lot> getLots() {
		// Lots are keyed by number so each reading row can find its lot, and insertion order keeps
		// the ascending query order. If a lot number repeats, only its last row is kept.
		Map<Integer, Lot> lots = new LinkedHashMap<Integer, Lot>();
		try {
			Statement s = connection.createStatement();
			ResultSet r = s.executeQuery("SELECT lot_number, lot_date, location FROM lots ORDER BY lot_number");
			while (r.next()) {
				Lot lot = new Lot();
				lot.setLotNumber(r.getInt(1));
				lot.setDate(new Date(r.getLong(2)));
				lot.setLocation(r.getString(3));
				lots.put(lot.getLotNumber(), lot);
			}
			r = s.executeQuery("SELECT lot_number, tag, read_at FROM readings");
			while (r.next()) {
				lots.get(r.getInt(1)).addReading(new TagReading(r.getString(2), new Date(r.getLong(3))));
			}
			s.close();
		} catch (SQLException ex) {
			// On failure, the lots read so far are still returned.
			Logger.getLogger(LotStore.class.getName()).log(Level.SEVERE, null, ex);
		}
		return new ArrayList<Lot>(lots.values());
	}

	/**
	 * Writes a lot built elsewhere, with every reading it holds now. The lot's number also raises
	 * the highest number seen.
	 */
	public synchronized void save(Lot lot) {
		insertLot(lot);
		for (TagReading reading : lot.getReadings()) {
			insertReading(lot, reading);
		}
	}

	// each lot is numbered above the highest given or stored, or the offset, and stored with its first reading
	public LotFactory getLotFactory() {
		return new LotFactory() {
			public Lot createLot() {
				Lot lot = new Lot() {
					@Override
					public void addReading(TagReading reading) {
						super.addReading(reading);
						// The lot row is written only when its first reading arrives, so a lot
						// that never gets a reading is never stored.
						if (getReadings().size() == 1) {
							insertLot(this);
						}
						insertReading(this, reading);
					}
				};
				lot.setLotNumber(nextLotNumber());
				lot.setDate(new Date());
				return lot;
			}
		};
	}

	private synchronized int nextLotNumber() {
		// The new number is one above the larger of the highest seen and the offset. With highest
		// 12 and offset 100 it gives 101, and the next call gives 102.
		highestLotNumber = Math.max(highestLotNumber, lotNumberOffset) + 1;
		return highestLotNumber;
	}

	private synchronized void insertLot(Lot lot) {
		// This keeps later numbering above every lot stored, including lots saved with numbers of
		// their own.
		highestLotNumber = Math.max(highestLotNumber, lot.getLotNumber());
		update("INSERT INTO lots(lot_number, lot_date, location) VALUES(?, ?, ?)", lot.getLotNumber(), lot.getDate().getTime(), lot.getLocation());
	}

	private synchronized void insertReading(Lot lot, TagReading reading) {
		update("INSERT INTO readings(lot_number, tag, read_at) VALUES(?, ?, ?)", lot.getLotNumber(), reading.getTag(), reading.getDate().getTime());
	}

	/**
	 * Binds the values to the placeholders in order, starting at index 1, and logs rather than
	 * throws any SQL error.
	 */
	private void update(String sql, Object... values) {
		try {
			PreparedStatement s = connection.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				s.setObject(i + 1, values[i]);
			}
			s.executeUpdate();
			s.close();
		} catch (SQLException ex) {
			Logger.getLogger(LotStore.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
