package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * An input that represents an area on the map that moves the player to another map
 * 
 */
public class ExitMapInput implements MapInput {
	/** The location of the exit on the map */
	private int x;
	/** The location of the exit on the map */
	private int y;;
	/** The target map ID */
	private String target;
	/** The target X position */
	private int targetX;
	/** The target Y position */
	private int targetY;
	
	/**
	 * Create a new exit from XML
	 * 
	 * @param xml The XML walker to read the exit from
	 */	
	public ExitMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		target = xml.getAttribute("target");
		targetX = xml.getIntAttribute("targetX");
		targetY = xml.getIntAttribute("targetY");
	}
	
	/**
	 * @see MapInput#invokeNPC(String, ModelContext, Model)
	 */
	public boolean invokeNPC(String id, ModelContext context, Model model) {
		return false;
	}

	/**
	 * @see MapInput#playerMovedTo(int, int, OverlandMapDefinition, Model)
	 */
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
		// Fires only when the player lands exactly on the exit tile; the map argument is not
		// consulted.
		if ((x == this.x) && (y == this.y)) {
			OverlandMap target = model.getOverlandMapByID(this.target);
			// An unknown target map ID is logged and the move is skipped, leaving the player where
			// they stepped.
			if (target == null) {
				System.out.println("Unable to locate map: "+this.target);
				return;
			}
			// targetX and targetY are positions on the destination map, not on this one.
			model.moveToOverland(target, targetX, targetY);
		}
	}

	/**
	 * @see MapInput#generate(OverlandMapDefinition, Model, GameContext)
	 */
	public void generate(OverlandMapDefinition map, Model model, GameContext gc) {
		// nothing to do
	}

}
