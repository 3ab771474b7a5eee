package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * A map input that just centers the player on the map (e.g. exit from a dungeon)
 * 
 */
public class CenterMapInput implements MapInput {
	/** The target X position */
	private int x;
	/** The target Y position */
	private int y;
	/** The message passed to the player */
	private String message;
	
	/**
	 * Create a new center input from the XML file
	 * 
	 * @param xml The XML walker to create the input from
	 */	
	public CenterMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		message = xml.getAttribute("message");
		// Missing and empty messages both fall back to the same sign text that
		// OverlandMap.center(int, int) uses.
		if (message == null || message.length() == 0) {
			message = "Beware! / / Evil dwells beneath. Step carefully adventurer!";
		}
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
		// nothing to do
	}

	/**
	 * @see MapInput#generate(OverlandMapDefinition, Model, GameContext)
	 */
	public void generate(OverlandMapDefinition map, Model model, GameContext gc) {
		// Rewrites the 3x3 tiles around x,y, sets the start one tile to the right and puts a sign
		// two tiles below.
		map.center(x, y, message);
	}

}
