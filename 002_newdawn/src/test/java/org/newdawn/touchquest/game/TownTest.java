package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.newdawn.touchquest.data.common.Actor;

/**
 * Tests of play in the town aria: moving with keys and mouse, talking, signs and the stash
 */
public class TownTest {
	/** The driver of the running game */
	private GameDriver driver;

	/**
	 * Click on a tile of the map, placed around the player as the dungeon tab draws it
	 * 
	 * @param x The x position of the tile
	 * @param y The y position of the tile
	 * @throws Exception Indicates a failure
	 */
	private void clickTile(int x, int y) throws Exception {
		Actor player = driver.game.getModel().getPlayer();
		driver.click(224 + (x - player.getX()) * 32, 160 + (y - player.getY()) * 32);
	}

	/**
	 * Wait for the player to stand on a tile
	 * 
	 * @param x The x position of the tile
	 * @param y The y position of the tile
	 * @throws Exception Indicates a failure
	 */
	private void waitAt(final int x, final int y) throws Exception {
		driver.waitFor("the player at " + x + "," + y, new Callable<Boolean>() {
			public Boolean call() {
				Actor player = driver.game.getModel().getPlayer();
				return (player.getX() == x) && (player.getY() == y);
			}
		});
	}

	/**
	 * Wait for a dialog to show, check who speaks and what, and close it
	 * 
	 * @param name The name the dialog shows
	 * @param text The start of its text
	 * @throws Exception Indicates a failure
	 */
	private void readDialog(String name, String text) throws Exception {
		driver.waitFor("the dialog of " + name, new Callable<Boolean>() {
			public Boolean call() {
				return driver.game.getDialog() != null;
			}
		});
		assertEquals(name, driver.game.getDialog().getName());
		assertTrue(driver.game.getDialog().getText(), driver.game.getDialog().getText().startsWith(text));
		driver.click(240, 250);
	}

	/**
	 * A new warrior walks with the keys and the mouse (a step into the town's fence leaves him
	 * where he is), reads a sign, opens the stash and talks to a villager
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void walksAndTalksInTown() throws Exception {
		driver = GameDriver.start();
		driver.newGame(0);
		waitAt(16, 10);

		driver.key(KeyEvent.VK_RIGHT, (char) 0);
		waitAt(17, 10);
		clickTile(17, 6);
		waitAt(17, 6);
		clickTile(17, 2);
		waitAt(17, 2);
		driver.key(KeyEvent.VK_UP, (char) 0);
		waitAt(17, 1);
		driver.key(KeyEvent.VK_UP, (char) 0);
		Thread.sleep(500);
		waitAt(17, 1);

		clickTile(19, 5);
		waitAt(19, 5);
		clickTile(18, 7);
		waitAt(18, 7);
		driver.key(KeyEvent.VK_DOWN, (char) 0);
		readDialog("Sign", "Welcome to Aria!");

		clickTile(18, 11);
		waitAt(18, 11);
		driver.key(KeyEvent.VK_DOWN, (char) 0);
		readDialog("Stash", "For saving items");
		assertTrue(GameDriver.field(TouchQuest.class, driver.game, "currentTab") instanceof InventoryTab);
		assertEquals(true, GameDriver.field(TouchQuest.class, driver.game, "stashing"));
		driver.click(450, 20);

		clickTile(20, 14);
		readDialog("Villager", "Rats have been seen");
	}
}
