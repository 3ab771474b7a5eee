/*
 * Finds routes on a Map by recursively flooding step counts outward from a start tile into a
 * per-tile distance array, then reading a route back out of it. findPath fills the array with
 * Integer.MAX_VALUE and runs findPathStep depth-first. findPathStep tries neighbours toward the
 * target first and prunes any branch longer than the best target hit so far. addStep then walks
 * back down the counts. In run-away mode the flood starts from the target's occupant instead, and
 * the mover steps to an adjacent tile whose count is higher than its own.
 */
package org.newdawn.touchquest.data.map;

import org.newdawn.touchquest.data.common.Actor;

public class FloodPathFinder implements PathFinder {
	/**
	 * getDistance returns this for off-map tiles; it is below every real count, so findPathStep's
	 * already-reached test rejects those tiles as well.
	 */
	private static final int BLOCKED_DISTANCE = -1;
	
	private int[] distance;
	private int width;
	private int height;
	private Map map;
	private int bestPathSoFar;
	private int bestX;
	private int bestY;
	private PathFindingObserver ob;
	
	public FloodPathFinder(Map map) {
		width = map.getWidth();
		height = map.getHeight();
		this.map = map;
		clear();
	}
	
	public void clear() {
		distance = new int[width * height];
	}

	private boolean blocked(Actor mover, int x, int y, boolean ignoreFinalOccupation) {
		boolean ignoreActors = ignoreFinalOccupation;
		
		if (!map.discovered(x,y)) {
			return true;
		}
		if (map.blocked(mover, null, x, y, ignoreActors)) {
			return true;
		}
		
		return false;
	}
	
	public Path findPath(Actor mover, int tx, int ty, int max, boolean ignoreFinalOccupation, boolean runAway) {
		if (ob != null) {
			ob.startFind();
		}
		
		if (blocked(mover, tx, ty, ignoreFinalOccupation)) {
			return null;
		}
		
		// A target one orthogonal step away skips the flood and returns the two-step path [mover,
		// target].
		if (Math.abs(mover.getX() - tx) + Math.abs(mover.getY() - ty) == 1) {
			if (map.blocked(mover, null, tx, ty, ignoreFinalOccupation)) {
				return null;
			}
			Path path = new Path();
			path.add(tx, ty);
			path.add(mover.getX(), mover.getY());
			return path;
		}
		
		for (int x=0;x<distance.length;x++) {
			distance[x] = Integer.MAX_VALUE;
		}
		
		Path path = null;
		// Seeding the bound at max+1 lets findPathStep follow branches up to max+1 steps; a target
		// reached in more than max steps is rejected after the flood.
		bestPathSoFar = max+1;
		
		if (runAway) {
			// flood outward from the threat, then step to any neighbour further from it
			findPathStep(map.getActorAt(tx, ty), tx, ty, mover.getX(), mover.getY(), 0, ignoreFinalOccupation, false);
			int mx = mover.getX();
			int my = mover.getY();
			
			int dis = getDistance(mx,my);
			// Neighbours are scanned column by column from (mx-1, my-1) to (mx+1, my+1), diagonals
			// included, and the first tile farther from the threat than the mover wins; unreached
			// tiles keep MAX_VALUE and are skipped.
			for (int xo=-1;xo<2;xo++) {
				for (int yo=-1;yo<2;yo++) {
					int nextDis = getDistance(mx+xo, my+yo);
					if (nextDis > dis) {
						if (nextDis < Integer.MAX_VALUE) {
							if (nextDis != BLOCKED_DISTANCE) {
								Path p = new Path();
								p.add(mx+xo,my+yo);
								p.add(mx,my);
								
								return p;
							}
						}
					}
				}
			}
			
			// With no farther neighbour, the path holds only the mover's own tile, so the mover
			// stays put.
			path = new Path();			
			path.add(mx,my);
			return path;
		} else {
			findPathStep(mover, mover.getX(), mover.getY(), tx, ty, 0, ignoreFinalOccupation, true);
		}
		
		// bestPathSoFar drops to the step count only when the target was reached, so if it is
		// still max+1 there is no route within max.
		if (bestPathSoFar > max) {
			return null;
		}
		
		path = new Path();
		addStep(path,bestX,bestY);
		
		return path;
	}

	// walk back from (x,y) along decreasing distances to the start
	private void addStep(Path path, int x, int y) {
		path.add(x, y);
		int target = getDistance(x,y);
		if (target == 0) {
			return;
		}
		
		target--;
		// Neighbours are tried in the order +x, -x, -y, +y, and each must have a count exactly one
		// lower; since add prepends, the finished path runs from the start to the tile where the
		// walk began.
		if (getDistance(x+1, y) == target) {
			addStep(path, x+1, y);
		} else if (getDistance(x-1, y) == target) {
			addStep(path, x-1, y);
		} else if (getDistance(x, y-1) == target) {
			addStep(path, x, y-1);
		} else if (getDistance(x, y+1) == target) {
			addStep(path, x, y+1);
		}
	}

	private int getDistance(int x, int y) {
		if (!map.validLocation(x,y)) {
			return BLOCKED_DISTANCE;
		}
		
		return distance[x+(y*width)];
	}
	
	private void setDistance(int x, int y, int dis) {
		if (!map.validLocation(x,y)) {
			return;
		}
		distance[x+(y*width)] = dis;
	}
	
	private void findPathStep(Actor mover, int sx, int sy, int tx, int ty, int currentDistance, boolean ignoreFinalOccupation, boolean stopAtTarget) {
		if (ob != null) {
			ob.visited(sx, sy);
		}
		
		// A branch already longer than the best target hit cannot improve on it.
		if (currentDistance > bestPathSoFar) {
			return;
		}
		// Skips tiles already reached by an equal or shorter route, which also keeps the recursion
		// from looping back on itself.
		if (getDistance(sx,sy) <= currentDistance) {
			return;
		}
		
		boolean atTargetTile = false;
		for (int xs=0;xs<mover.getWidth();xs++) {
			for (int ys=0;ys<mover.getHeight();ys++) {
				if ((sx+xs == tx) && (sy+ys == ty)) {
					atTargetTile = true;
				}
			}
		}
		boolean ignoreActors = ignoreFinalOccupation && atTargetTile;
		
		if (!map.discovered(sx,sy)) {
			return;
		}
		
		if (map.blocked(mover, null, sx, sy, ignoreActors)) {
			return;
		}
		
		// Undiscovered and blocked tiles return before this point, so they never get a count and
		// stay at MAX_VALUE.
		setDistance(sx, sy, currentDistance);
		
		if (atTargetTile && stopAtTarget) {
			bestPathSoFar = currentDistance;
			bestX = sx;
			bestY = sy;
			return;
		}
		
		int dx = tx - sx;
		int dy = ty - sy;
		
		// explore directions towards the target first
		if (Math.abs(dx) > Math.abs(dy)) {
			if (dx > 0) {
				findPathStep(mover, sx+1, sy, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover, sx-1, sy, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
			if (dy > 0) {
				findPathStep(mover, sx, sy+1, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				findPathStep(mover, sx, sy-1, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover, sx, sy-1, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				findPathStep(mover, sx, sy+1, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
			if (dx > 0) {
				findPathStep(mover, sx-1, sy, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover, sx+1, sy, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
		} else {
			if (dy > 0) {
				findPathStep(mover, sx, sy+1, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover, sx, sy-1, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
			if (dx > 0) {
				findPathStep(mover, sx+1, sy, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				findPathStep(mover, sx-1, sy, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover, sx-1, sy, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				findPathStep(mover, sx+1, sy, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
			
			if (dy > 0) {
				findPathStep(mover, sx, sy-1, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			} else {
				findPathStep(mover, sx, sy+1, tx, ty, currentDistance+1, ignoreFinalOccupation, stopAtTarget);
			}
		}
	}

	public void setObserver(PathFindingObserver ob) {
		this.ob = ob;
	}
}
