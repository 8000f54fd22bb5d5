/*
 * At start, loads plug-ins through the Java service loader from the jar files in the plugins
 * folder under the document root. They are kept in one shared list, and shutdown calls each one's
 * shutdown in turn.
 */
package com.scoteid.plugin;

import com.scoteid.settings.SettingsManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PluginManager {

	private static final PluginManager instance = new PluginManager();
	private final List<Plugin> plugins = new ArrayList<Plugin>();

	public static PluginManager sharedInstance() {
		return instance;
	}

	public void start() {
		File[] files = new File(SettingsManager.sharedInstance().getDocumentRoot(), "plugins").listFiles();
		// If the folder is missing, or the path is not a folder, listFiles returns null and the
		// list stays empty.
		if (files == null) {
			return;
		}
		List<URL> jars = new ArrayList<URL>();
		try {
			for (File f : files) {
				if (f.getName().endsWith(".jar")) {
					jars.add(f.toURI().toURL());
				}
			}
		} catch (MalformedURLException ex) {
			// A malformed URL ends the scan, but the jars found before it are still loaded.
			Logger.getLogger(PluginManager.class.getName()).log(Level.SEVERE, null, ex);
		}
		// The application's own loader is the parent, so plug-in classes resolve the Plugin
		// interface and models from it.
		ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), PluginManager.class.getClassLoader());
		for (Plugin p : ServiceLoader.load(Plugin.class, loader)) {
			plugins.add(p);
		}
	}

	public List<Plugin> getLoadedPlugins() {
		return plugins;
	}

	public void shutdown() {
		for (Plugin p : plugins) {
			p.shutdown();
		}
	}
}
