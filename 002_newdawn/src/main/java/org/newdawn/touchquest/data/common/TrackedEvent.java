package org.newdawn.touchquest.data.common;

import org.newdawn.touchquest.data.Model;

/**
 * Tracked objectives
 *
 */
public class TrackedEvent implements Tracked {
	/** The event being tracked */
	private String event;
	/** The id of this tracking */
	private int id;
	/** The aim for it */
	private int aim;
	/** The name to display */
	private String name;
	
	/**
	 * Create a new tracked event
	 * 
	 * @param id The id for this tracking
	 * @param event The event to track
	 * @param aim The aim before counting as achieved
	 * @param name The name to display for the event
	 */
	public TrackedEvent(int id, String event, int aim, String name) {
		this.aim = aim;
		this.event = event;
		this.id = id;
		this.name = name;
	}
	
	/**
	 * @see Tracked#event(Model, Actor, String)
	 */
	public void event(Model model, Actor player, String event) {
		if (this.event.equals(event)) {
			// The count lives in the player's session under "rare" with this id. A negative stored
			// value is treated as 0.
			int current = player.getSession().getProperty("rare", id);
			if (current < 0) {
				current = 0;
			}
			current++;
			player.getSession().setProperty("rare", id, current);
			
			// Equality rather than >= means the message shows only once, while later events keep
			// counting.
			if (current == aim) {
				model.showMessage(name+" Achieved!", 0xFFFF00, false);
			}
		}
	}

	/**
	 * @see Tracked#killed(Model, Actor, ActorType)
	 */
	public void killed(Model model, Actor player, ActorType type) {
	}
	
}
