package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;

/**
 * An effect that leaves a short lived trail along the straight path of a charge. Unlike
 * the other effects its locations are given in tiles.
 * 
 */
public class ChargeEffect implements Effect {
	/** The number of updates the effect lasts */
	private static final int LIFETIME = 10;
	/** The tile to be drawn on each cell of the trail */
	private static final int TILE = 66;
	/** The x tile location the charge started from */
	private int x;
	/** The y tile location the charge started from */
	private int y;
	/** The step on the x axis between cells of the trail */
	private int dx;
	/** The step on the y axis between cells of the trail */
	private int dy;
	/** The number of cells in the trail */
	private int length;
	
	/** The remaining lifetime of this effect */
	private int timer;
	
	/**
	 * Create a new charge effect
	 * 
	 * @param x1 The x tile location the charge started from
	 * @param y1 The y tile location the charge started from
	 * @param x2 The x tile location the trail ends at
	 * @param y2 The y tile location the trail ends at
	 */
	public ChargeEffect(int x1, int y1, int x2, int y2) {
		x = x1;
		y = y1;
		dx = Integer.signum(x2 - x1);
		dy = Integer.signum(y2 - y1);
		length = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) + 1;
		
		timer = LIFETIME;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Effect#draw(org.newdawn.touchapi.GameContext, int, int)
	 */
	public void draw(GameContext context, int xoffset, int yoffset) {
		// The trail shrinks from its start toward the end of the charge as the effect runs out. A
		// tile's top left corner is 16 pixels up and left of its world location.
		for (int i=(length * (LIFETIME - timer)) / LIFETIME;i<length;i++) {
			int x = ((this.x + (dx * i)) * 32) - 16 + xoffset;
			int y = ((this.y + (dy * i)) * 32) - 16 + yoffset;
			context.drawImage(Images.ITEMS.getImage(TILE), x, y);
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Effect#update()
	 */
	public boolean update() {
		timer--;
		return timer <= 0;
	}
}
