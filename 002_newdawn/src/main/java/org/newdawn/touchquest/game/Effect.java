package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;

/**
 * A short lived visual effect drawn over the dungeon
 * 
 */
public interface Effect {
	/**
	 * Draw the effect
	 * 
	 * @param context The context to draw on
	 * @param xoffset The offset on the x axis from world to screen pixels
	 * @param yoffset The offset on the y axis from world to screen pixels
	 */
	public void draw(GameContext context, int xoffset, int yoffset);

	/**
	 * Update the effect once per game tick
	 * 
	 * @return True if this effect is finished with
	 */
	public boolean update();
}
