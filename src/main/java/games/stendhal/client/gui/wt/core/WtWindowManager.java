package games.stendhal.client.gui.wt.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The client's saved settings, kept in a properties file. Its path is the system property
 * {@code wt.file}, by default a file in the user's home directory.
 */
public final class WtWindowManager {
	private static WtWindowManager instance;

	private final Properties properties = new Properties();
	private final File file;

	private WtWindowManager() {
		file = new File(System.getProperty("wt.file", new File(System.getProperty("user.home"),
			".tutorial-guide/client.properties").getPath()));
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (final FileNotFoundException e) {
			// no settings yet
		} catch (final IOException e) {
			System.err.println("Nie można odczytać ustawień " + file + ": " + e);
		}
	}

	/**
	 * @return the settings, read from their file on first use
	 */
	public static synchronized WtWindowManager getInstance() {
		if (instance == null) {
			instance = new WtWindowManager();
		}
		return instance;
	}

	/**
	 * @return the value of the setting, or defaultValue when it is not set
	 */
	public String getProperty(final String key, final String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * Changes a setting; {@link #save()} writes it.
	 */
	public void setProperty(final String key, final String value) {
		properties.setProperty(key, value);
	}

	/**
	 * Writes the settings to their file. A failure is reported on stderr.
	 */
	public void save() {
		final File folder = file.getAbsoluteFile().getParentFile();
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (final IOException e) {
			System.err.println("Nie można zapisać ustawień " + file + ": " + e);
		}
	}
}
