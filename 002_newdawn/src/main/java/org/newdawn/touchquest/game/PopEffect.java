package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;

/**
 * An effect for when something pops up/away/out of existance
 * 
 */
public class PopEffect implements Effect {
	/** The location to draw the effect at */
	private int x;
	/** The location to draw the effect at */
	private int y;
	/** The tile to be drawn for this effect */
	private int tile;
	
	/** The remaining lifetime of this effect */
	private int timer;
	
	/**
	 * Create a new pop effect
	 * 
	 * @param x The X location of the effect
	 * @param y The Y location of the effect
	 */
	public PopEffect(int x, int y) {
		this.x = x;
		this.y = y;
		
		// Lasts 15 updates: update returns true on the fifteenth call.
		timer = 15;
		tile = 66;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Effect#draw(org.newdawn.touchapi.GameContext, int, int)
	 */
	public void draw(GameContext context, int xoffset, int yoffset) {
		// The stored position is relative; the caller's offsets place it on screen.
		int x = this.x + xoffset;
		int y = this.y + yoffset;
		context.drawImage(Images.ITEMS.getImage(tile), x, y);
	}

	/**
	 * Updated this effect and return true if the effect is finished 
	 * with.
	 * 
	 * @return True if this effect is finished with
	 */
	public boolean update() {
		timer--;
		return timer <= 0;
	}
}
