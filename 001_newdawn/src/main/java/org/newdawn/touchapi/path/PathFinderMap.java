package org.newdawn.touchapi.path;

/**
 * A description of the map on which paths should be discovered
 *
 */
public interface PathFinderMap {
	/**
	 * Retrieve the map width in tiles
	 * 
	 * @return The map width in tiles
	 */
	public int getWidth();
	/**
	 * Retrieve the map height in tiles
	 * 
	 * @return The map height in tiles
	 */
	public int getHeight();
	/**
	 * Test if a map tle has yet been discovered
	 * 
	 * @param x The x coordinate of the tile to test
	 * @param y The y coordinate of the tile to test
	 * @return True if the tile has been discovered
	 */
	public boolean discovered(int x, int y);
	/**
	 * Check if the tile is blocked and cannot be moved through on 
	 * the search for a path.
	 * 
	 * @param mover The mover searching for a path
	 * @param other Another mover to take into account, may be null
	 * @param x The x coordinate to check the state of
	 * @param y The y coordinate to check the state of
	 * @param ignoreActors True if actors occupying the tile should be ignored
	 * @return True if the tile is blocked
	 */
	public boolean blocked(PathMover mover, PathMover other, int x, int y, boolean ignoreActors);
	/**
	 * Get the mover that is occupying the given x and y location. If now mover exists
	 * here this is null. If the tile contains part of the PathMover then the mover should be returned.
	 * 
	 * @param x The x coordinate of the location to query
	 * @param y The y coordinate of the location to query
	 * @return The mover that exists at the location being queried
	 */
	public PathMover getMoverAt(int x, int y);
	/**
	 * Check if a location is a valid location for the path finding search. This should
	 * take into account map bounds, whether blocking tiles are visible/block etc
	 * 
	 * @param x The x coordinate to be queried
	 * @param y The y coordinate to be queried
	 * @return True if the location is valid; false otherwise
	 */
	public boolean validLocation(int x, int y);
}
