package org.newdawn.touchquest.data.map;

import org.newdawn.touchquest.data.common.ActorType;

/**
 * A weighted chance of a monster type appearing in a level
 */
public class MonsterChance {
	/** The type of monster that might appear */
	private ActorType type;
	/** The weight of the type in the level's monster table */
	private int chance;
	
	/**
	 * Create a new monster chance
	 * 
	 * @param type The type of monster that might appear
	 * @param chance The weight of the type in the level's monster table
	 */
	public MonsterChance(ActorType type, int chance) {
		this.type = type;
		this.chance = chance;
	}
	
	/**
	 * Get the type of monster that might appear
	 * 
	 * @return The type of monster
	 */
	public ActorType getType() {
		return type;
	}
	
	/**
	 * Get the weight of the type in the level's monster table
	 * 
	 * @return The weight of the type
	 */
	public int getChance() {
		return chance;
	}
}
