package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * An input that puts a chair on the map
 * 
 */
public class ChairMapInput implements MapInput {
	/** The location of the actor */
	private int x;
	/** The location of the actor */
	private int y;
	
	/**
	 * Create a new chair map element
	 * 
	 * @param xml The XML to load the element from
	 */
	public ChairMapInput(XMLElement xml) {
		// Only the position comes from the XML; the chair type itself is fixed by createChair.
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
	}
	
	/**
	 * @see MapInput#invokeNPC(String, ModelContext, Model)
	 */
	public boolean invokeNPC(String id, ModelContext context, Model model) {
		// Chairs never claim an invocation.
		return false;
	}

	/**
	 * @see MapInput#playerMovedTo(int, int, OverlandMapDefinition, Model)
	 */
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
	}

	/**
	 * @see MapInput#generate(OverlandMapDefinition, Model, GameContext)
	 */
	public void generate(OverlandMapDefinition map, Model model, GameContext gc) {
		// A new one-by-one chair that blocks movement is built on every call.
		map.add(map.createChair(), x, y);
	}

}
