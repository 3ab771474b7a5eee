package org.newdawn.touchquest.data.common;

/**
 * A set of specialized options of this type of monster
 * 
 */
public class ActorEventOptions {
	/** True if this monster drains stamina on attack */
	private boolean drain;
	/** True if this monster can be ghosted through */
	private boolean ghost;
	/** True if this monster can spawn poison when killed */
	private boolean poisonBlood;
	/** The name of the type of monster that can be spawned */
	private String spawn;
	/** True if this type of monster can explode when dying */
	private boolean explode;
	/** True if this monster is static */
	private boolean isStatic;
	/** True if this monster can teleport */
	private boolean teleport;
	
	/**
	 * Create a new set of opitionss
	 * 
	 * @param drain True if this monster drains stamina on attack
	 * @param ghost True if this monster can be ghosted through
	 * @param poisonBlood True if this monster can spawn poison when killed
	 * @param explode True if this type of monster can explode when dying
	 * @param spawn The name of the type of monster that can be spawned
	 * @param teleport True if can teleport
	 * @param isStatic True if is static type monster
	 */
	public ActorEventOptions(boolean drain, boolean ghost, boolean poisonBlood, boolean explode, String spawn, boolean teleport, boolean isStatic) {
		this.drain = drain;
		this.ghost = ghost;
		this.poisonBlood = poisonBlood;
		this.explode = explode;
		this.spawn = spawn;
		this.teleport = teleport;
		this.isStatic = isStatic;
	}
	
	/**
	 * Indicate if this monster is static
	 * 
	 * @return True if this monster is static
	 */
	public boolean isStatic() {
		return isStatic;
	}
	
	/**
	 * Indicate if this monster can teleport
	 * 
	 * @return True if this monster can teleport
	 */
	public boolean canTeleport() {
		return teleport;
	}
	
	/**
	 * Fixed text whatever the flags hold.
	 */
	public String toString() {
		return "options";
	}
	
	/**
	 * Indicate if this monster should drain stamina attack
	 * 
	 * @return True if this monster should drain stamina attack
	 */
	public boolean drainOnAttack() {
		return drain;
	}

	/**
	 * Indicate if this monster can be ghosted though
	 * 
	 * @param player The player if they have item this monster is fine
	 * @return True if this monster can be ghosted though
	 */
	public boolean isGhostLike(Actor player) {
		// Holding any item of the type named "Key" makes a ghost-like monster solid for that
		// player. A null player or inventory falls back to the configured flag.
		if ((player != null) && (player.getInvent() != null)) {
			if (player.getInvent().hasItemType(ItemTypes.getByName("Key"))) {
				return false;
			}
		}
		
		return ghost;
	}

	/**
	 * Indicate if poison blood should be spawned
	 * 
	 * @return True if poison blood should be spawned
	 */
	public boolean spawnPoisonBlood() {
		return poisonBlood;
	}

	/**
	 * Indicate if the type should explode when dying
	 * 
	 * @return True if the type should explode when dying
	 */
	public boolean explodeOnDeath() {
		return explode;
	}

	/**
	 * Get the name of the creature that should spawn when this dies
	 * 
	 * @return The name aof the creature that should spawn when this dies
	 */
	public String getSpawnOnDeath() {
		// This is the raw configured name and may be empty; use getSpawn for the resolved type.
		return spawn;
	}
	
	/**
	 * Get the creature that should be spawned on death
	 * 
	 * @return The creature that should be spawned on death
	 */
	public ActorType getSpawn() {
		// Null and empty both mean "spawns nothing". Returning here skips the lookup, so an empty
		// name never triggers the "not found" message in ActorTypes.getByName.
		if ((spawn == null) || (spawn.equals(""))) {
			return null;
		}
		
		return ActorTypes.getByName(spawn);
	}
}
