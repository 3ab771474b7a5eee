package org.newdawn.touchquest.data;

/**
 * A tile location, optionally on a named overland map
 * 
 */
public class Location {
	/** The ID of the overland map the location is on (or null) */
	private String id;
	/** The x coordinate of the location */
	private int x;
	/** The y coordinate of the location */
	private int y;
	
	/**
	 * Create a new location on the current map
	 * 
	 * @param x The x coordinate of the location
	 * @param y The y coordinate of the location
	 */
	public Location(int x, int y) {
		this(null, x, y);
	}
	
	/**
	 * Create a new location on a given overland map
	 * 
	 * @param id The ID of the overland map the location is on
	 * @param x The x coordinate of the location
	 * @param y The y coordinate of the location
	 */
	public Location(String id, int x, int y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Get the x coordinate of the location
	 * 
	 * @return The x coordinate of the location
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Get the y coordinate of the location
	 * 
	 * @return The y coordinate of the location
	 */
	public int getY() {
		return y;
	}
	
	/**
	 * Get the ID of the overland map the location is on
	 * 
	 * @return The ID of the overland map (or null if none was given)
	 */
	public String getID() {
		return id;
	}
}
