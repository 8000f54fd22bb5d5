/*
 * Points updateUrl at a local file and writes four versions in turn; only 1.0.1 is newer than
 * VERSION, while 1.0 counts as equal because its missing part reads as 0.
 */
package uk.co.brivito.scoteid.desktop.swing;

import static org.junit.Assert.*;

import com.scoteid.settings.SettingsManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateCheckWorkerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void onlyANewerVersionIsAnUpdate() throws Exception {
		File settings = folder.newFile("settings.properties");
		File version = folder.newFile("version.txt");
		Files.writeString(settings.toPath(), "updateUrl=" + version.toURI());
		SettingsManager.sharedInstance(settings.getPath());
		for (String v : new String[] {"1.0.1", "1.0.0", "1.0", "0.9.9"}) {
			Files.writeString(version.toPath(), v + "\n");
			// doInBackground runs directly on the test thread; the version string labels any
			// failure.
			assertEquals(v, v.equals("1.0.1"), new UpdateCheckWorker().doInBackground());
		}
	}
}
