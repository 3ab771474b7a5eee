package org.newdawn.touchquest.game;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.map.Map;

/**
 * The ground of the play tests: starts the program, begins a new warrior's game in the town
 * Aria from the title screen and plays it through the window as a player does.
 */
abstract class AriaPlay {
	/** The driver of the running program */
	GameDriver d;

	/**
	 * Start the program at its title screen
	 * 
	 * @throws Exception Indicates a failure to start
	 */
	@Before
	public void start() throws Exception {
		d = GameDriver.start();
	}

	/**
	 * Begin a new warrior's game from the title screen and wait for play in Aria
	 * 
	 * @throws Exception Indicates a failure to begin
	 */
	void newGame() throws Exception {
		d.newGame(0);
	}

	/**
	 * Hand a code to the cheat console on the game's thread, as the '-' key's dialog does
	 * 
	 * @param code The code typed
	 * @throws Exception Indicates a failure to hand it on
	 */
	void cheat(String code) throws Exception {
		d.cheat(code);
	}

	/**
	 * Click on a tile of the map and wait for the dialog it brings
	 * 
	 * @param x The x position of the tile
	 * @param y The y position of the tile
	 * @throws Exception Indicates no dialog came
	 */
	void tile(int x, int y) throws Exception {
		d.click(224 + (x - player().getX()) * 32, 160 + (y - player().getY()) * 32);
		awaitDialog();
	}

	/**
	 * Wait for the game to show a dialog
	 * 
	 * @throws Exception Indicates no dialog came
	 */
	void awaitDialog() throws Exception {
		d.waitFor("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				return d.game.getDialog() != null;
			}
		});
	}

	/**
	 * Click one of the buttons of the dialog shown
	 * 
	 * @param button The index of the button
	 * @throws Exception Indicates a failure to click
	 */
	void choose(int button) throws Exception {
		int step = 262 / d.game.getDialog().getActions().length;
		d.click(102 + (button * step) + (step / 2), 250);
	}

	/**
	 * Get the text of the dialog shown
	 * 
	 * @return The text of the dialog shown, or null if none
	 */
	String said() {
		Dialog dialog = d.game.getDialog();
		return dialog == null ? null : dialog.getText();
	}

	/**
	 * Get the player
	 * 
	 * @return The player's actor
	 */
	Actor player() {
		return d.game.getModel().getPlayer();
	}

	/**
	 * Get the player's gold
	 * 
	 * @return The gold the player has
	 */
	int gold() {
		return player().getStats().getGold();
	}

	/**
	 * Count the items of a type the player carries
	 * 
	 * @param name The name of the item type
	 * @return The number carried
	 */
	int count(String name) {
		return player().getInvent().getCountOfType(ItemTypes.getByName(name));
	}

	/**
	 * Find the monster of a type nearest to the player
	 * 
	 * @param name The name of the monster's type
	 * @return The nearest monster of the type
	 */
	Actor nearest(String name) {
		Map map = d.game.getModel().getMap();
		Actor foe = null;
		for (int x = 0; x < map.getWidth(); x++) {
			for (int y = 0; y < map.getHeight(); y++) {
				Actor actor = map.getActorAt(x, y);
				if ((actor != null) && name.equals(actor.getTypeName()) && ((foe == null) || (distance(actor) < distance(foe)))) {
					foe = actor;
				}
			}
		}
		return foe;
	}

	/**
	 * Fight a monster, clicking on it until it dies, and close the dialog its death brings
	 * 
	 * @param foe The monster
	 * @throws Exception Indicates a failure to fight
	 */
	void slay(Actor foe) throws Exception {
		for (int i = 0; (i < 50) && !foe.isDead(); i++) {
			d.click(224 + (foe.getX() - player().getX()) * 32, 160 + (foe.getY() - player().getY()) * 32);
		}
		assertTrue(foe.isDead());
		if (d.game.getDialog() != null) {
			choose(0);
		}
	}

	/**
	 * Get the distance from the player to an actor
	 * 
	 * @param actor The actor
	 * @return The distance in tiles, across and down
	 */
	private int distance(Actor actor) {
		return Math.abs(actor.getX() - player().getX()) + Math.abs(actor.getY() - player().getY());
	}
}
