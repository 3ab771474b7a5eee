package org.newdawn.touchquest.data;

/**
 * A listener notified when the player selects a target location for a skill or spell
 * 
 */
public interface TargetSelectionListener {
	/**
	 * Notification that a target location has been selected
	 * 
	 * @param x The x coordinate of the selected tile
	 * @param y The y coordinate of the selected tile
	 */
	public void targetSelected(int x, int y);
}
