package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * The inventory tab of a new wizard, from the desktop start, in the window: a potion used from
 * the backpack and from a quick slot, the staff unequipped and equipped, its info, Fire Bolt
 * learnt, and an item destroyed.
 */
public class InventoryTest {
	/** The running game */
	private GameDriver driver;
	/** The player's backpack */
	private Inventory invent;

	/**
	 * Each inventory action through the tab's buttons; learning a spell already in the
	 * spellbook is refused and keeps the item.
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void useEquipLearnDestroy() throws Exception {
		driver = GameDriver.start();
		driver.newGame(2);
		Actor player = driver.game.getModel().getPlayer();
		invent = player.getInvent();
		ItemType potion = ItemTypes.getByName("Healing Potion");
		ItemType bolt = ItemTypes.getByName("Fire Bolt");
		driver.cheat("hp -20", "getn 1 Healing Potion");
		driver.click(454, 120);
		select("Healing Potion");
		select("Healing Potion");
		assertEquals(player.getStats().getMaxHP(), player.getStats().getHP());
		assertEquals(1, invent.getCountOfType(potion));

		driver.click(32, 295);
		select("Healing Potion");
		assertEquals(potion, invent.getQuickSlot(0).getType());
		driver.cheat("hp -20");
		driver.click(454, 24);
		driver.click(25, 160);
		assertEquals(player.getStats().getMaxHP(), player.getStats().getHP());
		assertFalse(invent.hasItemType(potion));

		driver.click(454, 120);
		Item staff = select("Staff");
		driver.click(80, 300);
		assertFalse(staff.isEquipped());
		driver.click(80, 300);
		assertTrue(staff.isEquipped());
		driver.click(220, 300);
		assertTrue(tab() instanceof ItemInfoTab);
		driver.click(250, 300);
		assertTrue(tab() instanceof InventoryTab);

		select("Fire Bolt");
		driver.click(80, 300);
		driver.click(160, 250);
		assertTrue(player.getSpellBook().hasItemType(bolt));
		assertFalse(invent.hasItemType(bolt));

		driver.cheat("get Fire Bolt");
		driver.click(20, 30);
		select("Fire Bolt");
		driver.click(80, 300);
		assertEquals("You have already learnt that spell", driver.game.getDialog().getText());
		driver.click(230, 250);
		assertTrue(invent.hasItemType(bolt));

		driver.click(340, 300);
		driver.click(160, 250);
		assertFalse(invent.hasItemType(bolt));
		assertNull(driver.game.getDialog());
	}

	/**
	 * Tap the backpack slot holding the first item of a type
	 * 
	 * @param name The name of the item type
	 * @return The item tapped
	 * @throws Exception Indicates a failure
	 */
	private Item select(String name) throws Exception {
		for (int i = 0; i < invent.getSize(); i++) {
			Item item = invent.getItem(i);
			if ((item != null) && (item.getType().getName().equals(name))) {
				driver.click(66 + ((i % 8) * 44), 24 + ((i / 8) * 44));
				return item;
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

}
