package org.newdawn.touchquest.data.map;

import org.newdawn.touchquest.data.common.Actor;

/**
 * A description of the interface that all pathfinding utilities
 * should expose.
 *
 */
public interface PathFinder {
	/**
	 * Set the observer on the search
	 * 
	 * @param observer The observer that wants update of search progress
	 */
	void setObserver(PathFindingObserver observer);
	
	/**
	 * Find a path from the starting location provided (sx,sy) to the target
	 * location (tx,ty) avoiding blockages and choosing the shortest path.
	 * 
	 * The process of finding a path may take time and can be aborted in some implementation, 
	 * so the entire path may not be provided as a result of this call
	 * 
	 * @param mover The entity that will be moving along the path
     * @param tx The x coordinate of the target location
     * @param ty The y coordinate of the target location
     * @param max The maximum tile search distance
	 * @param ignoreFinalOccupation True if we want to ignore any occupier in final location
	 * @return The path found from start to end, or null if no path can be found.
	 */
    public Path findPath(Actor mover, int tx, int ty, int max, boolean ignoreFinalOccupation, boolean runAway);

    /**
     * Clear existing internal pointers.
     */
    public void clear();
}
