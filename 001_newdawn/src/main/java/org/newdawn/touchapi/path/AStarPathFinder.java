package org.newdawn.touchapi.path;

import java.util.ArrayList;

/**
 * An A* style path finder that keeps its open list ordered by the squared
 * distance to the target, so locations nearer the target are explored first.
 *
 */
public class AStarPathFinder implements PathFinder {
	/** The map on which paths will be found */
	private PathFinderMap map;
	/** The width of the map (in tiles) */
	private int width;
	/** The height of the map (in tiles) */
	private int height;
	/** The open list - these are nodes that might still be worth considering */
	private ArrayList<Node> openList = new ArrayList<Node>();
	/** The counter identifying the current path find */
	private int pathFindCounter = 1;
	/** Marks the locations added to the open list during the current path find */
	private int[] open;
	/** Marks the locations closed during the current path find */
	private int[] closed; 
	/** The target X position */
	private int tx;
	/** The target Y position */
	private int ty;
	/** True if we should ignore any final occupancy */
	private boolean ignoreFinalOccupation;
	/** The maximum length path allowed to be found */
	private int max;
	/** The mover currently travelling the path */ 
	private PathMover mover;
	/** The observer that's listening to path finding */
	private PathFindingObserver ob;
	/** Nodes available for reuse */
	private ArrayList<Node> objectPool = new ArrayList<Node>();
	
	/**
	 * Create a new A* path finder
	 * 
	 * @param map The map to use in the path finding
	 */
	public AStarPathFinder(PathFinderMap map) {
		width = map.getWidth();
		height = map.getHeight();
		this.map = map;
		
		// Both arrays hold one slot per tile, indexed x + y*width. A slot counts as set only when
		// it equals pathFindCounter, so marks left by earlier searches are ignored without
		// clearing the arrays.
		open = new int[width*height];
		closed = new int[width*height];
	}
	
	/**
	 * See PathFinder.clear()
	 */
	public void clear() {
		// Nodes still waiting in the open list go back to the pool for createNode to reuse.
		objectPool.addAll(openList);
		openList.clear();
		
		// Bumping the counter drops every open and closed mark from the previous search in one
		// step, so neither array needs zeroing.
		pathFindCounter++;
	}

	/**
	 * Generate a path by working from the goal backwards to the source
	 * 
	 * @param node The goal node
	 * @return The generated path
	 */
	private Path generatePath(Node node) {
		// The walk runs from the goal back through the parents, so the path starts at the goal and
		// ends at the mover's own location.
		Path path = new Path();
		while (node != null) {
			path.add(node.x,node.y);
			node = node.parent;
		}
		
		return path;
	}
	private boolean blocked(int x, int y) {
		// Occupying actors are ignored only on tiles where the mover's footprint would cover the
		// target.
		boolean ignoreActors = ignoreFinalOccupation && atTarget(x,y);
		
		if (!map.discovered(x,y)) {
			return true;
		}
		
		if (map.blocked(mover,null,x,y,ignoreActors)) {
			return true; 
		}
		
		return false;

	}
	private boolean atTarget(int x, int y) {
		// True when the target lies inside the mover's width by height footprint anchored at
		// (x,y). A 2x2 mover at (4,6) covers target (5,7).
		for (int xs=0;xs<mover.getWidth();xs++) {
			for (int ys=0;ys<mover.getHeight();ys++) {
				if (x + xs == tx) {
					if (y + ys == ty) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * See PathFinder.findPath
	 */
	public Path findPath(PathMover mover, int tx, int ty, int max, boolean ignoreFinalOccupation, boolean runAway) {
		this.max = max;
		this.ignoreFinalOccupation = ignoreFinalOccupation;
		this.mover = mover;
		this.tx = tx;
		this.ty = ty;

		if (ob != null) {
			ob.startFind();
		}
		
		// A blocked target returns null before the open list is reset.
		if (blocked(tx,ty)) {
			return null;
		}
		
		clear();
		addLocation(null, mover.getX(), mover.getY());
		
		while (openList.size() > 0) {
			// The list is kept sorted by h alone, so this takes the node nearest the target. Depth
			// plays no part in the choice.
			Node best = openList.remove(0);
			if (atTarget(best.x,best.y)) {
				return generatePath(best);
			}
			
			addLocation(best, best.x + 1, best.y);
			addLocation(best, best.x - 1, best.y);
			addLocation(best, best.x, best.y+1);
			addLocation(best, best.x, best.y-1);
		}
		
		return null;
	}
	
	private void addLocation(Node parent, int x, int y) {
		if (!map.validLocation(x, y)) {
			return;
		}

		if (ob != null) {
			ob.visited(x,y);
		}
		
		// A location enters the open list at most once per search, and the first parent to reach
		// it keeps it.
		if (open[x+(y*width)] == pathFindCounter) {
			return;
		}
		if (closed[x+(y*width)] == pathFindCounter) {
			return;
		}
		
		// Unusable tiles are marked closed so that later neighbours skip the map queries.
		if (!map.discovered(x,y)) {
			closed[x+(y*width)] = pathFindCounter;
			return;
		}
		
		if (blocked(x,y)) {
			closed[x+(y*width)] = pathFindCounter;
			return;
		}
		
		if (parent != null) {
			// Children are created with parent.depth + 1, so with max 3 a parent at depth 3 still
			// adds a child at depth 4.
			if (parent.depth > max) {
				closed[x+(y*width)] = pathFindCounter;
				return;
			}
		}
		
		open[x+(y*width)] = pathFindCounter;
		Node node = createNode(x,y,parent,getHeuristic(x,y));
		
		// The node goes in before the first node with a larger h, so nodes with equal h keep their
		// arrival order.
		for (int i=0;i<openList.size();i++) {
			Node current = openList.get(i);
			if (current.h > node.h) {
				openList.add(i,node);
				return;
			}
		}
		openList.add(node);
	}
	
	/**
	 * Squared distance, with no square root, because only the ordering matters. An offset of (3,4)
	 * gives 25.
	 */
	private float getHeuristic(int x, int y) {
		float dx = Math.abs(tx - x);
		float dy = Math.abs(ty - y);
		
		return (dx*dx)+(dy*dy);
	}
	
	/**
	 * See PathFinder.setObserver()
	 */
	public void setObserver(PathFindingObserver ob) {
		this.ob = ob;
	}
	
	/**
	 * Create a node
	 * 
	 * @param x The x location of the node
	 * @param y The y location of the node
	 * @param parent The parent node - or null if this is the start
	 * @param h The heuristic distance to target
	 * @return The created node
	 */
	private Node createNode(int x, int y, Node parent, float h) {
		// A new Node is allocated only when the pool is empty.
		if (objectPool.size() == 0) {
			objectPool.add(new Node());
		}
		
		Node n = objectPool.remove(0);
		n.x = x;
		n.y = y;
		n.parent = parent;
		n.h = h;
		
		if (parent != null) {
			n.depth = parent.depth+1;
		} else {
			n.depth = 0;
		}
		
		return n;
	}
	
	/**
	 * A node in the search graph
	 */
	private class Node {
		/** The x coord of the node */
		private int x;
		/** The y coord of the node */
		private int y;
		/** The parent node */
		private Node parent;
		/** The heuristic distance to target */
		private float h;
		/** The depth of this node - i.e. how much of the graph we've traversed */
		private int depth;
	}
}
