package org.newdawn.touchquest.data.common;

import org.newdawn.touchquest.data.Model;

/**
 * An event run after a delay or when an object is stepped on
 * 
 */
public interface Event {
	/**
	 * Run the event
	 * 
	 * @param model The model in which the event takes place
	 * @param source The actor that owns the event
	 */
	public void run(Model model, Actor source);
}
