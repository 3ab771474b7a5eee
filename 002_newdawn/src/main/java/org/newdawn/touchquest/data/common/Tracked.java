package org.newdawn.touchquest.data.common;

/**
 * A generic interface to keep track of how many things the player
 * has done in the game
 * 
 */
public interface Tracked {
	/**
	 * Fire an event to the player
	 * 
	 * @param player The player that fired the event
	 * @param event The event id
	 */
	public void event(Actor player, String event);
	/**
	 * Tell a player they killed somethign
	 * 
	 * @param player The player that did the killing
	 * @param type The type of monster they killed
	 * 
	 */
	public void killed(Actor player, ActorType type);
}
