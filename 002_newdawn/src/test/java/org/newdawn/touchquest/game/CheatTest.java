/*
 * Starts a new warrior's game through the AriaPlay helpers, hands each console code to the game
 * thread with cheat, and after each one checks the model state it changed. The checks depend on
 * their order: the stair moves walk down, down and up from the town, and reload comes after a move
 * that is not saved.
 */
package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.newdawn.touchquest.data.player.Statistics;

/**
 * The cheat console of game.cheat=true, as the '-' key hands its text to the game
 */
public class CheatTest extends AriaPlay {
	/**
	 * Each command of the console changes what it names; a cancelled console and an enchantment
	 * of an empty slot change nothing
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void console() throws Exception {
		newGame();
		Statistics stats = player().getStats();
		// A cancelled console hands on null; nothing may fail, and the later checks still see a
		// new game's values.
		cheat(null);
		// Slot 20 holds no item, so this enchantment changes nothing and item 0 keeps no
		// enchantments.
		cheat("enchant 20");
		assertEquals(0, player().getInvent().getItem(0).getEnchantments().size());
		cheat("enchant 0");
		assertEquals(1, player().getInvent().getItem(0).getEnchantments().size());
		cheat("gold 100");
		assertEquals(100, gold());
		cheat("level 5");
		assertEquals(5, stats.getLevel());
		assertEquals(57, stats.getMaxHP());
		cheat("hp -5");
		assertEquals(35, stats.getHP());
		cheat("rage 4");
		assertEquals(4, stats.getRage());
		cheat("charge 7");
		assertEquals(7, stats.getCharge());
		assertEquals(7, stats.getMaxCharge());
		cheat("poison 2");
		assertEquals("Poison", player().getAuraName());
		cheat("get Sword");
		// A new warrior already carries one Sword, so a single get makes 2.
		assertEquals(2, count("Sword"));
		cheat("remove Sword");
		assertEquals(1, count("Sword"));
		cheat("getn 3 Healing Potion");
		// One Healing Potion is carried at the start, so adding 3 makes 4.
		assertEquals(4, count("Healing Potion"));
		cheat("class 1");
		assertEquals("Archer", player().getType().getName());
		cheat("upgrade -1");
		assertEquals(-1, stats.getUpgradeType());
		cheat("zen 2");
		assertEquals(2, stats.getZen());
		cheat("pos 20 10");
		assertEquals(20, player().getX());
		cheat("hide");
		assertEquals(true, GameDriver.field(DungeonTab.class, GameDriver.field(TouchQuest.class, d.game, "dungeonTab"), "hidden"));
		cheat("ui");
		assertFalse(d.game.renderUI());
		// Each down goes one level deeper: the cellar first, then the vault; up climbs back to the
		// cellar.
		cheat("down");
		assertEquals("cellar", d.game.getModel().getMap().getID());
		cheat("down");
		assertEquals("vault", d.game.getModel().getMap().getID());
		cheat("up");
		assertEquals("cellar", d.game.getModel().getMap().getID());
		cheat("go aria");
		assertEquals("aria", d.game.getModel().getMap().getID());
		cheat("pos 20 10");
		// Reload drops the unsaved move to x 20, so the player stands again at x 15 in Aria.
		cheat("reload");
		assertEquals("aria", d.game.getModel().getMap().getID());
		assertEquals(15, player().getX());
	}
}
