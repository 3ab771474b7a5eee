package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.map.Map;

/**
 * Tests of the stairs between the town, its generated cellar and the vault loaded from a map
 * file
 */
public class DungeonTest {
	/** The keys that step left, right, up and down */
	private static final int[] KEYS = {KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN};
	/** The x offsets of the steps the keys take */
	private static final int[] DX = {-1, 1, 0, 0};
	/** The y offsets of the steps the keys take */
	private static final int[] DY = {0, 0, -1, 1};
	/** The driver of the running game */
	private GameDriver driver;

	/**
	 * Find a step from a tile to a free neighbour
	 * 
	 * @param x The x position of the tile
	 * @param y The y position of the tile
	 * @return The index of the step in KEYS, DX and DY
	 */
	private int freeStep(int x, int y) {
		Map map = driver.game.getModel().getMap();
		for (int i = 0; i < 4; i++) {
			if (!map.blocked(driver.game.getModel().getPlayer(), null, x + DX[i], y + DY[i], false)) {
				return i;
			}
		}
		throw new AssertionError("No free tile beside " + x + "," + y);
	}

	/**
	 * Step with a key and wait for the step, or for a dialog the step brings up
	 * 
	 * @param step The index of the step in KEYS, DX and DY
	 * @throws Exception Indicates a failure
	 */
	private void step(int step) throws Exception {
		final Actor player = driver.game.getModel().getPlayer();
		final int x = player.getX() + DX[step];
		final int y = player.getY() + DY[step];
		driver.key(KEYS[step], (char) 0);
		driver.waitFor("a step to " + x + "," + y, new Callable<Boolean>() {
			public Boolean call() {
				return ((player.getX() == x) && (player.getY() == y)) || (driver.game.getDialog() != null);
			}
		});
	}

	/**
	 * Step off the stairs the player stands on and back, and answer the stairs' question
	 * 
	 * @param question The question the stairs ask
	 * @param answer The x position of the answer's button
	 * @throws Exception Indicates a failure
	 */
	private void useStairs(String question, int answer) throws Exception {
		Actor player = driver.game.getModel().getPlayer();
		int away = freeStep(player.getX(), player.getY());
		step(away);
		step(away ^ 1);
		assertEquals(question, driver.game.getDialog().getText());
		driver.click(answer, 250);
	}

	/**
	 * Wait for the player to reach a depth of the dungeon, 0 being the town
	 * 
	 * @param depth The depth
	 * @throws Exception Indicates a failure
	 */
	private void waitForDepth(final int depth) throws Exception {
		driver.waitFor("depth " + depth, new Callable<Boolean>() {
			public Boolean call() {
				return driver.game.getModel().getMapIndex() == depth;
			}
		});
	}

	/**
	 * Take the cellar's monsters off its map, so that none steps onto the stairs in the player's way
	 * 
	 * @throws Exception Indicates a failure
	 */
	private void clearMonsters() throws Exception {
		driver.onGameThread(new Runnable() {
			public void run() {
				Map map = driver.game.getModel().getMap();
				for (int i = map.getActorCount() - 1; i >= 0; i--) {
					if (!map.getActor(i).isObject() && !map.getActor(i).isPlayer()) {
						map.removeActor(map.getActor(i));
					}
				}
			}
		});
	}

	/**
	 * The stairs in town ask first ("No" stays in town), lead down into the generated cellar,
	 * saving the game there, and back up to the stairs in town; the cellar's stairs down lead
	 * to the vault read from maps/vault.txt
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void goesDownAndUpTheStairs() throws Exception {
		driver = GameDriver.start();
		driver.newGame(0);
		final Model model = driver.game.getModel();

		step(0);
		assertEquals("Go down the stairs?", driver.game.getDialog().getText());
		driver.click(300, 250);
		assertEquals("aria", model.getMap().getID());
		useStairs("Go down the stairs?", 160);
		waitForDepth(1);
		clearMonsters();
		assertEquals("cellar", model.getMap().getID());
		assertFalse(model.isOverland());
		assertEquals(1, SaveGame.decode(driver.game.load("game0")).getTier());

		useStairs("Go up the stairs?", 160);
		waitForDepth(0);
		assertEquals("aria", model.getMap().getID());
		assertEquals(15, model.getPlayer().getX());
		assertEquals(10, model.getPlayer().getY());

		useStairs("Go down the stairs?", 160);
		waitForDepth(1);
		clearMonsters();
		Map cellar = model.getMap();
		int sx = 0;
		int sy = 0;
		for (int x = 0; x < cellar.getWidth(); x++) {
			for (int y = 0; y < cellar.getHeight(); y++) {
				if (cellar.getTile(x, y) == 6) {
					sx = x;
					sy = y;
				}
			}
		}
		final int next = freeStep(sx, sy);
		final int x = sx + DX[next];
		final int y = sy + DY[next];
		driver.onGameThread(new Runnable() {
			public void run() {
				model.getPlayer().setLocation(x, y);
			}
		});
		step(next ^ 1);
		assertEquals("Go down the stairs?", driver.game.getDialog().getText());
		driver.click(160, 250);
		waitForDepth(2);
		assertEquals("vault", model.getMap().getID());
		assertEquals(12, model.getMap().getWidth());
		assertEquals(1, model.getPlayer().getX());
		assertEquals(1, model.getPlayer().getY());
	}
}
