package org.newdawn.touchquest.data.map;

/**
 * A callback used by path find to communicate progress on a given search.
 * 
 */
public interface PathFindingObserver {
	/**
	 * Notificaiton that a search has been started.
	 */
	void startFind();
	
	/**
	 * Notification that a location has been consider during search
	 * 
	 * @param x The x coordinate of the location that was checked
	 * @param y The y coordinate of the location that was checked
	 */
	void visited(int x, int y);
}
