/*
 * Holds one shared Properties object whose missing keys fall back to defaults.properties, loaded
 * from the classpath beside this class, with the user's settings file laid over them when it
 * exists. Typed getters read keys through get, which trims each value, then parse numbers or
 * booleans from it. save writes only the overriding layer, not the defaults. The manager also
 * creates, once, the lot store in a lots database under the document root.
 */
package com.scoteid.settings;

import com.scoteid.desktop.lotstore.LotStore;
import com.scoteid.models.Lot;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

// The program's settings: a properties file over the defaults shipped beside this class.
public class SettingsManager {

	private static final String HOME = System.getProperty("user.home") + File.separator + ".scoteid";
	/**
	 * sharedInstance(String) can replace this at any time; otherwise it is created on first use
	 * from the home folder.
	 */
	private static SettingsManager instance = null;
	private final File file;
	private final Properties settings;
	private LotStore lotStore = null;

	private SettingsManager(File file) {
		this.file = file;
		Properties defaults = new Properties();
		settings = new Properties(defaults);
		try {
			// Defaults load before the file so the file's values take precedence. A read failure
			// stops construction with an unchecked error.
			defaults.load(SettingsManager.class.getResourceAsStream("defaults.properties"));
			if (file.exists()) {
				Reader r = new FileReader(file);
				settings.load(r);
				r.close();
			}
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static SettingsManager sharedInstance(String file) {
		// Each call builds a new manager and makes it the shared one; objects already holding the
		// old manager keep it.
		instance = new SettingsManager(new File(file));
		return instance;
	}

	public static SettingsManager sharedInstance() {
		if (instance == null) {
			instance = new SettingsManager(new File(HOME, "settings.properties"));
		}
		return instance;
	}

	public Properties getSettings() {
		return settings;
	}

	public void save() throws IOException {
		Writer w = new FileWriter(file);
		settings.store(w, null);
		w.close();
	}

	private String get(String key) {
		return settings.getProperty(key).trim();
	}

	public List<ReaderConfiguration> getReaderConfigurations() {
		List<ReaderConfiguration> configurations = new ArrayList<ReaderConfiguration>();
		// readers is a comma list of id@address entries. For example "ascii@host:4001, ascii"
		// gives two configurations, the second with an empty address. The split limit of 2 keeps
		// any later @ inside the address, and entries with an empty id are skipped.
		for (String entry : get("readers").split(",")) {
			String[] parts = entry.trim().split("@", 2);
			if (!parts[0].isEmpty()) {
				configurations.add(new ReaderConfiguration(parts[0], parts.length > 1 ? parts[1] : ""));
			}
		}
		return configurations;
	}

	public String getDocumentRoot() {
		String root = get("documentRoot");
		// An empty documentRoot means the .scoteid folder in the user's home.
		return root.isEmpty() ? HOME : root;
	}

	public int getLotNumberOffset() {
		return Integer.parseInt(get("lotNumberOffset"));
	}

	public int getFilterLotCount() {
		return Integer.parseInt(get("filterLotCount"));
	}

	public boolean getRawDataLogging() {
		return Boolean.parseBoolean(get("rawDataLogging"));
	}

	public boolean getAutoStart() {
		return Boolean.parseBoolean(get("autoStart"));
	}

	public boolean getTouchScreenUI() {
		return Boolean.parseBoolean(get("touchScreenUI"));
	}

	public boolean readerSettingsLocked() {
		return Boolean.parseBoolean(get("readerSettingsLocked"));
	}

	public boolean isUIOptionSet(int option) {
		// uiOptions is a bit mask: with the value 5, options 1 and 4 are set and option 2 is not.
		return (Integer.parseInt(get("uiOptions")) & option) != 0;
	}

	public boolean isPasswordOptionSet(int option) {
		// Password options count only while a password is set, whatever the mask holds.
		return !getPassword().isEmpty() && (Integer.parseInt(get("passwordOptions")) & option) != 0;
	}

	public String getPassword() {
		return get("password");
	}

	public String getUpdateUrl() {
		return get("updateUrl");
	}

	public Lot getDefaultLot() {
		Lot lot = new Lot();
		lot.setLocation(get("defaultLocation"));
		return lot;
	}

	public synchronized LotStore getLotStore() {
		if (lotStore == null) {
			// Created on the first call only, from the document root at that time, and returned
			// without being started; start must be called before use.
			lotStore = new LotStore("jdbc:h2:" + new File(getDocumentRoot(), "lots").getAbsolutePath());
		}
		return lotStore;
	}
}
