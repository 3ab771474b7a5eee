package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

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
			case 13: return "CRACKED_WALL";
			case 3: return "CLOSED_DOOR";
			case 5: return "WALL";
			case 1: return "FLOOR";
			case 7: return "FENCE";
			case 63: return "ROUGH";
			case 62: return "TREE";
			case 64: return "ROUGH_STONE";
			case 51: return "RUBBLE";
			case 66: return "CACTUS";
			case 65: return "DEAD_TREE";
			case 9: return "TILED_FLOOR";
			case 68: return "SNOW_TREE";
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
			tile = 5;
		} else if (tag.equals("FLOOR")) {
			tile = 1;
		} else if (tag.equals("FENCE")) {
			tile = 7;
		} else if (tag.equals("ROUGH_STONE")) {
			tile = 64;
		} else if (tag.equals("ROUGH")) {
			tile = 63;
		} else if (tag.equals("TREE")) {
			tile = 62;
		} else if (tag.equals("RUBBLE")) {
			tile = 51;
		} else if (tag.equals("CACTUS")) {
			tile = 66;
		} else if (tag.equals("DEAD_TREE")) {
			tile = 65;
		} else if (tag.equals("CLOSED_DOOR")) {
			tile = 3;
		} else if (tag.equals("CRACKED_WALL")) {
			tile = 13;
		} else if (tag.equals("TILED_FLOOR")) {
			tile = 9;
		} else if (tag.equals("SNOW_TREE")) {
			tile = 68;
		} else {
			tile = def;
		}
		
		return tile;
	}
}
