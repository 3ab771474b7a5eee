package org.newdawn.touchquest.data.common;

import java.util.ArrayList;

/**
 * A record describing a treasure map
 * 
 */
public class TreasureMapRecord {
	/** The map index */
	private int index;
	/** The location of the treasure */
	private int x;
	/** The location of the treasure */
	private int y;
	/** The id of the map the treasure is on */
	private String id;
	/** The level when the treasure map was created */
	private int level;
	/** The items that get rewarded when the map is complete */
	private ArrayList<ItemType> reward = new ArrayList<ItemType>();
	/** The amount of gold that gets rewarded when the map is complete */
	private int gold;
	/** The description for the map */
	private String desc;
	/** The map drawn */
	private ItemType map;
	/** The cost of adding this map to the list */
	private int cost;
	
	/**
	 * Create a new treasure map
	 * 
	 * @param index The general index of the map (used to retrive globally
	 * @param x The position of the treasure
	 * @param y The position of the treasure
	 * @param id The id of the map the treasure is on
	 * @param level The level of the map
	 * @param gold The amount of gold rewarded
	 * @param desc The description of the map
	 * @param map The map
	 * @param cost The options (gold) cost to add the map
	 */
	public TreasureMapRecord(int index, int x, int y, String id, int level, int gold, String desc, ItemType map, int cost) {
		// Every field is fixed here. Only the reward list grows afterwards, through addItem.
		this.index = index;
		this.cost = cost;
		this.x = x;
		this.y = y;
		this.level = level;
		this.id = id;
		this.gold = gold;
		this.desc = desc;
		this.map = map;
	}
	
	/**
	 * Get the item map
	 * 
	 * @return The item map
	 */
	public ItemType getMap() {
		return map;
	}
	
	/**
	 * Get the map description
	 * 
	 * @return The map description
	 */
	public String getDescription() {
		return desc;
	}
	
	/**
	 * Get the index of this map in the global list
	 * 
	 * @return The infex of this map in the global list
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Get the X position of the treasure
	 * 
	 * @return The X position of the treasure
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Get the y position of the treasure
	 * 
	 * @return The y position of the treasure
	 */
	public int getY() {
		return y;
	}
	
	/**
	 * Get the level of the map
	 * 
	 * @return The level of the map
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * Get the id of the map the treasure is one
	 * 
	 * @return The id of the map the treasure is on
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Get the amount of gold in the treasure
	 * 
	 * @return The amount of gold in the treasure
	 */
	public int getGold() {
		return gold;
	}
	
	/**
	 * Get the list of items to find
	 * 
	 * @return The list of items to find
	 */
	public ArrayList<ItemType> getReward() {
		// This returns the list itself, so changes made by a caller alter this record's rewards.
		return reward;
	}
	
	/**
	 * Add a detail reward
	 * 
	 * @param type The type of the treasure
	 */
	public void addItem(ItemType type) {
		// Duplicates are allowed and rewards keep the order they were added in.
		reward.add(type);
	}
	
	/**
	 * Get the cost to reward this map
	 * 
	 * @return The cost to reward this ma
	 */
	public int getCost() {
		// Cost is what adding the map takes, which is separate from the gold the treasure gives.
		return cost;
	}
}
