package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.newdawn.touchapi.applet.GameCanvas;
import org.newdawn.touchapi.applet.TouchFrame;
import org.newdawn.touchquest.util.Util;

/**
 * Tests of the start of the program, the new game and the load game screens and the save slots
 * they work on, and the title's support screen
 */
public class StartAndSaveSlotsTest {
	/** The driver of the running game */
	private GameDriver driver;

	/**
	 * Wait for the game to show a screen, or to be in play for null
	 * 
	 * @param type The class of the screen, or null for play
	 * @throws Exception Indicates a failure
	 */
	private void waitForScreen(final Class<?> type) throws Exception {
		driver.waitFor("the screen " + type, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Object screen = driver.screen();
				return type == null ? screen == null : type.isInstance(screen);
			}
		});
	}

	/**
	 * Quit the game in play back to the title screen through the quit dialog
	 * 
	 * @throws Exception Indicates a failure
	 */
	private void quit() throws Exception {
		driver.key(KeyEvent.VK_ESCAPE, (char) 27);
		assertEquals("Quit?", driver.game.getDialog().getName());
		driver.click(160, 250);
		waitForScreen(TitleScreen.class);
	}

	/**
	 * The loading screen shows first, then the title screen with the version from version.txt;
	 * a click above the menu leaves the title screen as it is
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void loadsToTitleWithVersion() throws Exception {
		final List<Object> screens = new ArrayList<Object>();
		final Object last = GameDriver.field(GameCanvas.class, null, "container");
		Thread watcher = new Thread() {
			public void run() {
				while (!(screens.contains(TitleScreen.class))) {
					try {
						Object frame = GameDriver.field(GameCanvas.class, null, "container");
						GameCanvas canvas = frame == last ? null : (GameCanvas) GameDriver.field(TouchFrame.class, frame, "canvas");
						Object game = canvas == null ? null : canvas.getGame();
						Object screen = game == null ? null : GameDriver.field(TouchQuest.class, game, "screen");
						if ((screen != null) && (!screens.contains(screen.getClass()))) {
							screens.add(screen.getClass());
						}
						Thread.sleep(1);
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		watcher.start();
		driver = GameDriver.start();
		watcher.join(5000);

		assertEquals(LoadingScreen.class, screens.get(0));
		assertEquals(TitleScreen.class, screens.get(screens.size() - 1));
		assertEquals("1.0", Util.getVersion(driver.canvas));
		driver.click(240, 50);
		assertTrue(driver.screen() instanceof TitleScreen);
	}

	/**
	 * A tap on the title of the new game screen chooses no class; a new Archer starts in the
	 * town aria and is saved to the first free slot; with all ten slots taken the new game
	 * screen says there is no space and goes back to the title
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void newGameTakesFreeSlot() throws Exception {
		driver = GameDriver.start();
		driver.click(240, 135);
		Object screen = driver.screen();
		driver.click(240, 30);
		assertEquals(0, GameDriver.field(NewGameScreen.class, screen, "start"));
		assertTrue(driver.screen() instanceof NewGameScreen);
		driver.click(250, 300);
		waitForScreen(TitleScreen.class);
		driver.newGame(1);

		assertEquals("aria", driver.game.getModel().getMap().getID());
		assertEquals("Archer", driver.game.getModel().getPlayer().getType().getName());
		String saved = driver.game.load("game0");
		assertEquals("Archer", SaveGame.decode(saved).getActor().getType().getName());
		assertNull(driver.game.load("game1"));

		quit();
		for (int i = 1; i < 10; i++) {
			driver.game.save("game" + i, saved);
		}
		driver.click(240, 135);
		waitForScreen(TitleScreen.class);
		assertEquals("No Space", driver.game.getDialog().getName());
	}

	/**
	 * A saved game continues from the load game screen, copies to a free slot and deletes; a
	 * click on an empty slot selects nothing
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void loadCopyAndDeleteGame() throws Exception {
		driver = GameDriver.start();
		driver.newGame(2);
		quit();

		driver.click(240, 180);
		CharacterScreen screen = (CharacterScreen) driver.screen();
		driver.click(80, 152);
		assertEquals(-1, GameDriver.field(CharacterScreen.class, screen, "selected"));

		driver.click(80, 72);
		driver.click(370, 250);
		assertEquals("Copy?", driver.game.getDialog().getName());
		driver.click(160, 250);
		assertEquals("Success", driver.game.getDialog().getName());
		driver.click(240, 250);
		assertEquals("Wizard", SaveGame.decode(driver.game.load("game1")).getActor().getType().getName());

		driver.click(160, 72);
		driver.click(370, 220);
		assertEquals("Delete?", driver.game.getDialog().getName());
		driver.click(160, 250);
		assertEquals("", driver.game.load("game1"));

		driver.click(80, 72);
		driver.click(370, 295);
		waitForScreen(null);
		assertEquals("aria", driver.game.getModel().getMap().getID());
		assertEquals("Wizard", driver.game.getModel().getPlayer().getType().getName());
		assertEquals("game0", GameDriver.field(TouchQuest.class, driver.game, "lastSave"));
	}

	/**
	 * BUY on the support screen hands the donate page to the browser: the command "open", here
	 * the tests' own, which records the url in opened.txt
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void supportBuyOpensDonatePage() throws Exception {
		final File opened = new File("opened.txt");
		opened.delete();
		driver = GameDriver.start();
		driver.click(240, 270);
		assertTrue(driver.screen() instanceof BScreen);
		driver.click(240, 205);
		driver.waitFor("the browser", new Callable<Boolean>() {
			public Boolean call() {
				return opened.length() > 0;
			}
		});
		assertEquals("http://www.game-site.example/?page=donate\n", new String(Files.readAllBytes(opened.toPath()), "UTF-8"));
	}
}
