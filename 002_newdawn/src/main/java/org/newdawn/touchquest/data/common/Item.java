package org.newdawn.touchquest.data.common;

import java.util.ArrayList;

import org.newdawn.touchquest.game.StockItem;

/**
 * A specific instance of an type of item
 * 
 */
public class Item implements StockItem {
	/** The next free ID to generate for items */
	private static int nextId = 1;
	
	/** The machine readable identifier of this item */
	private int identifier;
	/** The underlying type of this item */
	private ItemType type;
	/** True if this item is equipped by the player */
	private boolean equipped;
	/** The number of items in this stack */
	private int stack = 1;
	/** The enchantments that have been applied to this item */
	private ArrayList<Modifier> enchantments = new ArrayList<Modifier>();
	/** The list of all mods that might apply */
	private ArrayList<Modifier> all = new ArrayList<Modifier>();
	
	/**
	 * Create a new item 
	 * 
	 * @param type The type of the item 
	 */
	public Item(ItemType type) {
		// Ids come from a static counter. They are distinct only within one run of the process and
		// are never stored or reused.
		this.identifier = nextId++;
		this.type = type;
		
		initMods();
	}
	
	/**
	 * Intialise the mods from the item type
	 */
	private void initMods() {
		// The type's mods are copied into this item's own list, so later enchantments leave the
		// type's list untouched.
		ArrayList<Modifier> fromType = type.getMods();
		for (int i=0;i<fromType.size();i++) {
			all.add(fromType.get(i));
		}
	}
	
	/**
	 * Apply a specific modifier to this item
	 * 
	 * @param mod The modifier to apply
	 * @return True if the modifier was applied
	 */
	public boolean enchant(Modifier mod) {
		// The check is size > 1, so a third enchantment is refused and an item keeps at most two.
		if (enchantments.size() > 1) {
			return false;
		}
		
		// Only unstackable, saved, equippable items can be enchanted.
		if (type.shouldStack()) {
			return false;
		}
		
		if (!type.shouldSave()) {
			return false;
		}
		
		if (!type.canEquip()) {
			return false;
		}
		
		enchantments.add(mod);
		all.add(mod);
		return true;
	}
	
	/**
	 * Get a list of the enchantments applied to this item
	 * 
	 * @return The list of the enchantments applied to this item
	 */
	public ArrayList<Modifier> getEnchantments() {
		return enchantments;
	}
	
	/**
	 * Create a new item 
	 * 
	 * @param type The type of the item 
	 * @param count The number of items in the stack
	 */
	public Item(ItemType type, int count) {
		this.identifier = nextId++;
		this.type = type;
		this.stack = count;
		
		initMods();
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.StockItem#getDefenceMod(org.newdawn.touchquest.data.common.Actor)
	 */
	public int getDefenceMod(Actor target) {
		// Kingdom-specific mods are added only when the target is known; a null target gets the
		// type's base value alone.
		int total = type.getDefenceMod(target);
		
		if (target != null) {
			total += getMods(target.getType().getKingdom(),"def");
		}
		
		return total;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.StockItem#getAttackMod(org.newdawn.touchquest.data.common.Actor)
	 */
	public int getAttackMod(Actor target) {
		int total = type.getAttackMod(target);
		if (target != null) {
			total += getMods(target.getType().getKingdom(),"atk");
		}

		return total;
	}

	/**
	 * Get a list of all the modifiers which will be applied
	 * 
	 * @return The list ofaall the modifiers which will be applied
	 */
	public ArrayList<Modifier> getMods() {
		return all;
	}
	
	/**
	 * Get the total of a specific mod
	 * 
	 * @param type The type of the mod to check for
	 * @param attr The attribute being modified
	 * @return The amount of the effect
	 */
	public int getMods(String type, String attr) {
		int total = 0;
		
		for (int i=0;i<all.size();i++) {
			Modifier mod = all.get(i);
			
			if (mod.applys(type, attr)) {
				total += mod.getAmount();
			}
		}
		
		return total;
	}
	

	/**
	 * True if this item has a mod
	 * 
	 * @param type The type of mod to check
	 * @param value The value of the modification taking place
	 * @return True if this item has a mod
	 */
	public boolean hasMod(String type, int value) {
		for (int i=0;i<all.size();i++) {
			Modifier mod = all.get(i);
			
			if (mod.is(type, value)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Get the type of this item
	 * 
	 * @return The type of this item
	 */
	public ItemType getType() {
		return type;
	}
	
	public String toString() {
		// For example, "[12 Gold 40]".
		return "["+identifier+" "+type.getName()+" "+getStackCount()+"]";
	}
	
	/**
	 * True if this item is currently equiped
	 * 
	 * @return True if the item is currently equipped
	 */
	public boolean isEquipped() {
		return equipped;
	}

	/**
	 * Set the equipped states
	 * 
	 * @param equipped True if the item should now be equipped
	 */
	public void setEquipped(boolean equipped) {
		this.equipped = equipped;
	}

	/**
	 * Increase the stack size
	 */
	public void add() {
		stack++;
	}
	
	/**
	 * Reduce the stack size
	 */
	public void remove() {
		stack--;
	}
	
	/**
	 * Set the stack size of this item
	 * 
	 * @param count The number of items in this stack
	 */
	public void setStackCount(int count) {
		stack = count;
	}

	/**
	 * Get the stack size of this item
	 * 
	 * @return The number of items in this stack
	 */
	public int getStackCount() {
		return stack;
	}
	
	/**
	 * True if this item has enchantments
	 * 
	 * @return True if this item has enchantments
	 */
	public boolean hasEnchantments() {
		return enchantments.size() > 0;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.StockItem#getIdealClass()
	 */
	public String getIdealClass() {
		return "";
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.StockItem#isIdealClass(org.newdawn.touchquest.data.common.Actor)
	 */
	public boolean isIdealClass(Actor player) {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.StockItem#isSecondaryClass(org.newdawn.touchquest.data.common.Actor)
	 */
	public boolean isSecondaryClass(Actor player) {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.StockItem#getIcon()
	 */
	public int getIcon() {
		return type.getIcon();
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.StockItem#getName()
	 */
	public String getName() {
		return type.getName();
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.StockItem#getCost()
	 */
	public int getCost() {
		// A fixed price whatever the type or enchantments.
		return 5000;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.StockItem#showsQuantity()
	 */
	public boolean showsQuantity() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.StockItem#showsLevel()
	 */
	public boolean showsLevel() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.StockItem#getRequiredLevel()
	 */
	public int getRequiredLevel() {
		return 0;
	}

	public Actor getTarget() {
		return null;
	}

}
