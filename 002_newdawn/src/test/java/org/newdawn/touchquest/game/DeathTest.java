package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

/**
 * Death in the dungeon, with and without perma-death, through the window
 */
public class DeathTest extends AriaPlay {
	/**
	 * Dying and going back to the surface costs half the gold; with
	 * perma-death on (refused once, then confirmed in the global options) dying deletes the save
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void death() throws Exception {
		newGame();
		cheat("gold 100");
		cheat("down");
		cheat("hp -1000");
		awaitDialog();
		choose(0);
		choose(1);
		assertEquals("Are you sure you want to return to the surface, you will lose items!?", said());
		choose(0);
		assertEquals("aria", d.game.getModel().getMap().getID());
		assertEquals(50, gold());
		assertFalse(player().isDead());

		d.key(KeyEvent.VK_ESCAPE, (char) 27);
		choose(0);
		d.click(30, 300);
		d.click(340, 195);
		choose(1);
		assertFalse(d.game.isPermadeath());
		d.click(340, 195);
		choose(0);
		assertTrue(d.game.isPermadeath());
		d.click(250, 300);
		newGame();
		assertFalse(d.game.load("game1").isEmpty());
		cheat("hp -1000");
		awaitDialog();
		assertEquals("Death has brought your adventure to an end, well played hero, well played.", said());
		choose(0);
		assertTrue(d.screen() instanceof TitleScreen);
		assertEquals("", d.game.load("game1"));
		assertFalse(d.game.load("game0").isEmpty());
	}
}
