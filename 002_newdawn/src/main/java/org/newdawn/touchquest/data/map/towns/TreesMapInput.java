package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.map.Map;

/**
 * A map generation element that creates trees in an area of the map
 */
public class TreesMapInput implements MapInput {
	private int x;
	private int y;
	private int width;
	private int height;
	private int tile;
	
	public TreesMapInput(XMLElement xml) {
		this.x = xml.getIntAttribute("x");
		this.y = xml.getIntAttribute("y");
		// Unlike SetTileMapInput, width and height have no default of 1 and must be given.
		this.width = xml.getIntAttribute("width");
		this.height = xml.getIntAttribute("height");
		// Only tile names are recognised. A missing, unknown or numeric tile attribute falls back
		// to TREE.
		this.tile = SetTileMapInput.getTile(xml.getAttribute("tile"), Map.TREE);
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#playerMovedTo(int, int, org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model)
	 */
	public void playerMovedTo(int x, int y, OverlandMapDefinition overlandMapDefinition, Model model) {
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#generate(org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void generate(OverlandMapDefinition overlandMapDefinition, Model model, GameContext gameContext) {
		// The whole area is handed to createTrees() with the chosen tile. Placement inside the
		// area is left to the map.
		overlandMapDefinition.createTrees(x, y, width, height, tile);
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		return false;
	}

}
