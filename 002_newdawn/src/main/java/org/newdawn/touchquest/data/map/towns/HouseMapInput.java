package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * An input that generates a sample house
 * 
 */
public class HouseMapInput implements MapInput {
	/** The x location of the top left corner of the house */
	private int x;
	/** The y location of the top left corner of the house */
	private int y;
	/** The direction to place the door in X (-1,0 or 1) */
	private int dx;
	/** The direction to place the door in Y (-1,0 or 1)  */
	private int dy;
	/** The width of the house */
	private int width;
	/** The height of the house */
	private int height;
	/** The sign to place outside the door */
	private String sign;
	
	/**
	 * Create a new house from the XML information provided
	 * 
	 * @param xml The XML to load the elements from
	 */
	public HouseMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		// Expected to be -1, 0 or 1; any other value places no door on that axis.
		dx = xml.getIntAttribute("dx");
		dy = xml.getIntAttribute("dy");
		width = xml.getIntAttribute("width");
		height = xml.getIntAttribute("height");
		sign = xml.getAttribute("sign");
		// An empty sign is turned into null so the house is built without a sign actor rather than
		// with a blank one.
		if (sign != null) {
			if (sign.length() == 0) {
				sign = null;
			}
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
		// dx and dy each pick a wall for the door; with both non-zero, two doors are cut.
		map.house(x, y, width, height, dx, dy, sign);
	}

}
