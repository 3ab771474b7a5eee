package org.newdawn.touchapi.path;

/**
 * A path finder wrapping a simple flood fill algorithm that will 
 * recursively fill the map. This means that every single location
 * is accessed and so requires a little work.
 *
 */
public class FloodPathFinder implements PathFinder {
	/** The flag used for infinite distance */
	private static final int BLOCKED_DISTANCE = -1;
	/** The map being searched */
	private PathFinderMap map;
	/** The distance to each discovered tile */
	private int[] distance;
	/** The width of the map */
	private int width;
	/** The height of the map */
	private int height;
	/** The length of the best path found so far */
	private int bestPathSoFar;
	/** The x coordinate of the best tile to reach */
	private int bestX;
	/** The y coordinate of the best tile to reach */
	private int bestY;
	/** The observer watching the pathfinding */
	private PathFindingObserver ob;
	
	/**
	 * Create a new path finder
	 * 
	 * @param map The map on which we'll look for paths
	 */
	public FloodPathFinder(PathFinderMap map) {
		width = map.getWidth();
		height = map.getHeight();
		this.map = map;
		clear();
	}
	
	/**
	 * See PathFinder.clear()
	 */
	public void clear() {
		// findPath refills every entry before flooding, so this array is just the storage.
		distance = new int[width*height];
	}

	/**
	 * See PathFinder.findPath()
	 */
	public Path findPath(PathMover mover, int tx, int ty, int max, boolean ignoreFinalOccupation, boolean runAway) {
		if (ob != null) {
			ob.startFind();
		}
		
		// This check passes ignoreFinalOccupation straight through, with no footprint test.
		if (blocked(mover, tx,ty, ignoreFinalOccupation)) {
			return null;
		}
		// For a target one step away in Manhattan distance, the path is built directly without
		// flooding. It lists the target first and the start last.
		if (Math.abs(mover.getX() - tx) + Math.abs(mover.getY()-ty) == 1) {
			if (map.blocked(mover, null, tx, ty, ignoreFinalOccupation)) {
				return null;
			}
			Path path = new Path();
			path.add(tx,ty);
			path.add(mover.getX(), mover.getY());
			return path;
		}
		
		// MAX_VALUE marks a tile as unreached. Any real distance is smaller, so the first visit to
		// a tile always records it.
		for (int x=0;x<distance.length;x++) {
			distance[x] = Integer.MAX_VALUE;
		}
		Path path = null;
		
		// Branches longer than max + 1 are pruned. A target reached at max + 1 is rejected by the
		// check after the flood.
		bestPathSoFar = max + 1;
		if (runAway) {
			// In runAway mode the flood starts from the target and fills toward the mover, so
			// distances count steps away from the target. stopAtTarget is false here.
			findPathStep(map.getMoverAt(tx,ty), tx, ty, mover.getX(), mover.getY(), 0, ignoreFinalOccupation, false);
			int mx = mover.getX();
			int my = mover.getY();
			
			int dis = getDistance(mx,my);
			// All eight neighbours and the tile itself are tried. The tile itself never passes,
			// because its distance equals dis.
			for (int xo=-1;xo<2;xo++) {
				for (int yo=-1;yo<2;yo++) {
					int nextDis = getDistance(mx+xo, my+yo);
					
					// The neighbour must be farther from the target and must have been reached.
					// MAX_VALUE means unreached and BLOCKED_DISTANCE means off the map.
					if ((nextDis > dis) && (nextDis < Integer.MAX_VALUE) && (nextDis != BLOCKED_DISTANCE)) {
						Path p = new Path();
						p.add(mx+xo,my+yo);
						p.add(mx,my);
						return p;
					}
				}
			}
			// When no neighbour is farther away, the path holds only the current location.
			path = new Path();
			path.add(mx,my);
			return path;
		}
		
		findPathStep(mover,mover.getX(), mover.getY(), tx, ty, 0, ignoreFinalOccupation, true);
		if (bestPathSoFar > max) {
			return null;
		}

		path = new Path();
		addStep(path, bestX, bestY);
	
		return path;
	}
	
	/**
	 * This walks downhill one distance step at a time until it reaches 0, the flood origin. The
	 * path therefore runs from the end tile back to the start. Ties prefer +x, then -x, -y and +y.
	 */
	private void addStep(Path path, int x, int y) {
		path.add(x,y);
		int target = getDistance(x,y);
		if (target == 0) {
			return;
		}
		target--;

		if (getDistance(x+1, y) == target) { 
			addStep(path,x+1,y);
		} else if (getDistance(x-1, y) == target) { 
			addStep(path,x-1,y);
		} else if (getDistance(x, y-1) == target) { 
			addStep(path,x,y-1);
		} else if (getDistance(x, y+1) == target) { 
			addStep(path,x,y+1);
		}
	}
	
	/**
	 * Get the distance from the current location to begin flooding from
	 * 
	 * @param x The x coordinate of the node to retrieve distance for
	 * @param y The y coordinate of the node to retrieve distance for
	 * @return The distance from the specified location to the source
	 */
	private int getDistance(int x, int y) {
		// -1 never equals a target of 0 or more in addStep. It is also at most any
		// currentDistance, so findPathStep stops at off-map tiles.
		if (!map.validLocation(x, y)) {
			return BLOCKED_DISTANCE;
		}
		
		return distance[x+(y*width)];
	}
	
	/**
	 * Set the distance to the given node
	 * 
	 * @param x The x coordinate of the node whose distane is being set
	 * @param y The y coordinate of the node whose distance is being set
	 * @param dis The distane to the specified node
	 */
	private void setDistance(int x, int y, int dis) {
		if (!map.validLocation(x, y)) {
			return;
		}
		
		distance[x+(y*width)] = dis;
	}
	
	private void findPathStep(PathMover mover, int sx, int sy, int tx, int ty, int currentDistance, boolean ignoreFinalOccupation, boolean stopAtTarget) {
		if (ob != null) {
			ob.visited(sx,sy);
		}
		
		if (currentDistance > bestPathSoFar) {
			return;
		}		
		// A tile is entered again only if it is reached more cheaply than before. The search is
		// depth-first, so one tile may be rewritten several times.
		if (getDistance(sx,sy) <= currentDistance) {
			return;
		}
		
		boolean atTargetTile = false;
				
		for (int xs=0;xs<mover.getWidth();xs++) {
			for (int ys=0;ys<mover.getHeight();ys++) {
				if (sx + xs == tx) {
					if (sy + ys == ty) {
						atTargetTile = true;
					}
				}
			}
		}
		
		boolean ignoreActors = ignoreFinalOccupation && atTargetTile;
		
		if (!map.discovered(sx,sy)) {
			return;
		}
		if (map.blocked(mover, null, sx,sy,ignoreActors)) {
			return;
		}
		
		// Only discovered, unblocked tiles get a distance. Blocked tiles stay at MAX_VALUE.
		setDistance(sx,sy,currentDistance);
		
		if (atTargetTile && stopAtTarget) {
			// Reaching the target lowers bestPathSoFar, which prunes every longer branch from here
			// on.
			bestPathSoFar = currentDistance;
			bestX = sx;
			bestY = sy;
			return;
		}
		
		int dx = tx-sx;
		int dy = ty-sy;
		
		// The step toward the target along the larger axis is tried first, then the smaller axis,
		// and the backward step last. Reaching the target early tightens the pruning sooner.
		if (Math.abs(dx) > Math.abs(dy)) {
			if (dx > 0) {
				findPathStep(mover,sx+1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover,sx-1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
			if (dy > 0) {
				findPathStep(mover,sx,sy+1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				findPathStep(mover,sx,sy-1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover,sx,sy-1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				findPathStep(mover,sx,sy+1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
			if (dx > 0) {
				findPathStep(mover,sx-1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover,sx+1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
		} else {
			if (dy > 0) {
				findPathStep(mover,sx,sy+1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover,sx,sy-1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
			if (dx > 0) {
				findPathStep(mover,sx+1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				findPathStep(mover,sx-1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover,sx-1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				findPathStep(mover,sx+1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
			if (dy > 0) {
				findPathStep(mover,sx,sy-1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover,sx,sy+1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
		}
	}
	
	private boolean blocked(PathMover mover, int x, int y, boolean ignoreFinalOccupation) {
		boolean ignoreActors = ignoreFinalOccupation;
		
		if (!map.discovered(x,y)) {
			return true;
		}
		
		if (map.blocked(mover,null,x,y,ignoreActors)) {
			return true; 
		}
		
		return false;
	}
	
	/**
	 * See PathFinder.setObserver()
	 */
	public void setObserver(PathFindingObserver ob) {
		this.ob = ob;
	}	
}
