package org.newdawn.touchquest.data.map;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemChance;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.util.Util;

/**
 * A chest configuration describing the items that can appear in it
 * 
 */
public class ChestConfig {

	/** The minimum number of items found in the chest */
	private int min;
	/** The maximum number of items found in the chest */
	private int max;
	/** The possible items found in this chest */
	private ArrayList<ItemChance> chances = new ArrayList<ItemChance>();
	/** The chance out of 100 that a trap will spring when the chest is opened */
	private int trapChance;
	
	/**
	 * Create a new chest configuration
	 * 
	 * @param min The minimum number of items found
	 * @param max The maximum number of items found
	 * @param trapChance The chance out of 100 of a trap
	 */
	public ChestConfig(int min, int max, int trapChance) {
		this.min = min;
		this.max = max;
		this.trapChance = trapChance;
	}
	
	/**
	 * Get the chance out of 100 that a trap will spring when the chest is opened
	 * 
	 * @return Chance out of 100 that a trap will spring when the chest is opened
	 */
	public int getTrapChance() {
		return trapChance;
	}
	
	/**
	 * Get the minimum number of items in this chest
	 * 
	 * @return The min number of items
	 */
	public int getMin() {
		return min;
	}

	/**
	 * Get the maximum number of items in this chest
	 * 
	 * @return The max number of items
	 */
	public int getMax() {
		return max;
	}
	
	/**
	 * Add a possible item chance to the chest
	 * 
	 * @param chance The chance of one of the potential items
	 */
	public void addChance(ItemChance chance) {
		// The same chance is added once per point of its value, so the random pick in getItem is
		// weighted by it; a chance of zero or less is never picked.
		for (int i=0;i<chance.getChance();i++) {
			chances.add(chance);
		}
	}
	
	/**
	 * Get an item from the list potentially finding one of the possible items in the chest
	 * 
	 * @param model The game model providing access to things like the player
	 * @param random The random number generator supplied by the caller
	 * @return The item found or null if nothing 
	 */
	public Item getItem(Model model, Random random) {
		// The list must not be empty, since nextInt throws IllegalArgumentException when no chance
		// has been added.
		int index = random.nextInt(chances.size());
		ItemChance chance = chances.get(index);

		if (chance == null) {
			return null;
		}
		ItemType type = chance.getType();
		if (type == null) {
			return null;
		}
		
		int count = chance.getStack(random);
		if (type.getName().equals("Gold")) {
			if (!Util.f()) {
				if (model.getPlayer().getStats().getLevel() >= 20) {
					// Gold is cut to about a twentieth at player level 20 and above when Util.f()
					// is false, so a stack of 200 gives 1 + 10 = 11, and a stack of 10 gives 1.
					count = (int) (1 + (count * 0.05f));
				}
			}
		}
		
		return new Item(type,count);
	}
	
	/**
	 * Get the number of items found in this chest
	 * 
	 * @param random The random number generator supplied by the caller
	 * @return The number of items found in the chest
	 */
	public int getItemCount(Random random) {
		// The range is inclusive, so min 2 and max 4 give a delta of 3 and a result from 2 to 4. A
		// max below min throws.
		int delta = (max + 1) - min;
		return min+random.nextInt(delta);
	}
}
