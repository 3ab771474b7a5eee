package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.util.Util;

/**
 * The limits from level 20 on without full access, as Util.f() decides it
 */
public class LimitsTest extends AriaPlay {
	/**
	 * At level 20 without full access a Sword sells for 1 gold, a rat carries 1 gold (2 from its
	 * largest drop, 20, cut to 1 + a twentieth) and gives 66 experience, and loading the game
	 * brings the upgrade nag; trying to upgrade there, where no purchase goes through, leaves the
	 * limits on
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void levelTwentyLimits() throws Exception {
		newGame();
		assertFalse(Util.f());
		cheat("level 20");
		cheat("get Sword");
		tile(16, 6);
		choose(1);
		choose(0);
		assertEquals(1, gold());
		choose(0);
		choose(1);
		cheat("down");
		int ratGold = nearest("Rat").getInvent().getCountOfType(ItemTypes.getByName("Gold"));
		assertTrue((ratGold == 1) || (ratGold == 2));
		cheat("down");
		long xp = player().getStats().getXP();
		slay(nearest("Rat"));
		assertEquals(xp + 66, player().getStats().getXP());

		d.key(KeyEvent.VK_ESCAPE, (char) 27);
		choose(0);
		d.click(240, 180);
		d.click(80, 70);
		d.click(350, 300);
		awaitDialog();
		assertEquals("The gods require an offering! / / Upgrade to remove the gold and experience limit!", said());
		choose(0);
		assertTrue(d.screen() instanceof UScreen);
		d.click(240, 230);
		assertEquals("Done", GameDriver.field(UScreen.class, d.screen(), "status"));
		assertFalse(Util.f());
	}
}
