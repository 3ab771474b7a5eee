package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;

/**
 * A small loading screen to keep the player involved during
 * the initialsation of the model.
 * 
 */
public class LoadingScreen implements Screen {
	/** The message to be rendered on screen */
	private String message = "Legends of Yore Loading...";
	
	/**
	 * Set the text for the message that will be shown to the user
	 * 
	 * @param message The message to appear on the load screen
	 */
	public void setMessage(String message) {
		// The new text appears on the next draw.
		this.message = message;
	}
	
	/**
	 * @see Screen#enter()
	 */
	public void enter() {}
	/**
	 * @see Screen#setup()
	 */
	public void setup() {}
	/**
	 * @see Screen#update(Game)
	 */
	public void update(Game game) {}
	/**
	 * @see Screen#draw(GameContext)
	 */
	public void draw(GameContext context) {
		// Drawn left-aligned at a fixed point each frame.
		context.drawString(message, 10, 50, Images.FONT, 0xFFFFFF);
	}
	/**
	 * @see Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {}
	/**
	 * @see Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int x1, int y1, int x2, int y2) {}
	/**
	 * @see Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x1, int y1) {}
	/**
	 * @see Screen#back()
	 */
	public boolean back() { return false; }
}
