package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * An input that just adds some graves to the map
 * 
 */
public class GravesMapInput implements MapInput {
	/** The location to place the graves at */
	private int x;
	/** The location to place the graves at */
	private int y;
	/** The width of the graves area */
	private int width;
	/** The height of the graves area */
	private int height;
	
	/**
	 * Create a new graves area from the XML description
	 * 
	 * @param xml The XML to load the graves description from
	 */
	public GravesMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		width = xml.getIntAttribute("width");
		height = xml.getIntAttribute("height");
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
	}

	/**
	 * @see MapInput#generate(OverlandMapDefinition, Model, GameContext)
	 */
	public void generate(OverlandMapDefinition map, Model model, GameContext gc) {
		// Places one grave every 2 columns and every 3 rows from x,y. A 5x4 area gets graves in
		// columns x, x+2 and x+4 on rows y and y+3, six in total.
		map.createGraves(x,y,width,height);
	}
}
