package org.newdawn.touchquest.game;

import static org.junit.Assert.fail;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.newdawn.touchapi.applet.GameCanvas;
import org.newdawn.touchapi.applet.TouchFrame;

/**
 * Starts the desktop program as its main does, from the shipped run.properties with
 * game.cheat=true (so behind the signature check), and drives the game through its
 * window: clicks and keys on the canvas, waits for the game to reach a state.
 */
public class GameDriver {
	/** The frame hosting the game */
	public TouchFrame frame;
	/** The canvas the game runs on */
	public GameCanvas canvas;
	/** The game */
	public TouchQuest game;

	/**
	 * Start the game with a fresh save file and wait for its title screen
	 * 
	 * @param extra Pairs of run.properties keys and values to set beside the shipped ones
	 * @return The driver of the running game
	 * @throws Exception Indicates a failure to start
	 */
	public static GameDriver start(String... extra) throws Exception {
		new File("save.properties.dat").delete();
		return restart(extra);
	}

	/**
	 * Start the game, keeping the save file an earlier run left, and wait for its title screen;
	 * a game still running from an earlier start is stopped and its window closed first
	 * 
	 * @param extra Pairs of run.properties keys and values to set beside the shipped ones
	 * @return The driver of the running game
	 * @throws Exception Indicates a failure to start
	 */
	public static GameDriver restart(String... extra) throws Exception {
		// a program runs one game: end the one an earlier start left, as quitting the program does
		TouchFrame old = (TouchFrame) field(GameCanvas.class, null, "container");
		if (old != null) {
			GameCanvas oldCanvas = (GameCanvas) field(TouchFrame.class, old, "canvas");
			Thread loop = (Thread) field(GameCanvas.class, oldCanvas, "thread");
			oldCanvas.stop();
			oldCanvas.forceUpdate();
			loop.join(5000);
			((JFrame) field(TouchFrame.class, old, "frame")).dispose();
		}
		Properties props = new Properties();
		props.load(new FileInputStream("../../run.properties"));
		props.setProperty("game.cheat", "true");
		for (int i = 0; i < extra.length; i += 2) {
			props.setProperty(extra[i], extra[i + 1]);
		}
		FileOutputStream out = new FileOutputStream("run.properties");
		props.store(out, null);
		out.close();

		TouchFrame.main(new String[0]);
		final GameDriver driver = new GameDriver();
		driver.frame = (TouchFrame) field(GameCanvas.class, null, "container");
		driver.canvas = (GameCanvas) field(TouchFrame.class, driver.frame, "canvas");
		driver.waitFor("the title screen", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				driver.game = (TouchQuest) driver.canvas.getGame();
				return driver.screen() instanceof TitleScreen;
			}
		});
		return driver;
	}

	/**
	 * Start a new game from the title screen and wait for play in the town
	 * 
	 * @param row The row of the class on the new game screen (0 warrior, 1 archer, 2 wizard)
	 * @throws Exception Indicates a failure
	 */
	public void newGame(int row) throws Exception {
		click(240, 135);
		click(240, 90 + (row * 80));
		waitFor("play in Aria", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (screen() == null) && (game.getModel().getPlayer() != null);
			}
		});
	}

	/**
	 * Read a field, whatever its access
	 * 
	 * @param type The class declaring the field
	 * @param target The object holding the field, or null for a static one
	 * @param name The name of the field
	 * @return The value of the field
	 * @throws Exception Indicates the field isn't there
	 */
	public static Object field(Class<?> type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/**
	 * Get the screen the game shows
	 * 
	 * @return The screen shown, or null while the game is in play
	 * @throws Exception Indicates a failure to read it
	 */
	public Object screen() throws Exception {
		return game == null ? null : field(TouchQuest.class, game, "screen");
	}

	/**
	 * Click on the canvas, as the mouse does
	 * 
	 * @param x The x position in the window
	 * @param y The y position in the window
	 * @throws Exception Indicates a failure to send the click
	 */
	public void click(final int x, final int y) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
		settle();
	}

	/**
	 * Press a key, as the keyboard does
	 * 
	 * @param code The key code
	 * @param c The character typed
	 * @throws Exception Indicates a failure to send the key
	 */
	public void key(final int code, final char c) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				KeyEvent event = new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c);
				for (KeyListener listener : canvas.getKeyListeners()) {
					listener.keyPressed(event);
				}
			}
		});
		settle();
	}

	/**
	 * Wait until the game has taken all pending input and run a few frames
	 * 
	 * @throws Exception Indicates a failure to wait
	 */
	@SuppressWarnings("unchecked")
	public void settle() throws Exception {
		final List<Object> events = (List<Object>) field(GameCanvas.class, canvas, "events");
		final List<Object> runlist = (List<Object>) field(GameCanvas.class, canvas, "runlist");
		waitFor("the input to be taken", new Callable<Boolean>() {
			public Boolean call() {
				synchronized (events) {
					synchronized (runlist) {
						return events.isEmpty() && runlist.isEmpty();
					}
				}
			}
		});
		Thread.sleep(200);
	}

	/**
	 * Run code on the game's thread, where the canvas runs queued input, and wait for it
	 * 
	 * @param code The code to run
	 * @throws Exception Indicates a failure to wait
	 */
	@SuppressWarnings("unchecked")
	public void onGameThread(Runnable code) throws Exception {
		List<Runnable> runlist = (List<Runnable>) field(GameCanvas.class, canvas, "runlist");
		synchronized (runlist) {
			runlist.add(code);
		}
		settle();
	}

	/**
	 * Hand codes to the cheat console on the game's thread, as the '-' key's dialog does
	 * 
	 * @param codes The codes typed
	 * @throws Exception Indicates a failure to hand them on
	 */
	public void cheat(final String... codes) throws Exception {
		onGameThread(new Runnable() {
			public void run() {
				for (String code : codes) {
					game.inputCode(code);
				}
			}
		});
	}

	/**
	 * Wait for a condition to hold, failing the test after 20 seconds
	 * 
	 * @param what What is waited for, to name in a failure
	 * @param condition The condition
	 * @throws Exception Indicates a failure of the condition
	 */
	public void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}
}
