package org.newdawn.touchapi.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AudioClip;
import java.awt.event.KeyEvent;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import org.junit.After;
import org.junit.Test;
import org.newdawn.stubs.AppletHost;
import org.newdawn.touchquest.game.GameDriver;
import org.newdawn.touchquest.game.NewGameScreen;
import org.newdawn.touchquest.game.TitleScreen;
import org.newdawn.touchquest.game.TouchQuest;

/**
 * Tests of the applet, started as a browser does through the stand-in of its host
 */
public class TouchAppletTest {
	/** The applet started */
	private TouchApplet applet;
	/** The driver of the game in the applet */
	private GameDriver driver = new GameDriver();

	/**
	 * Start the game in the applet, through the host, and wait for its title screen
	 * 
	 * @param params The parameters of the applet's tag, as name=value pairs
	 * @throws Exception Indicates a failure to start
	 */
	private void start(String... params) throws Exception {
		AppletHost.main(params);
		applet = (TouchApplet) GameDriver.field(GameCanvas.class, null, "container");
		driver.canvas = (GameCanvas) GameDriver.field(TouchApplet.class, applet, "canvas");
		driver.waitFor("the title screen", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				driver.game = (TouchQuest) driver.canvas.getGame();
				return driver.screen() instanceof TitleScreen;
			}
		});
	}

	/**
	 * Start a new warrior's game from the title screen, and save it from the options tab
	 * 
	 * @throws Exception Indicates a failure
	 */
	private void newGame() throws Exception {
		driver.click(240, 135);
		assertTrue(driver.screen() instanceof NewGameScreen);
		driver.click(240, 60);
		driver.waitFor("the new game", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return driver.screen() == null;
			}
		});
		driver.key(KeyEvent.VK_O, 'o');
		driver.click(100, 300);
		assertTrue(applet.load("game0").length() > 0);
	}

	/**
	 * Stop the applet and close its window
	 * 
	 * @throws Exception Indicates a failure
	 */
	@After
	public void tearDown() throws Exception {
		applet.stop();
		SwingUtilities.getWindowAncestor(applet).dispose();
	}

	/**
	 * The host starts the game in the applet; a new game is saved in the page's cookies and
	 * loads back
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void startsAndSavesToCookies() throws Exception {
		start("game.class=org.newdawn.touchquest.game.TouchQuest", "mayscript=true");
		newGame();

		JSObject document = (JSObject) JSObject.getWindow(applet).getMember("document");
		String cookies = (String) document.getMember("cookie");
		assertTrue(cookies, cookies.contains("_game0=" + applet.load("game0")));
		assertTrue(((Properties) GameDriver.field(TouchApplet.class, applet, "localSave")).isEmpty());
	}

	/**
	 * Without mayscript the bridge fails, and saves go to and load from memory; a null save
	 * loads back empty, as from a cookie
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void savesToMemoryWhenBridgeFails() throws Exception {
		start("game.class=org.newdawn.touchquest.game.TouchQuest");
		newGame();

		Properties local = (Properties) GameDriver.field(TouchApplet.class, applet, "localSave");
		assertEquals(local.getProperty("_game0"), applet.load("game0"));
		assertNull(applet.load("game9"));
		applet.save("game9", null);
		assertEquals("", applet.load("game9"));
	}

	/**
	 * Started again after a stop, the applet shows the new game's canvas only, not the stopped one
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void startAfterStopReplacesCanvas() throws Exception {
		start();
		applet.stop();
		applet.start();
		driver.canvas = (GameCanvas) GameDriver.field(TouchApplet.class, applet, "canvas");
		assertEquals(1, applet.getComponentCount());
		assertTrue(applet.getComponent(0) == driver.canvas);
		driver.waitFor("the new game's title screen", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				driver.game = (TouchQuest) driver.canvas.getGame();
				return driver.screen() instanceof TitleScreen;
			}
		});
	}

	/**
	 * Sounds load from the class path: a .wav as the host's AudioClip, an .ogg through OggSound;
	 * a looping clip still stops once sound is turned off
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void loadsSounds() throws Exception {
		start();

		AppletSound wav = (AppletSound) applet.loadSound("button.wav");
		assertTrue(GameDriver.field(AppletSound.class, wav, "clip") instanceof AudioClip);
		assertTrue(applet.loadSound("music.ogg") instanceof OggSound);

		final StringBuffer calls = new StringBuffer();
		AppletSound looped = new AppletSound(new AudioClip() {
			public void play() { calls.append("play "); }
			public void loop() { calls.append("loop "); }
			public void stop() { calls.append("stop "); }
		});
		looped.loop();
		driver.canvas.setSoundOn(false);
		looped.stop();
		driver.canvas.setSoundOn(true);
		assertEquals("loop stop ", calls.toString());
	}
}
