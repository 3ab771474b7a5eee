package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Mixture;

/**
 * The shops of Aria, its pet shop, trainer, map seller and alchemist, used from the window
 */
public class ShopTest extends AriaPlay {
	/**
	 * Buy, sell and repair at the Smith, stable at the inn, buy and sell a pet, learn a skill,
	 * buy a map and craft a mixture; with no gold the Smith refuses a sale and nothing changes;
	 * a crafter with nothing to craft closes on Make
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void shopsOfAria() throws Exception {
		newGame();
		// with no gold the Smith refuses a Sword
		tile(16, 6);
		choose(0);
		choose(0);
		assertEquals("You can't afford that!", said());
		assertEquals(1, count("Sword"));
		assertEquals(0, gold());
		choose(0);
		choose(1);

		// repair a Rusty Blade (5000 gold), sell the Sword it gives, buy one
		cheat("gold 7000");
		cheat("get Rusty Blade");
		tile(16, 6);
		choose(2);
		choose(0);
		assertEquals(2000, gold());
		assertEquals(0, count("Rusty Blade"));
		assertEquals(2, count("Sword"));
		choose(0);
		choose(1);
		tile(16, 6);
		choose(1);
		choose(0);
		assertEquals(2003, gold());
		assertEquals(1, count("Sword"));
		choose(0);
		choose(1);
		tile(16, 6);
		choose(0);
		choose(0);
		assertEquals(1953, gold());
		assertEquals(2, count("Sword"));
		choose(0);
		choose(1);

		// a Dog for 1000 gold, stabled at the inn and taken out (1 gold each), sold for 500
		tile(16, 14);
		choose(0);
		choose(0);
		assertEquals("Rex", player().getPet().getPetName());
		assertEquals(953, gold());
		choose(0);
		tile(18, 6);
		choose(2);
		choose(0);
		assertNull(player().getPet());
		assertEquals(1, player().getStable().size());
		assertEquals(952, gold());
		choose(0);
		choose(0);
		assertNotNull(player().getPet());
		assertEquals(0, player().getStable().size());
		choose(0);
		choose(1);
		tile(16, 14);
		choose(1);
		choose(0);
		assertNull(player().getPet());
		assertEquals(1451, gold());
		choose(0);

		// the Trainer, the Cartographer's map (20 gold), the Alchemist's mixture (5 gold)
		tile(20, 6);
		choose(0);
		assertTrue(player().getSkillSet().hasItemType(ItemTypes.getByName("First Aid")));
		choose(0);
		tile(12, 14);
		choose(0);
		assertEquals(1431, gold());
		assertNull(ItemTypes.getNextMap(player()));
		choose(0);
		cheat("get Healing Potion");
		tile(14, 14);
		choose(0);
		choose(0);
		assertEquals(1, count("Strong Potion"));
		assertEquals(0, count("Healing Potion"));
		assertEquals(1426, gold());

		// a crafter with nothing to craft: a step to the left and Make close the dialog
		choose(0);
		choose(1);
		final Actor alchemist = d.game.getModel().getMap().getActorAt(14, 14);
		d.onGameThread(new Runnable() {
			public void run() {
				d.game.showDialog(new MixtureDialog(d.game, alchemist, new ArrayList<Mixture>(), d.game.getModel()));
			}
		});
		d.click(120, 195);
		choose(0);
		assertNull(d.game.getDialog());
	}
}
