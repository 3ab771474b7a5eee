package org.newdawn.touchapi.path;

/**
 * The description of a mover in the world. This interface is primarily concerned with 
 * the path finding algorithm.
 *
 */
public interface PathMover {
	/**
	 * Get the width of the mover in blocks
	 * 
	 * @return The width of the mover in blocks
	 */
	public int getWidth();
	/**
	 * Get the height of the mover in blocks
	 * 
	 * @return The height of the mover in blocks
	 */
	public int getHeight();
	/**
	 * Retrieve the x coordinate of the mover in the world
	 * 
	 * @return The x coordinate of the mover in the world
	 */
	public int getX();
	/**
	 * Retrieve the y coordinate of the mover in the world
	 * 
	 * @return The y coordinate of the mover in the world
	 */
	public int getY();
}
