package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.map.Map;

/**
 * A map input that sets a block of tiles on the map overwriting previous
 * generation.
 */
public class SetTileMapInput implements MapInput {
	private int x;
	private int y;
	private int tile;
	private int width;
	private int height;
	
	public SetTileMapInput(XMLElement xml) {
		this.x = xml.getIntAttribute("x");
		this.y = xml.getIntAttribute("y");
		// Width and height default to 1, so a bare x/y sets a single tile.
		this.width = xml.getIntAttribute("width", 1);
		this.height = xml.getIntAttribute("height", 1);
		// The tile is first looked up by name. If it is not a known name, the attribute is read as
		// a number. For example, tile="WALL" gives 5 and tile="20" gives 20.
		this.tile = getTile(xml.getAttribute("tile"), -1);
		if (tile == -1) {
			tile = xml.getIntAttribute("tile");
		}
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
		// This fills x to x+width-1 and y to y+height-1, with no clipping here; the coordinates go
		// straight to setTile().
		for (int xp=0;xp<width;xp++) {
			for (int yp=0;yp<height;yp++) {
				overlandMapDefinition.setTile(x + xp, y + yp, tile);
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		return false;
	}

	/**
	 * Translate a tile into a label for that tile
	 * 
	 * @param tile The tile to translate
	 * @param def The default to use if no tile found
	 * @return The label for the tile
	 */
	public static String getString(int tile, String def) {
		// This is the reverse of getTile(). Unknown tile values return def.
		switch (tile) {
			case Map.CRACKED_WALL: return "CRACKED_WALL";
			case Map.CLOSED_DOOR: return "CLOSED_DOOR";
			case Map.WALL: return "WALL";
			case Map.FLOOR: return "FLOOR";
			case OverlandMap.FENCE: return "FENCE";
			case Map.ROUGH: return "ROUGH";
			case Map.TREE: return "TREE";
			case Map.ROUGH_STONE: return "ROUGH_STONE";
			case Map.RUBBLE: return "RUBBLE";
			case Map.CACTUS: return "CACTUS";
			case Map.DEAD_TREE: return "DEAD_TREE";
			case OverlandMap.TILED_FLOOR: return "TILED_FLOOR";
			case Map.SNOW_TREE: return "SNOW_TREE";
		}
		
		return def;
	}
	
	/**
	 * Get a tile value by the string tag in XML
	 * 
	 * @param tag The tag for the tile 
	 * @param def The default to use if there's no matching tile
	 * @return The tile value or the default
	 */
	public static int getTile(String tag, int def) {
		int tile = 0;
		
		// A missing attribute gives the default. Matching is exact and case-sensitive, so "wall"
		// also falls back to def.
		if (tag == null) return def;
		
		if (tag.equals("WALL")) {
			tile = Map.WALL;
		} else if (tag.equals("FLOOR")) {
			tile = Map.FLOOR;
		} else if (tag.equals("FENCE")) {
			tile = OverlandMap.FENCE;
		} else if (tag.equals("ROUGH_STONE")) {
			tile = Map.ROUGH_STONE;
		} else if (tag.equals("ROUGH")) {
			tile = Map.ROUGH;
		} else if (tag.equals("TREE")) {
			tile = Map.TREE;
		} else if (tag.equals("RUBBLE")) {
			tile = Map.RUBBLE;
		} else if (tag.equals("CACTUS")) {
			tile = Map.CACTUS;
		} else if (tag.equals("DEAD_TREE")) {
			tile = Map.DEAD_TREE;
		} else if (tag.equals("CLOSED_DOOR")) {
			tile = Map.CLOSED_DOOR;
		} else if (tag.equals("CRACKED_WALL")) {
			tile = Map.CRACKED_WALL;
		} else if (tag.equals("TILED_FLOOR")) {
			tile = OverlandMap.TILED_FLOOR;
		} else if (tag.equals("SNOW_TREE")) {
			tile = Map.SNOW_TREE;
		} else {
			tile = def;
		}
		
		return tile;
	}
}
