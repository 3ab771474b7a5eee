package org.newdawn.touchapi.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests of the windowed updater against an update site on this machine
 */
public class UpdaterTest {
	/** The update site */
	private UpdateSite site;
	/** The properties the updater reads */
	private Properties props = new Properties();

	/**
	 * Start the site and clear what an earlier update left
	 * 
	 * @throws Exception Indicates a failure to start the site
	 */
	@Before
	public void setUp() throws Exception {
		site = new UpdateSite();
		props.setProperty("game.title", "Test");
		props.setProperty("update.jar", "update.jar");
		UpdateSite.reset(Updater.class);
	}

	/**
	 * Stop the site
	 */
	@After
	public void tearDown() {
		site.stop();
	}

	/**
	 * A newer jar is downloaded with its date, the change log shown, and the game launched
	 * from the jar once the log is read
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void downloadsShowsChangeLogAndLaunchesGame() throws Exception {
		props.setProperty("update.url", site.url("game.jar"));
		props.setProperty("update.log", site.url("changes.txt"));
		UpdateSite.writeRunProperties(props);
		Updater.main(new String[0]);

		Window log = null;
		for (int i = 0; (i < 100) && (log == null); i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if ((window instanceof ChangeLogDialog) && window.isVisible()) {
					log = window;
				}
			}
		}
		assertEquals(UpdateSite.CHANGES, find(log, JTextArea.class).getText());
		pressButton(log);

		assertEquals("org.newdawn.touchapi.applet.TouchFrame", UpdateSite.waitForLaunch(10));
		assertEquals(UpdateSite.JAR_DATE, new File("update.jar").lastModified());
		assertEquals(false, new File("downloading.jar").exists());
	}

	/**
	 * With updates disabled the installed jar is launched at once
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void disabledLaunchesAtOnce() throws Exception {
		props.setProperty("update.disable", "true");
		UpdateSite.writeRunProperties(props);
		site.install();
		Updater.main(new String[0]);

		assertEquals("org.newdawn.touchapi.applet.TouchFrame", UpdateSite.waitForLaunch(3));
	}

	/**
	 * A site that never answers gives way to the installed jar after the timeout
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void silentSiteLaunchesInstalledJarAfterTimeout() throws Exception {
		ServerSocket silent = UpdateSite.silentSite();
		props.setProperty("update.url", "http://127.0.0.1:" + silent.getLocalPort() + "/game.jar");
		UpdateSite.writeRunProperties(props);
		site.install();
		Updater.main(new String[0]);

		assertEquals(null, UpdateSite.waitForLaunch(4));
		assertEquals("org.newdawn.touchapi.applet.TouchFrame", UpdateSite.waitForLaunch(5));
		silent.close();
	}

	/**
	 * An update site that answers only after the timeout launched the installed jar
	 * neither replaces that jar nor launches the game again
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void lateSiteLeavesLaunchedJarAlone() throws Exception {
		props.setProperty("update.url", site.url("late.jar"));
		UpdateSite.writeRunProperties(props);
		site.install();
		Updater.main(new String[0]);

		assertEquals("org.newdawn.touchapi.applet.TouchFrame", UpdateSite.waitForLaunch(7));
		Thread.sleep(8000);
		assertEquals("org.newdawn.touchapi.applet.TouchFrame", System.getProperty("launched"));
		assertNotEquals(UpdateSite.JAR_DATE, new File("update.jar").lastModified());
	}

	/**
	 * An update site that can't be reached at all says so, and the installed jar is
	 * launched once, also after the timeout has passed
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void failedCheckLaunchesInstalledJarOnce() throws Exception {
		props.setProperty("update.url", "htp://127.0.0.1/game.jar");
		UpdateSite.writeRunProperties(props);
		site.install();
		Updater.main(new String[0]);

		// the progress monitor's window holds a JOptionPane too: wait for the one with the message
		Window failed = null;
		for (int i = 0; (i < 100) && (failed == null); i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				JOptionPane pane = window.isVisible() ? find(window, JOptionPane.class) : null;
				if ((pane != null) && "Failed to update, proxy error?".equals(pane.getMessage())) {
					failed = window;
				}
			}
		}
		assertNotNull(failed);
		Thread.sleep(500);
		pressButton(failed);

		assertEquals("org.newdawn.touchapi.applet.TouchFrame", UpdateSite.waitForLaunch(5));
		Thread.sleep(7000);
		assertEquals("org.newdawn.touchapi.applet.TouchFrame", System.getProperty("launched"));
	}

	/**
	 * Press the first button of a window on the event thread, as its reader does
	 * 
	 * @param window The window shown
	 * @throws Exception Indicates a failure to press it
	 */
	private static void pressButton(Window window) throws Exception {
		final AbstractButton button = find(window, AbstractButton.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/**
	 * Find the first component of a type in a window
	 * 
	 * @param parent The container to search
	 * @param type The type of component wanted
	 * @return The component found, or null if none is there
	 */
	static <T> T find(Container parent, Class<T> type) {
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
