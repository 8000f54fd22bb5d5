/*
 * Tests LotStore start-up. One test lays a legacy SQLite database and a legacy XML data folder in
 * a temporary document root, runs App's private store setup by reflection and checks both sources
 * are imported and moved aside. The other runs main in a second JVM as a rival copy and expects
 * opening the same H2 database to fail with LotStoreConnectionError.
 */
package com.scoteid.desktop.lotstore;

import static org.junit.Assert.*;

import com.scoteid.models.Lot;
import com.scoteid.settings.SettingsManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.brivito.scoteid.desktop.App;

public class LotStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void importsLegacySqliteAndXmlDataAtStart() throws Exception {
		File root = folder.getRoot();
		Statement s = DriverManager.getConnection("jdbc:sqlite:" + root + "/data.sqlite").createStatement();
		s.executeUpdate("CREATE TABLE lots(lot_number INT, lot_date BIGINT, location TEXT)");
		s.executeUpdate("CREATE TABLE readings(lot_number INT, tag TEXT, read_at BIGINT)");
		s.executeUpdate("INSERT INTO lots VALUES(3, 1000, 'Farm')");
		s.executeUpdate("INSERT INTO readings VALUES(3, 'A', 2000)");
		s.getConnection().close();
		Files.writeString(new File(folder.newFolder("data"), "5.xml").toPath(),
				"<lot number='5' date='3000' location='Mart'><reading tag='B' time='4000'/><reading tag='C' time='5000'/></lot>");
		File settings = folder.newFile("settings.properties");
		Files.writeString(settings.toPath(), "documentRoot=" + root);
		// Loading this file makes the temporary folder the document root that the setup reads
		// from.
		SettingsManager.sharedInstance(settings.getPath());

		// the program's own start of its store, without its window
		Method setupLotStore = App.class.getDeclaredMethod("setupLotStore");
		setupLotStore.setAccessible(true);
		setupLotStore.invoke(App.getInstance());
		LotStore store = App.getInstance().getLotStore();
		List<Lot> lots = store.getLots();
		store.shutdown();
		// One lot from each source: first the SQLite lot 3 with its reading time 2000, then the
		// XML lot 5 with readings B and C.
		assertEquals(2, lots.size());
		assertEquals(2000, lots.get(0).getReadings().get(0).getDate().getTime());
		assertEquals("Mart", lots.get(1).getLocation());
		assertEquals("C", lots.get(1).getReadings().get(1).getTag());
		assertTrue(new File(root, "data.sqlite_old").exists() && new File(root, "data_old").isDirectory());
	}

	@Test(timeout = 60000, expected = LotStoreConnectionError.class)
	public void secondCopyIsRefused() throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		Process other = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), getClass().getName(), folder.getRoot().getPath()).start();
		try {
			// Waits for the s of the child's started line, so its store is open before this one
			// tries.
			assertEquals('s', other.getInputStream().read());
			new LotStore("jdbc:h2:" + folder.getRoot() + "/lots").start();
		} finally {
			// In finally so the child, which would otherwise sleep 60 s, ends with the test.
			other.destroy();
		}
	}

	// the other copy: starts the store in the folder given, says so and keeps it open
	public static void main(String[] args) throws Exception {
		new LotStore("jdbc:h2:" + args[0] + "/lots").start();
		System.out.println("started");
		Thread.sleep(60000);
	}
}
