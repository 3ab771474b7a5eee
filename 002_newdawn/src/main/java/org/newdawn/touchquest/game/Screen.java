package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;

/**
 * A full screen mode shown above the game, taking all input while it's displayed
 * 
 */
public interface Screen {
	/**
	 * Initialise the screen each time it's made current
	 */
	public void setup();

	/**
	 * Notification that the screen has been entered
	 */
	public void enter();

	/**
	 * Update the screen once per frame
	 * 
	 * @param game The game displaying the screen
	 */
	public void update(Game game);

	/**
	 * Draw the screen
	 * 
	 * @param context The context to draw on
	 */
	public void draw(GameContext context);

	/**
	 * Notification that the mouse has been pressed
	 * 
	 * @param x The x location of the press
	 * @param y The y location of the press
	 */
	public void mouseDown(int x, int y);

	/**
	 * Notification that the mouse has been released
	 * 
	 * @param x The x location of the release
	 * @param y The y location of the release
	 */
	public void mouseReleased(int x, int y);

	/**
	 * Notification that the mouse has been dragged
	 * 
	 * @param x1 The x location the drag started from
	 * @param y1 The y location the drag started from
	 * @param x2 The x location the drag moved to
	 * @param y2 The y location the drag moved to
	 */
	public void mouseDragged(int x1, int y1, int x2, int y2);

	/**
	 * Notification that the back control has been pressed
	 * 
	 * @return True if the back press was consumed
	 */
	public boolean back();
}
