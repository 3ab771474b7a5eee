/*
 * Searches a grid Map for a route from an actor's position to a target tile, returning a Path or
 * null. findPath stores the mover, target and limits in fields that blocked, atTarget and
 * getHeuristic read. It then keeps taking the head of an open list ordered by closeness to the
 * target, expanding that node's four neighbours through addLocation. Node objects are recycled
 * through a pool. The open and closed arrays are stamped with a per-search counter instead of
 * being cleared.
 */
package org.newdawn.touchquest.data.map;

import java.util.ArrayList;

import org.newdawn.touchquest.data.common.Actor;

public class AStarPathFinder implements PathFinder {

	private class Node {
		private int x;
		private int y;
		private Node parent;
		private float h;
		private int depth;
	}

	private PathFindingObserver ob;
	private ArrayList<Node> objectPool = new ArrayList<Node>();
	private ArrayList<Node> openList = new ArrayList<Node>();
	/**
	 * A tile counts as open or closed only when its entry equals pathFindCounter, so bumping the
	 * counter in clear empties both arrays at once; the counter starts at 1 because fresh arrays
	 * hold 0.
	 */
	private int[] open;
	private int[] closed;
	private Map map;
	private int height;
	private int width;
	private int pathFindCounter = 1;
	
	private boolean ignoreFinalOccupation;
	private Actor mover;
	private int tx, ty;
	private int max;

	public AStarPathFinder(Map map) {
		width = map.getWidth();
		height = map.getHeight();
		this.map = map;

		open = new int[width * height];
		closed = new int[width * height];
	}
	
	public void clear() {
		// Only nodes still waiting on the open list go back to the pool here.
		objectPool.addAll(openList);
		openList.clear();
		pathFindCounter++;
	}

	private Path generatePath(Node node) {
		Path path = new Path();
		while (node != null) {
			path.add(node.x, node.y);
			node = node.parent;
		}
		return path;
	}

	private boolean blocked(int x, int y) {
		// ignoreActors is true only on tiles where the mover's footprint reaches the target, and
		// only when ignoreFinalOccupation was requested.
		boolean ignoreActors = ignoreFinalOccupation && atTarget(x, y);
		
		if (!map.discovered(x, y)) {
			return true;
		}
		if (map.blocked(mover, null, x, y, ignoreActors)) {
			return true;
		}
		
		return false;
	}

	// true if the mover's footprint at (x,y) covers the target tile
	private boolean atTarget(int x, int y) {
		for (int xs=0;xs<mover.getWidth();xs++) {
			for (int ys=0;ys<mover.getHeight();ys++) {
				if ((x+xs == tx) && (y+ys == ty)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public Path findPath(Actor mover, int tx, int ty, int max, boolean ignoreFinalOccupation, boolean runAway) {
		this.max = max;
		this.ignoreFinalOccupation = ignoreFinalOccupation;
		this.mover = mover;
		this.tx = tx;
		this.ty = ty;
		
		if (ob != null) {
			ob.startFind();
		}
		
		// Checked before clear, so a blocked target returns null before a new search generation
		// begins.
		if (blocked(tx, ty)) {
			return null;
		}

		clear();
		addLocation(null, mover.getX(), mover.getY());

		while (openList.size() > 0) {
			// The list is ordered by heuristic alone, with no accumulated step cost, so the node
			// taken is the one nearest the target.
			Node best = openList.remove(0);
			if (atTarget(best.x, best.y)) {
				return generatePath(best);
			}
			addLocation(best, best.x + 1, best.y);
			addLocation(best, best.x - 1, best.y);
			addLocation(best, best.x, best.y + 1);
			addLocation(best, best.x, best.y - 1);
		}

		return null;
	}

	private void addLocation(Node parent, int x, int y) {
		if (!map.validLocation(x,y)) {
			return;
		}
		if (ob != null) {
			ob.visited(x, y);
		}
		
		// Observer visits fire before these checks, so a tile can be reported more than once per
		// search.
		if (open[x + (y * width)] == pathFindCounter) {
			return;
		}
		if (closed[x + (y * width)] == pathFindCounter) {
			return;
		}

		if (!map.discovered(x,y)) {
			closed[x+(y*width)] = pathFindCounter;
			return;
		}
		if (blocked(x, y)) {
			closed[x + (y * width)] = pathFindCounter;
			return;
		}
		// Children are refused once the parent is deeper than max, so node depth tops out at
		// max+1.
		if ((parent != null) && (parent.depth > max)) {
			closed[x + (y * width)] = pathFindCounter;
			return;
		}

		open[x + (y * width)] = pathFindCounter;
		Node node = createNode(x, y, parent, getHeuristic(x, y));
		// keep the open list sorted by heuristic
		for (int i = 0; i < openList.size(); i++) {
			Node current = openList.get(i);
			// Strictly greater means a new node goes after existing nodes of equal h, so ties come
			// out first-in first-out.
			if (current.h > node.h) {
				openList.add(i, node);
				return;
			}
		}
		
		openList.add(node);
	}

	private float getHeuristic(int x, int y) {
		float dx = Math.abs(tx - x);
		float dy = Math.abs(ty - y);
		
		// Squared Euclidean distance with no square root: target (5,2) seen from tile (2,6) gives
		// 3*3 + 4*4 = 25.
		return dx * dx + dy * dy;
	}

	public void setObserver(PathFindingObserver ob) {
		this.ob = ob;
	}

	private Node createNode(int x, int y, Node parent, float h) {
		// The pool grows by one node only when empty; the first pooled node is then reused with
		// every field overwritten.
		if (objectPool.size() == 0) {
			objectPool.add(new Node());
		}
		Node node = objectPool.remove(0);
		node.x = x;
		node.y = y;
		node.parent = parent;
		node.h = h;
		if (parent != null) {
			node.depth = parent.depth + 1;
		} else {
			node.depth = 0;
		}

		return node;
	}
}
