package org.newdawn.touchapi.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests of the console updater against an update site on this machine
 */
public class CommandLineUpdaterTest {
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
		UpdateSite.reset(CommandLineUpdater.class);
		site = new UpdateSite();
		props.setProperty("update.jar", "update.jar");
	}

	/**
	 * Stop the site
	 */
	@After
	public void tearDown() {
		site.stop();
	}

	/**
	 * The jar is downloaded and the server class it holds is launched; without a server
	 * class the updater says so and launches nothing
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void updatesAndLaunchesServerClassOnlyWhenNamed() throws Exception {
		props.setProperty("update.url", site.url("game.jar"));
		UpdateSite.writeRunProperties(props);
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(console, true));
		CommandLineUpdater.main(new String[0]);
		Thread.sleep(3000);
		System.setOut(out);
		assertEquals(null, System.getProperty("launched"));
		assertTrue(console.toString().contains("[UPDATER-ERROR] server.class must be specified"));

		props.setProperty("server.class", "site.GameServer");
		props.setProperty("update.log", site.url("changes.txt"));
		UpdateSite.writeRunProperties(props);
		console.reset();
		System.setOut(new PrintStream(console, true));
		CommandLineUpdater.main(new String[0]);
		String launched = UpdateSite.waitForLaunch(10);
		System.setOut(out);
		assertEquals("site.GameServer", launched);
		assertTrue(console.toString().contains("[UPDATER-INFO ] " + UpdateSite.CHANGES));
		assertEquals(UpdateSite.JAR_DATE, new java.io.File("update.jar").lastModified());
	}

	/**
	 * An update site that can't be reached at all is reported and the installed server
	 * is launched once, also after the timeout has passed
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void failedCheckLaunchesServerOnce() throws Exception {
		startWithInstalledServer("htp://127.0.0.1/game.jar");

		assertEquals("site.GameServer", UpdateSite.waitForLaunch(5));
		Thread.sleep(7000);
		assertEquals("site.GameServer", System.getProperty("launched"));
	}

	/**
	 * An update site that answers only after the timeout launched the installed server
	 * neither replaces that server's jar nor launches it again
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void lateSiteLeavesLaunchedServerAlone() throws Exception {
		startWithInstalledServer(site.url("late.jar"));

		assertEquals("site.GameServer", UpdateSite.waitForLaunch(7));
		Thread.sleep(8000);
		assertEquals("site.GameServer", System.getProperty("launched"));
		assertNotEquals(UpdateSite.JAR_DATE, new java.io.File("update.jar").lastModified());
	}

	/**
	 * Install the site's jar and run the updater against an update address with the site's
	 * server class named
	 * 
	 * @param url The address of the update
	 * @throws Exception Indicates a failure to write the files
	 */
	private void startWithInstalledServer(String url) throws Exception {
		props.setProperty("update.url", url);
		props.setProperty("server.class", "site.GameServer");
		UpdateSite.writeRunProperties(props);
		site.install();
		CommandLineUpdater.main(new String[0]);
	}
}
