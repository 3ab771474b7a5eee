package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.map.Map;

/**
 * Fighting the rats of the vault (depth 2 below Aria) from the desktop start, in the window:
 * melee, a ranged weapon and a spell, the experience and level a kill gives, and the drop
 * picked up from the bag.
 */
public class FightTest {
	/** The running game */
	private GameDriver driver;

	/**
	 * A warrior slays a rat with the sword, reaches level 2 and takes its drop from the bag; with
	 * too little charge a wizard can't cast and walks to the rat instead; an archer shoots and a
	 * wizard casts Fire Bolt from afar.
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void fightLevelAndLoot() throws Exception {
		driver = GameDriver.start();
		Actor player = enterVault(0);
		Actor rat = actor("Rat");
		for (int i = 0; (i < 20) && (!rat.isDead()); i++) {
			tap(rat);
		}
		assertTrue(rat.isDead());
		assertEquals(2, player.getStats().getLevel());
		assertEquals(1300, player.getStats().getXP());
		assertTrue(driver.game.getDialog().getText().contains("reached level 2"));
		driver.click(230, 250);

		tap(actor("Bag"));
		assertEquals("Bag", GameDriver.field(InventoryTab.class, tab(), "title"));
		driver.click(300, 300);
		assertTrue(player.getInvent().hasItemType(ItemTypes.getByName("Rusty Blade")));
		assertEquals(2, player.getInvent().getCountOfType(ItemTypes.getByName("Healing Potion")));
		assertTrue(tab() instanceof DungeonTab);

		quit();
		player = enterVault(2);
		driver.cheat("charge 1");
		tap(actor("Rat"));
		assertTrue((player.getX() != 1) || (player.getY() != 1));

		quit();
		player = enterVault(1);
		rat = actor("Rat");
		tap(rat);
		assertTrue(rat.getStats().getHP() < 6);
		assertEquals(1, player.getX());

		quit();
		player = enterVault(2);
		rat = actor("Rat");
		tap(rat);
		assertTrue(rat.getStats().getHP() < 6);
		assertEquals(1, player.getX());
		// the cast spent charge, unless it slew the rat: the level up refills the charge
		assertTrue(rat.isDead() || (player.getStats().getCharge() < player.getStats().getMaxCharge()));
	}

	/**
	 * Start a new game from the title screen and take the stairs (the cheat) down to the vault
	 * 
	 * @param row The row of the class on the new game screen (0 warrior, 1 archer, 2 wizard)
	 * @return The player
	 * @throws Exception Indicates a failure
	 */
	private Actor enterVault(int row) throws Exception {
		driver.newGame(row);
		driver.cheat("down", "down");
		assertEquals("vault", driver.game.getModel().getMap().getID());
		return driver.game.getModel().getPlayer();
	}

	/**
	 * Close any dialog (a kill may have brought a level up) and quit the session from the options
	 * tab, back to the title screen
	 * 
	 * @throws Exception Indicates a failure
	 */
	private void quit() throws Exception {
		if (driver.game.getDialog() != null) {
			driver.click(230, 250);
		}
		driver.click(454, 216);
		driver.click(300, 300);
		driver.click(160, 250);
		assertTrue(driver.screen() instanceof TitleScreen);
	}

	/**
	 * Find the first actor of a type on the map
	 * 
	 * @param name The name of the actor type
	 * @return The actor
	 */
	private Actor actor(String name) {
		Map map = driver.game.getModel().getMap();
		for (int i = 0; i < map.getActorCount(); i++) {
			if (map.getActor(i).getTypeName().equals(name)) {
				return map.getActor(i);
			}
		}
		return null;
	}

	/**
	 * Get the tab shown
	 * 
	 * @return The tab shown
	 * @throws Exception Indicates a failure
	 */
	private Object tab() throws Exception {
		return GameDriver.field(TouchQuest.class, driver.game, "currentTab");
	}

	/**
	 * Tap an actor in the dungeon view and wait until the player has done with it
	 * 
	 * @param actor The actor tapped
	 * @throws Exception Indicates a failure
	 */
	private void tap(Actor actor) throws Exception {
		final Actor player = driver.game.getModel().getPlayer();
		driver.click(224 + ((actor.getX() - player.getX()) * 32), 160 + ((actor.getY() - player.getY()) * 32));
		driver.waitFor("the player's turn", new Callable<Boolean>() {
			public Boolean call() {
				return (driver.game.getDialog() != null) || ((!player.busy()) && driver.game.getModel().isPlayerTurn());
			}
		});
	}
}
