/*
 * Holds items in a fixed-size slot array, with optional stacking for types that stack and nine
 * quick slots that remember an item type so they can refill. Adding goes through addItemPast,
 * which merges into an existing stack or takes the first empty slot from an offset. Removing
 * either decrements a stack or clears the slot, drops matching quick slots and notifies the
 * listener. Attack, defence, resist and general modifier totals add up equipped items filtered or
 * scaled by the actor's class. Aura and full-set modifiers are added on top when they apply. The
 * speed modifier is cached until calcMods recomputes it.
 */
package org.newdawn.touchquest.data.player;

import org.newdawn.touchquest.data.ItemSets;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.Modifier;

public class Inventory {
	private Item[] items;
	private boolean stacking;
	private int speedMod;
	private InventoryListener listener;
	private Item[] quickSlots = new Item[9];
	/**
	 * Remembers each quick slot's item type so evalateSlots can refill the slot with another item
	 * of that type after its item is removed.
	 */
	private ItemType[] quickSlotType = new ItemType[9];
	private Modifier aura;
	
	public Inventory(int size, boolean stacking) {
		this.items = new Item[size];
		this.stacking = stacking;
	}

	public void setAura(Modifier aura) {
		this.aura = aura;
	}
	
	public Modifier getAura() {
		return aura;
	}
	
	public void setListener(InventoryListener listener) {
		this.listener = listener;
	}
	
	public boolean addItem(Item item) {
		return addItemPast(item, 0);
	}
	
	/**
	 * Scans wrap around from offset; with size 5 and offset 3 the order is 3, 4, 0, 1, 2. Merging
	 * calls add() once per unit of the incoming stack, and the incoming object itself is not
	 * stored. Offset must be non-negative, or the modulo gives a negative index. Returns false
	 * when no stack matches and no slot is empty, including for a zero-size inventory.
	 */
	public boolean addItemPast(Item item, int offset) {
		if (stacking && item.getType().shouldStack()) {			
			for (int i=0;i<items.length;i++) {
				int index = (i+offset) % items.length;				
				Item check = items[index];
				if (check != null) {
					if (check.getType() == item.getType()) {
						for (int n=0;n<item.getStackCount();n++) {
							check.add();
						}
						return true;
					}
				}
			}
		}
		
		for (int i=0;i<items.length;i++) {
			int index = (i+offset) % items.length;

			if (items[index] == null) {
				// Goes through addItem(item, index) so the item is unequipped and empty quick
				// slots get refilled.
				addItem(item, index);
				return true;
			}
		}
		
		return false;
	}
	
	public int getCount() {
		int count = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				count++;
			}
		}
		return count;
	}
	
	public boolean removeItemType(ItemType type) {
		return removeItemType(type, false);
	}
	
	/**
	 * With pruneEquipped, equipped items holding a single unit are skipped. Only the first match
	 * loses one unit, or its slot if it cannot be decremented.
	 */
	public boolean removeItemType(ItemType type, boolean pruneEquipped) {
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if ((pruneEquipped) && (items[i].isEquipped()) && (items[i].getStackCount() == 1)) {
					continue;
				}
				if (items[i].getType() == type) {
					removeItem(i);
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean hasItemType(ItemType type) {
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].getType() == type) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Overwrites whatever is at index and does not notify the listener.
	 */
	public void addItem(Item item, int index) {
		items[index] = item;
		item.setEquipped(false);
		evalateSlots();
	}
	
	public Item getItem(int index) {
		if (index >= items.length) {
			return null;
		}
		return items[index];
	}
	
	public int getSize() {
		return items.length;
	}
	
	public void removeItem(Item item) {
		if (item == null) {
			return;
		}
		
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i] == item) {
					removeItem(i);
					return;
				}
			}
		}
	}
	
	/**
	 * Swaps slot contents; quick slots hold item references, so they still point at the same
	 * items.
	 */
	public void moveItem(int from, int to) {
		Item oldTo = items[to];
		items[to] = items[from];
		items[from] = oldTo;
	}
	
	public void removeItem(int index) {
		if (items[index] != null) {
			Item item = items[index];
			// A stack of more than one only loses a unit, so the slot, quick slots and listener
			// are untouched. The slot is cleared only when the stack cannot shrink.
			if ((stacking) && (item.getType().shouldStack()) && (item.getStackCount() > 1)) {
				item.remove();
			} else {
				removeAllItem(index);
			}
		}
	}
	
	/**
	 * The listener receives the number of occupied slots after the removal.
	 */
	private void removeAllItem(int index) {
		Item item = items[index];
		items[index] = null;
		for (int i=0;i<quickSlots.length;i++) {
			if (quickSlots[i] == item) {
				quickSlots[i] = null;
			}
		}
		
		if (listener != null) {
			listener.itemRemoved(getCount());
		}
	}
	
	public Item getItemInSlot(String slot) {
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					if (items[i].getType().getSlot().equals(slot)) {
						return items[i];
					}
				}
			}
		}
		
		return null;
	}
	
	public int getResistMod(Actor actor) {
		int delta = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					int mod = items[i].getType().getMagicResistence();
					// Only items whose ideal or secondary class matches the actor contribute
					// resistance.
					if ((items[i].getType().isIdealClass(actor)) || (items[i].getType().isSecondaryClass(actor))) {
						delta += mod;
					} 
				}
			}
		}
		
		return delta;
	}
	
	public int getDefenceMod(Actor attacker, Actor actor) {
		int delta = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					int mod = items[i].getDefenceMod(attacker);
					if ((!items[i].getType().isIdealClass(actor)) && (!items[i].getType().isSecondaryClass(actor))) {
						// The compound assignment truncates back to int; a mod of 7 becomes 1 (7 *
						// 0.25 = 1.75).
						mod *= 0.25f;
					} 
					delta += mod;
				}
			}
		}
		
		// With no attacker, the empty kingdom string is what aura and set modifiers are tested
		// against.
		String kingdom = "";
		if (attacker != null) {
			kingdom = attacker.getType().getKingdom();
		}
		
		Modifier auroMod = getAura();
		if (auroMod != null) {
			if (auroMod.applys(kingdom, "def")) {
				delta += auroMod.getAmount();
			}
		}
		
		Modifier setMod = getSetModifier();
		if (setMod != null) {
			if (setMod.applys(kingdom, "def")) {
				delta += setMod.getAmount();
			}
		}
		
		return delta;
	}
	
	public int getAttackMod(Item weapon, Actor target, Actor actor, boolean applyAll) {
		int delta = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					// Ammo counts only when the target is not at close range and the weapon is in
					// the "ranged" slot.
					if ((items[i].getType().isAmmo()) && ((actor.isCloseRange(target) || (weapon == null) || (!weapon.getType().getSlot().equals("ranged"))))) {
						continue;
					}
					// Unless applyAll is set, ranged, hands and spell items other than the given
					// weapon are skipped, so only the weapon in use contributes from those slots.
					if ((!applyAll) && ((items[i].getType().getSlot().equals("ranged")) || (items[i].getType().getSlot().equals("hands")) || (items[i].getType().getSlot().equals("spell"))) && ((weapon == null) || (items[i] != weapon))) {
						continue;
					}
					
					int mod = items[i].getAttackMod(target);
					
					if ((!items[i].getType().isIdealClass(actor)) && (!items[i].getType().isSecondaryClass(actor))) {
						mod *= 0.25f;
					} 
					
					// Items usable only through the secondary class are quartered when item level
					// exceeds actor level minus 50. At actor level 60, an item of level 15 is
					// above 10 and is quartered.
					if ((!items[i].getType().isIdealClass(actor)) && (items[i].getType().isSecondaryClass(actor))) {
						ItemType type = items[i].getType();
						if (type.getLevel() > actor.getStats().getLevel() - 50) {
							mod *= 0.25f;
						}
					}
					
					delta += mod;
				}
			}
		}
		
		String kingdom = "";
		if (target != null) {
			kingdom = target.getType().getKingdom();
		}
		
		Modifier auraMod = getAura();
		if (auraMod != null) {
			if (auraMod.applys(kingdom, "atk")) {
				delta += auraMod.getAmount();
			}
		} 
		
		Modifier setMod = getSetModifier();
		if (setMod != null) {
			if (setMod.applys(kingdom, "atk")) {
				delta += setMod.getAmount();
			}
		}
		
		return delta;
	}
	
	public void setStacking(boolean stacking) {
		this.stacking = stacking;
	}

	public int getCountOfType(ItemType type) {
		int total = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].getType() == type) {
					total += items[i].getStackCount();
				}
			}
		}
		
		return total;
	}
	
	/**
	 * Equipped single units are skipped, and an equipped stack counts one less; an equipped stack
	 * of 5 adds 4.
	 */
	public int getCountOfTypeNotEquipped(ItemType type) {
		int total = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if ((items[i].isEquipped()) && (items[i].getStackCount() == 1)) {
					continue;
				}
				if (items[i].getType() == type) {
					total += items[i].getStackCount();
					if (items[i].isEquipped()) {
						total--;
					}
				}
			}
		}
		
		return total;
	}
	
	/**
	 * Each pass shifts items one step left into empty slots, keeping their order. Running as many
	 * passes as there are slots is enough to move every item to the front.
	 */
	public void pack() {
		for (int n=0;n<items.length;n++) {
			for (int i=1;i<items.length;i++) {
				if (items[i] != null) {
					if (items[i-1] == null) {
						items[i-1] = items[i];
						items[i] = null;
					}
				}
			}
		}
	}
	
	/**
	 * Needs to be called after equipment changes for getSpeedMod to reflect them.
	 */
	public void calcMods() {
		speedMod = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					speedMod += items[i].getType().getSpeedMod();
				}
			}
		}
	}

	public int getSpeedMod() {
		return speedMod;
	}

	public int getTypeCount(String type, int value) {
		int total = 0;
		
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					if (items[i].hasMod(type, value)) {
						total++;
					}
				}
			}
		}
		
		return total;
	}
	
	public int getMods(Actor actor, String type, String attr) {
		int total = 0;
		
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					boolean canUse = false;
					if (items[i].getType().isIdealClass(actor)) {
						canUse = true;
					}
					
					// Here secondary-class items count only when their level is below actor level
					// minus 50. Aura and set modifiers are then tested against type and attr
					// rather than a kingdom.
					if ((items[i].getType().isSecondaryClass(actor)) && (items[i].getType().getLevel() < actor.getStats().getLevel() - 50)) {
						canUse = true;
					}
					
					if (canUse) {
						total += items[i].getMods(type, attr);
					}
				}
			}
		}
		
		Modifier auraMod = getAura();
		if (auraMod != null) {
			if (auraMod.applys(type, attr)) {
				total += auraMod.getAmount();
			}
		} 
		
		Modifier setMod = getSetModifier();
		if (setMod != null) {
			if (setMod.applys(type, attr)) {
				total += setMod.getAmount();
			}
		}
		
		return total;
	}
	
	public void setQuickSlot(int index, Item item) {
		quickSlots[index] = item;
		if (item != null) {
			quickSlotType[index] = item.getType();
		} else {
			quickSlotType[index] = null;
		}
	}
	
	public Item getQuickSlot(int index) {
		return quickSlots[index];
	}
	
	/**
	 * Only empty quick slots that remember a type are refilled, each with the first item of that
	 * type, whether equipped or not.
	 */
	public void evalateSlots() {
		for (int i=0;i<quickSlots.length;i++) {
			if ((quickSlots[i] == null) && (quickSlotType[i] != null)) {
				quickSlots[i] = getItemOfType(quickSlotType[i], false);
			}
		}
	}
	
	public Item getItemOfType(ItemType type, boolean pruneEquipped) {
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if ((pruneEquipped) && (items[i].isEquipped())) {
					continue;
				}
				if (items[i].getType() == type) {
					return items[i];
				}
			}
		}
		
		return null;
	}

	public boolean hasFreeSlot() {
		for (int i=0;i<items.length;i++) {
			if (items[i] == null) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Remove all non-equipped items
	 */
	public void removeUnequipped() {
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i] == null) {
					continue;
				}
				
				// Unequipped items are removed as whole stacks regardless of count, and listeners
				// are told each time.
				if (!items[i].isEquipped()) {
					removeAllItem(i);
				}
			}
		}
	}
	
	public Modifier getSetModifier() {
		// Checks set IDs 0 to 19 and returns the modifier of the first full set, so at most one
		// set modifier applies.
		for (int i=0;i<20;i++) {
			if (hasSet(i)) {
				return ItemSets.getModifier(i);
			}
		}
		
		return null;
	}
	
	public boolean hasSet(int setType) {
		return ItemSets.hasFullSet(setType, this);
	}
	
	public boolean hasItem(Item item) {
		for (int i=0;i<items.length;i++) {
			if (items[i] == item) {
				return true;
			}
		}
		
		return false;
	}

	public void removeAll() {
		// Calls removeItem once per slot, so a stack with more than one unit loses one unit and
		// keeps its slot.
		for (int i=0;i<items.length;i++) {
			removeItem(i);
		}
	}
}
