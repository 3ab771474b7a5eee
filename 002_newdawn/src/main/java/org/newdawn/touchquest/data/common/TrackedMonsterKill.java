package org.newdawn.touchquest.data.common;

import org.newdawn.touchquest.data.Model;

/**
 * Tracked objectives
 *
 */
public class TrackedMonsterKill implements Tracked {
	/** The monster being tracked */
	private String monster;
	/** The id of this tracking */
	private int id;
	/** The aim for it */
	private int aim;
	/** The name of this event */
	private String name;
	
	/**
	 * Create a new tracking the kill of a given 
	 * number of a given monster
	 * 
	 * @param id The id for the tracking
	 * @param monster The name of the monster
	 * @param aim The number of monsters that need to be killed
	 * @param name The name to display when achieved
	 */
	public TrackedMonsterKill(int id, String monster, int aim, String name) {
		this.aim = aim;
		this.monster = monster;
		this.id = id;
		this.name = name;
	}
	
	/**
	 * @see Tracked#event(Model, Actor, String)
	 */
	public void event(Model model, Actor player, String event) {
	}

	/**
	 * @see Tracked#killed(Model, Actor, ActorType)
	 */
	public void killed(Model model, Actor player, ActorType type) {
		// Only kills whose type name exactly equals the tracked monster name count.
		if (monster.equals(type.getName())) {
			// This uses the same "rare" property space as TrackedEvent, so ids must be unique
			// across both kinds of tracking. A negative stored value starts from 0.
			int current = player.getSession().getProperty("rare", id);
			if (current < 0) {
				current = 0;
			}
			current++;
			player.getSession().setProperty("rare", id, current);
			
			// Shows only when the count reaches the aim exactly, so further kills never repeat the
			// message.
			if (current == aim) {
				model.showMessage(this.name+" Achieved!", 0xFFFF00, false);
			}
		}
	}
	
}
