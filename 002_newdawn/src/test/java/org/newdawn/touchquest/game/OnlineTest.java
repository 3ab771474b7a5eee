package org.newdawn.touchquest.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.newdawn.stubs.StandInServer;
import org.newdawn.touchapi.applet.TouchFrame;
import org.newdawn.touchquest.util.Util;

/**
 * The online services, against the stand-in server started in this JVM on ports 80 and 443
 * (the JVM maps their hosts to this machine with -Djdk.net.hosts.file)
 */
public class OnlineTest {
	/** The music tracks the game downloads */
	private static final String[] TRACKS = {"town.ogg", "dungeon.ogg", "title.ogg"};
	/** The game running now */
	private static GameDriver driver;

	/**
	 * Start the stand-in with no accounts and no crash reports, and trust its certificate
	 * 
	 * @throws Exception Indicates a failure to start it
	 */
	@BeforeClass
	public static void startStandIn() throws Exception {
		new File("standin-accounts.properties").delete();
		new File("standin-traces.log").delete();
		StandInServer.main(new String[0]);
		System.setProperty("javax.net.ssl.trustStore", new File("standin-trust.jks").getAbsolutePath());
	}

	/**
	 * Create an account, log out, log in again on a machine with a fresh save file: a wrong
	 * password (which leaves the title offering LOGIN) and a short name are refused with their
	 * messages, the saved game comes back and the newer of the two saves wins
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void loginBringsBackTheNewerSave() throws Exception {
		driver = GameDriver.start();
		driver.click(240, 225);
		driver.click(240, 150);
		login("ab", "secret");
		assertEquals("Longer Username", GameDriver.field(TouchQuest.class, driver.game, "reason1"));
		driver.click(240, 160);
		driver.click(240, 150);
		login("alice", "secret");
		driver.newGame(0);
		save();
		final String saved = driver.game.load("game0");
		quit();
		driver.click(240, 225);
		assertFalse(driver.game.isLoggedIn());

		driver = GameDriver.start();
		driver.newGame(0);
		quit();
		driver.click(240, 225);
		driver.click(240, 245);
		login("alice", "wrong");
		assertEquals("Wrong password", GameDriver.field(TouchQuest.class, driver.game, "reason1"));
		assertFalse(driver.game.isLoggedIn());
		driver.click(240, 160);
		driver.click(240, 300);
		driver.click(240, 225);
		assertTrue(driver.screen() instanceof AccountScreen);
		driver.click(240, 245);
		login("alice", "secret");
		assertTrue(driver.screen() instanceof CharacterScreen);
		assertEquals(saved, driver.game.load("game0"));
		assertEquals(saved, stored("alice.game0"));
	}

	/**
	 * Each save while logged in reaches the stand-in: the new game's and the options tab's
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void savesReachTheStandIn() throws Exception {
		driver = GameDriver.start();
		driver.click(240, 225);
		driver.click(240, 150);
		login("bob", "secret");
		driver.newGame(0);
		waitForStored("bob.game0");
		String first = driver.game.load("game0");
		save();
		assertFalse(first.equals(driver.game.load("game0")));
		waitForStored("bob.game0");
	}

	/**
	 * ENTER CODE on the support screen: the licence server refuses, the game says so and stays
	 * unactivated
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void activationIsRefused() throws Exception {
		driver = GameDriver.start();
		driver.click(240, 270);
		driver.click(240, 255);
		release(160, 250);
		answer("Enter Activation Code", "1234-5678");
		answer("Activation failed", null);
		assertNull(driver.game.load(Util.MOKEN_NAME));
		assertFalse(Util.fullVersion(null));
	}

	/**
	 * A crash of the game loop (here a cheat code with a bad number, run on the game thread)
	 * sends its report to the stand-in
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void crashReportReachesTheStandIn() throws Exception {
		driver = GameDriver.start();
		driver.onGameThread(new Runnable() {
			public void run() {
				driver.game.inputCode("hp lots");
			}
		});
		answer("Sorry, the game has crashed. Please send the java logs to the developer.", null);
		driver.waitFor("the report", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				File log = new File("standin-traces.log");
				return log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("NumberFormatException");
			}
		});
	}

	/**
	 * Touching the sign at a location the stand-in lists shows the stand-in's message
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void signShowsDynamicMessage() throws Exception {
		driver = GameDriver.start();
		driver.newGame(0);
		driver.key(KeyEvent.VK_DOWN, 's');
		driver.key(KeyEvent.VK_LEFT, 'a');
		driver.key(KeyEvent.VK_DOWN, 's');
		assertEquals("News from afar: / the cellar rats grow bold.", driver.game.getDialog().getText());
	}

	/**
	 * The music tracks download into the working folder on start; with music on, the game
	 * plays each in its place: town, dungeon and title
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void musicDownloadsAndPlays() throws Exception {
		for (String track : TRACKS) {
			new File(track).delete();
		}
		driver = GameDriver.start();
		byte[] silent = Files.readAllBytes(Paths.get(StandInServer.class.getResource("silent.ogg").toURI()));
		for (String track : TRACKS) {
			assertArrayEquals(silent, Files.readAllBytes(new File(track).toPath()));
		}
		driver.newGame(0);
		driver.key(KeyEvent.VK_O, 'o');
		driver.click(170, 85);
		driver.key(KeyEvent.VK_O, 'o');
		assertSame(Sounds.TOWN, GameDriver.field(TouchQuest.class, driver.game, "currentMusic"));
		driver.onGameThread(new Runnable() {
			public void run() {
				driver.game.inputCode("down");
			}
		});
		assertSame(Sounds.DUNGEON, GameDriver.field(TouchQuest.class, driver.game, "currentMusic"));
		quit();
		assertSame(Sounds.TITLE, GameDriver.field(TouchQuest.class, driver.game, "currentMusic"));
	}

	/**
	 * Save the game from the options tab, close the game's word on it and go back to the map
	 * 
	 * @throws Exception Indicates a failure
	 */
	private void save() throws Exception {
		driver.key(KeyEvent.VK_O, 'o');
		driver.click(100, 300);
		driver.click(240, 250);
		assertNull(driver.game.getDialog());
		driver.key(KeyEvent.VK_O, 'o');
	}

	/**
	 * Quit the game to the title screen from the options tab
	 * 
	 * @throws Exception Indicates a failure
	 */
	private void quit() throws Exception {
		driver.key(KeyEvent.VK_O, 'o');
		driver.click(300, 300);
		driver.click(160, 250);
		assertTrue(driver.screen() instanceof TitleScreen);
	}

	/**
	 * Enter a name and password in the Secure Login window and wait for the game to take them
	 * 
	 * @param user The name
	 * @param pass The password
	 * @throws Exception Indicates a failure
	 */
	private void login(final String user, final String pass) throws Exception {
		final JFrame[] frame = new JFrame[1];
		driver.waitFor("the login window", new Callable<Boolean>() {
			public Boolean call() {
				for (Frame f : Frame.getFrames()) {
					if (f.isShowing() && "Secure Login".equals(f.getTitle())) {
						frame[0] = (JFrame) f;
					}
				}
				return frame[0] != null;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JTextField) frame[0].getContentPane().getComponent(1)).setText(user);
				((JTextField) frame[0].getContentPane().getComponent(3)).setText(pass);
				((JButton) frame[0].getContentPane().getComponent(4)).doClick();
			}
		});
		activate();
		driver.waitFor("the store's answer", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !((Boolean) GameDriver.field(TouchQuest.class, driver.game, "loggingIn"));
			}
		});
		driver.settle();
	}

	/**
	 * Wait for the option pane showing a message, answer it and close it with OK
	 * 
	 * @param message The message shown
	 * @param input The text to enter, or null for a pane without input
	 * @throws Exception Indicates a failure
	 */
	private void answer(final String message, final String input) throws Exception {
		final JOptionPane[] pane = new JOptionPane[1];
		driver.waitFor(message, new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && (w instanceof JDialog)
							&& (((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)) {
						JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						if (message.equals(p.getMessage())) {
							pane[0] = p;
						}
					}
				}
				return pane[0] != null;
			}
		});
		// no player answers at once: the thread showing the modal pane must first begin waiting
		// on it, or its wait misses the close and never ends
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (input != null) {
					pane[0].setInputValue(input);
				}
				pane[0].setValue(JOptionPane.OK_OPTION);
			}
		});
	}

	/**
	 * Release the mouse on the canvas without waiting for the game to take it: the game holds
	 * its input while a modal dialog it opens shows
	 * 
	 * @param x The x position in the window
	 * @param y The y position in the window
	 * @throws Exception Indicates a failure to send it
	 */
	private void release(final int x, final int y) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				driver.canvas.dispatchEvent(new MouseEvent(driver.canvas, MouseEvent.MOUSE_RELEASED,
						System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/**
	 * Bring the game's window to the front, as a click on it does, once another window has
	 * closed: the game pauses while its window is inactive
	 * 
	 * @throws Exception Indicates a failure
	 */
	private void activate() throws Exception {
		final JFrame frame = (JFrame) GameDriver.field(TouchFrame.class, driver.frame, "frame");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.toFront();
				driver.canvas.requestFocus();
			}
		});
		driver.waitFor("the game's window", new Callable<Boolean>() {
			public Boolean call() {
				return frame.isActive();
			}
		});
	}

	/**
	 * Wait until the stand-in stores the value the game holds locally
	 * 
	 * @param key The account's key, user.name
	 * @throws Exception Indicates a failure
	 */
	private void waitForStored(final String key) throws Exception {
		driver.waitFor(key + " stored", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return driver.game.load(key.substring(key.indexOf('.') + 1)).equals(stored(key));
			}
		});
	}

	/**
	 * Read a value the stand-in keeps for an account
	 * 
	 * @param key The account's key, user.name
	 * @return The value, or null if none
	 * @throws Exception Indicates a failure to read the accounts
	 */
	private String stored(String key) throws Exception {
		Properties accounts = new Properties();
		FileInputStream in = new FileInputStream("standin-accounts.properties");
		accounts.load(in);
		in.close();
		return accounts.getProperty(key);
	}
}
