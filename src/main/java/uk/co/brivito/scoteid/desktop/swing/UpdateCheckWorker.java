/*
 * Reads the first line at the configured update URL as a dotted version and returns true only if
 * it is numerically higher than VERSION; an empty URL means no check.
 */
package uk.co.brivito.scoteid.desktop.swing;

import com.scoteid.settings.SettingsManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingWorker;

public class UpdateCheckWorker extends SwingWorker<Boolean, Boolean> {

	// keep equal to the version in pom.xml
	public static final String VERSION = "1.0.0";

	@Override
	public Boolean doInBackground() throws Exception {
		String url = SettingsManager.sharedInstance().getUpdateUrl();
		if (url.isEmpty()) {
			return false;
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8));
		String[] available = r.readLine().trim().split("\\.");
		r.close();
		String[] own = VERSION.split("\\.");
		// Missing parts count as 0, so 1.0 equals 1.0.0; for 1.0.1 the third part, 1 against 0,
		// decides true.
		for (int i = 0; i < Math.max(available.length, own.length); i++) {
			int a = i < available.length ? Integer.parseInt(available[i]) : 0;
			int o = i < own.length ? Integer.parseInt(own[i]) : 0;
			if (a != o) {
				return a > o;
			}
		}
		return false;
	}
}
