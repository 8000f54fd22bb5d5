/*
 * At start, parses each .xml file in the data folder under the configured document root into one
 * Lot, from the root element's number, date (epoch milliseconds) and location attributes plus one
 * TagReading per reading element, and keeps them in memory for getLots. A file that fails to parse
 * or convert is logged with its path and skipped; shutdown does nothing.
 */
package com.scoteid.store.xml;

import com.scoteid.models.Lot;
import com.scoteid.models.TagReading;
import com.scoteid.settings.SettingsManager;
import com.scoteid.store.Store;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// The legacy XML folder: each <documentRoot>/data/*.xml holds one lot with its readings.
public class XMLStore implements Store {

	private final List<Lot> lots = new ArrayList<Lot>();

	public void start() {
		File[] files = new File(SettingsManager.sharedInstance().getDocumentRoot(), "data").listFiles();
		for (File f : files) {
			if (!f.getName().endsWith(".xml")) {
				continue;
			}
			try {
				Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
				Lot lot = new Lot();
				lot.setLotNumber(Integer.parseInt(e.getAttribute("number")));
				lot.setDate(new Date(Long.parseLong(e.getAttribute("date"))));
				lot.setLocation(e.getAttribute("location"));
				NodeList readings = e.getElementsByTagName("reading");
				for (int i = 0; i < readings.getLength(); i++) {
					Element r = (Element) readings.item(i);
					lot.addReading(new TagReading(r.getAttribute("tag"), new Date(Long.parseLong(r.getAttribute("time")))));
				}
				// Added only after every reading has converted, so a bad file leaves no partial
				// lot in the list.
				lots.add(lot);
			} catch (Exception ex) {
				Logger.getLogger(XMLStore.class.getName()).log(Level.SEVERE, f.getPath(), ex);
			}
		}
	}

	public void shutdown() {
	}

	public List<Lot> getLots() {
		// Returns the field itself, so callers share and can change the store's list.
		return lots;
	}
}
