package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;

/**
 * An effect that just moves a icon from one location to another effectively
 * creating projectile shooting
 * 
 *
 */
public class ProjectileEffect implements Effect {
	/** The current x position */
	private float xp;
	/** The current y position */
	private float yp;
	/** The number of steps on the route */
	private int steps = 20;
	/** The distance moved on the x axis each step */
	private float dx;
	/** The distance moved on the y axis each step */
	private float dy;
	/** The tile in the item map to display */
	private int tile;
	/** The angle to be facing when the projectile is drawn */
	private float ang;
	
	/**
	 * Create a new projectile for display
	 * 
	 * @param sx The x world location the icon will travel from
	 * @param sy The y world location the icon will travel from
	 * @param tx The x world location the icon will travel to
	 * @param ty The y world location the icon will travel to
	 * @param tile The tile in the item image map to draw
	 */
	public ProjectileEffect(int sx, int sy, int tx, int ty, int tile) {
		// The distance is split into per-update steps; the steps field default is replaced by 5. A
		// 100 px move in x advances 20 px per update.
		dx = (tx - sx);
		dy = (ty - sy);
		steps = 5;
		dx /= steps;
		dy /= steps;
		
		xp = sx;
		yp = sy;
		
		// The angle is a quarter turn back from the travel direction. Travel straight right (dy =
		// 0) gives -PI/2.
		ang = (float) (Math.atan2(dy,dx) - (Math.PI/2));
		this.tile = tile;
	}
	
	/**
	 * @see Effect#draw(GameContext, int, int)
	 */
	public void draw(GameContext g, int xoffset, int yoffset) {
		// The offsets move the world position to screen space, truncated to whole pixels.
		int x = (int) (xp + xoffset);
		int y = (int) (yp + yoffset);
		
		g.drawRotatedImage(Images.ITEMS.getImage(tile),x,y,ang);
	}
	
	/**
	 * @see Effect#update()
	 */
	public boolean update() {
		// The effect is done after the fifth update, when the position has reached the target, up
		// to float rounding.
		steps--;
		xp += dx;
		yp += dy;
		
		return (steps <= 0);
	}

}
