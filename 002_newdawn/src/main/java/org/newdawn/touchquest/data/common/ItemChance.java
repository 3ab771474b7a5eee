package org.newdawn.touchquest.data.common;

import java.util.Random;

/**
 * A chance for a particular item to drop
 */
public class ItemChance {
	/** The type of item that might drop */
	private ItemType type;
	/** The chance it might actually occur in a drop */
	private int chance;
	/** The class of player the it's valid for */
	private String validFor;
	/** The maximum number of this type that can be dropped in on instance */
	private int max;
	/** The minumum number of this type that can be dropped in on instance */
	private int min;
	
	/**
	 * Create a new definition of a drop
	 * 
	 * @param type The type of item that might drop
	 * @param chance The chance it might actually occur in a drop
	 * @param validFor The class of player the it's valid for
	 * @param min The minumum number of this type that can be dropped in on instance
	 * @param max The maximum number of this type that can be dropped in on instance 
	 */
	public ItemChance(ItemType type, int chance, String validFor, int min, int max) {
		this.type = type;
		this.chance = chance;
		
		// A null class is stored as an empty string, which validFor reads as valid for every
		// player.
		if (validFor == null) {
			validFor = "";
		}
		this.validFor = validFor;
		this.min = min;
		this.max = max;
	}
	
	/**
	 * Get the maximum number of this type that can be dropped in an instance
	 * 
	 * @return The maximum number of this type that can be dropped in an instance
	 */
	public int getMax() {
		return max;
	}
	
	/**
	 * Get the minimum number of items of this type that can be dropped 
	 * in an instance
	 * 
	 * @return The minimum number of items that can be dropped
	 */
	public int getMin() {
		return min;
	}
	
	/**
	 * Get the chance that the item will occur during an instance
	 * 
	 * @return The chance it'll drop
	 */
	public int getChance() {
		return chance;
	}

	/** 
	 * Get the type of items that may be dropped
	 * 
	 * @return The type of items that might be dropped
	 */
	public ItemType getType() {
		return type;
	}
	
	/**
	 * Check if this drop is valid for a given player
	 * 
	 * @param player The player to check against
	 * @return True if this drop is valid for the given player
	 */
	public boolean validFor(Actor player) {
		// Empty means no class restriction; otherwise either the player's class list or the
		// secondary class may match.
		if (validFor.length() == 0) {
			return true;
		}
		
		return (player.isInList(validFor) || player.isSecondaryClass(validFor));
	}
	
	/**
	 * Get the number of items that will be dropped
	 * 
	 * @param random The random number generator to use
	 * @return The nubmer of items to drop
	 */
	public int getStack(Random random) {
		// Yields min up to max, both included. With min 2 and max 5 the result is 2, 3, 4 or 5. A
		// max below min makes nextInt throw.
		int diff = max - min;
		if (diff == 0) {
			return min;
		}
		
		return min + (random.nextInt(diff + 1));
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "[ItemChance: "+type+" "+chance+"]";
	}
}
