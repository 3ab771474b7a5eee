package org.newdawn.touchquest.data.common;

import java.util.ArrayList;

/**
 * A crafting recipe offered by an NPC, turning ingrediants and gold into an item
 * 
 */
public class Mixture {
	/** The name of the NPC that crafts this mixture */
	private String owner;
	/** The gold cost of crafting this mixture */
	private int cost;
	/** The type of item produced */
	private ItemType produced;
	/** The types of item required */
	private ArrayList<ItemType> ingrediants = new ArrayList<ItemType>();
	/** The number of each type of item required */
	private ArrayList<Integer> quantities = new ArrayList<Integer>();
	
	/**
	 * Create a new mixture
	 * 
	 * @param name The name of the mixture, not used
	 * @param owner The name of the NPC that crafts this mixture
	 * @param cost The gold cost of crafting this mixture
	 * @param produced The type of item produced
	 */
	public Mixture(String name, String owner, int cost, ItemType produced) {
		this.owner = owner;
		this.cost = cost;
		this.produced = produced;
	}
	
	/**
	 * Add an ingrediant required by this mixture
	 * 
	 * @param type The type of item required
	 * @param count The number of items of the type required
	 */
	public void addIngrediant(ItemType type, int count) {
		ingrediants.add(type);
		quantities.add(count);
	}
	
	/**
	 * Get the name of the NPC that crafts this mixture
	 * 
	 * @return The name of the owning NPC
	 */
	public String getOwner() {
		return owner;
	}
	
	/**
	 * Get the type of item produced
	 * 
	 * @return The type of item produced
	 */
	public ItemType getProduced() {
		return produced;
	}
	
	/**
	 * Get the gold cost of crafting this mixture
	 * 
	 * @return The gold cost
	 */
	public int getCost() {
		return cost;
	}
	
	/**
	 * Get the number of ingrediants required
	 * 
	 * @return The number of ingrediants required
	 */
	public int getIngrediantCount() {
		return ingrediants.size();
	}
	
	/**
	 * Get the type of an ingrediant
	 * 
	 * @param index The index of the ingrediant
	 * @return The type of item required
	 */
	public ItemType getIngrediant(int index) {
		return ingrediants.get(index);
	}
	
	/**
	 * Get the number of items required of an ingrediant
	 * 
	 * @param index The index of the ingrediant
	 * @return The number of items required
	 */
	public int getIngrediantQuantity(int index) {
		return quantities.get(index);
	}
}
