package org.newdawn.touchquest.data;

/**
 * A task run once the player has confirmed it
 * 
 */
public interface Task {
	/**
	 * Run the task
	 */
	public void run();
}
