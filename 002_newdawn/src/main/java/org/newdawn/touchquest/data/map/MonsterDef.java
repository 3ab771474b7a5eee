package org.newdawn.touchquest.data.map;

import org.newdawn.touchquest.data.common.ActorType;

/**
 * A fixed monster that every build of a level contains
 */
public class MonsterDef {
	/** The type of monster placed */
	private ActorType type;
	
	/**
	 * Create a new fixed monster definition
	 * 
	 * @param type The type of monster placed
	 * @param count The count given in the level definition, not used: one monster is placed
	 */
	public MonsterDef(ActorType type, int count) {
		this.type = type;
	}
	
	/**
	 * Get the type of monster placed
	 * 
	 * @return The type of monster
	 */
	public ActorType getType() {
		return type;
	}
}
