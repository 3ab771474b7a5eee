/*
 * Ordered list of (x, y) steps; the path finders build it backwards with add, so in their results
 * index 0 is the mover's tile.
 */
package org.newdawn.touchquest.data.map;

import java.util.ArrayList;

public class Path {

	private ArrayList<int[]> steps = new ArrayList<int[]>();
	
	public void addEnd(int x, int y) {
		steps.add(new int[] {x,y});
	}
	
	// prepends the step
	public void add(int x, int y) {
		steps.add(0, new int[] {x,y});
	}
	
	public int getLength() {
		return steps.size();
	}
	
	public int getX(int i) {
		return steps.get(i)[0];
	}
	
	public int getY(int i) {
		return steps.get(i)[1];
	}
}
