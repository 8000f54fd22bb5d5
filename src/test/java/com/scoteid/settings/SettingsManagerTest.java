/*
 * Loads a settings file, checks reader, option bit, password and default values, then changes the
 * password and default location, saves, reloads and checks both changes.
 */
package com.scoteid.settings;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsASettingsFileAndSavesItBack() throws Exception {
		File file = folder.newFile("settings.properties");
		Files.writeString(file.toPath(), "readers=ascii@localhost:4001, ascii\nuiOptions=20\npassword=secret\npasswordOptions=8\ndefaultLocation=Market\n");
		SettingsManager settings = SettingsManager.sharedInstance(file.getPath());
		assertNotNull(settings.getReaderConfigurations().get(0).getConnectorFactory());
		assertNull(settings.getReaderConfigurations().get(1).getConnectorFactory());
		// uiOptions 20 is 16 plus 4, so bit 16 is set and bit 8 is not.
		assertTrue(settings.isUIOptionSet(16) && !settings.isUIOptionSet(8));
		assertTrue(settings.isPasswordOptionSet(8) && !settings.isPasswordOptionSet(16));
		// The file sets no filter lot count, so the default of 1 applies.
		assertEquals(1, settings.getFilterLotCount());

		settings.getSettings().setProperty("password", "");
		settings.getSettings().setProperty("defaultLocation", "Farm");
		settings.save();
		settings = SettingsManager.sharedInstance(file.getPath());
		assertEquals("Farm", settings.getDefaultLot().getLocation());
		// An empty password turns the password option off although passwordOptions is still 8.
		assertFalse(settings.isPasswordOptionSet(8));
	}
}
