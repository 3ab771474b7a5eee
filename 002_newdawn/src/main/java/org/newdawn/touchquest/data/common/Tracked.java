package org.newdawn.touchquest.data.common;

import org.newdawn.touchquest.data.Model;

/**
 * A generic interface to keep track of how many things the player
 * has done in the game
 * 
 */
public interface Tracked {
	/**
	 * Fire an event to the player
	 * 
	 * @param model The model in which the event took place
	 * @param player The player that fired the event
	 * @param event The event id
	 */
	public void event(Model model, Actor player, String event);
	/**
	 * Tell a player they killed somethign
	 * 
	 * @param model The model in which the kill took place
	 * @param player The player that did the killing
	 * @param type The type of monster they killed
	 * 
	 */
	public void killed(Model model, Actor player, ActorType type);
}
