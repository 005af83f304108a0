/*
 * Checks that the hints preference is read from and written to the settings file. wt.file must
 * point at the temporary file before startClient, because WtWindowManager reads its file once, on
 * first getInstance. With hints off, an automatic step stays hidden. The menu checkbox turns them
 * on, and the panel's button turns them off, each change being saved.
 */
package games.stendhal.client.gui.tutorial;

import static games.stendhal.client.gui.tutorial.GuideFixture.click;
import static games.stendhal.client.gui.tutorial.GuideFixture.menuItem;
import static games.stendhal.client.gui.tutorial.GuideFixture.push;
import static games.stendhal.client.gui.tutorial.GuideFixture.run;
import static games.stendhal.client.gui.tutorial.GuideFixture.shown;
import static games.stendhal.client.gui.tutorial.GuideFixture.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.stendhal.client.gui.j2DClient;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TutorialGuideHintsTest {
	@TempDir
	Path folder;

	@Test
	void hintsPreferenceIsKeptInTheSettingsFile() throws Exception {
		final Path settings = folder.resolve("settings.properties");
		Files.writeString(settings, TutorialGuideController.ENABLED + "=false\n");
		System.setProperty("wt.file", settings.toString());
		GuideFixture.startClient();
		push(step("first", "walk", "0_a", true));
		assertFalse(shown());

		// Selecting the menu fires menuSelected, which sets the checkbox from
		// controller.enabled(); the file says false, so it starts unselected.
		run(() -> j2DClient.get().getMainFrame().getJMenuBar().getMenu(0).setSelected(true));
		final JMenuItem hints = menuItem("Wskazówki samouczka");
		assertFalse(hints.isSelected());
		// doClick toggles the box on; the listener stores "true", saves the file and notifies the
		// controller, which shows the pending step.
		run(hints::doClick);
		assertTrue(shown());
		assertEquals("true", saved(settings));

		click("Wyłącz wskazówki");
		assertFalse(shown());
		assertEquals("false", saved(settings));
	}

	/**
	 * Reads the file back from disk, so the assertions see what save wrote and not the in-memory
	 * settings.
	 */
	private static String saved(final Path settings) throws Exception {
		final Properties properties = new Properties();
		try (Reader in = Files.newBufferedReader(settings)) {
			properties.load(in);
		}
		return properties.getProperty(TutorialGuideController.ENABLED);
	}
}
