package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.ActorTypes;

/**
 * A rule placing wandering monsters in an area of an overland map each time it is entered
 * 
 */
public class Spawn {
	/** The name of the type of monster to spawn */
	private String type;
	/** The x location of the spawn area */
	private int x;
	/** The y location of the spawn area */
	private int y;
	/** The width of the spawn area */
	private int width;
	/** The height of the spawn area */
	private int height;
	/** The number of tiles in the area per monster */
	private int chance;
	
	/**
	 * Create a new spawn rule from the XML description
	 * 
	 * @param xml The XML to load the spawn description from
	 */
	public Spawn(XMLElement xml) {
		type = xml.getAttribute("type");
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		width = xml.getIntAttribute("width");
		height = xml.getIntAttribute("height");
		chance = xml.getIntAttribute("chance");
	}
	
	/**
	 * Place the monsters on the map
	 * 
	 * @param map The map to place the monsters on
	 * @param model The data model the map belongs to
	 */
	public void spawn(OverlandMapDefinition map, Model model) {
		map.scatterMonsters(x, y, width, height, ActorTypes.getByName(type), chance);
	}
}
