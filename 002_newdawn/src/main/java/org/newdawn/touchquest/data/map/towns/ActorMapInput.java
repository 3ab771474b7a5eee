package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Location;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A map input that outputs an actor on the map (e.g. a rock)
 * 
 */
public class ActorMapInput implements MapInput {
	/** The location of the actor */
	private int x;
	/** The location of the actor */
	private int y;
	/** The name to give the actor */
	private String name;
	/** The reference tile for the actor */
	private int tile;
	/** The reference portrait for the actor */
	private int portrait;
	/** The width of the actor */
	private int width;
	/** The height of the actor */
	private int height;
	/** True if this actor blocks movement */
	private boolean blocked;
	/** The text for the actor */
	private String text;
	/** The user data in the actor */
	private Object userData;
	/** True if the actor can be moved */
	private boolean moveable;

	/**
	 * Create a new actor description
	 * 
	 * @param xml The XML walker to parse the actor from
	 */	
	public ActorMapInput(XMLElement xml) {
		// Reads all attributes up front; only text gets a fallback afterwards, every other value
		// is used exactly as read.
		text = xml.getAttribute("text");
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		width = xml.getIntAttribute("width");
		height = xml.getIntAttribute("height");
		tile = xml.getIntAttribute("tile");
		portrait = xml.getIntAttribute("portrait");
		name = xml.getAttribute("name");
		blocked = xml.getBoolAttribute("blocked");
		moveable = xml.getBoolAttribute("moveable");
		
		// An absent text becomes an empty string, so the actor type's description is never null.
		if (text == null) {
			text = "";
		}
		// Only the first child element is read; any further children are ignored.
		if (xml.getChildren().size() > 0) {
			userData = toObject(xml.getChildren().get(0));
		}
	}
	
	/**
	 * Converts a child element into user data. Only a "location" element yields a value, built
	 * from its id, x and y; any other element name gives null, leaving the actor without user
	 * data.
	 */
	private Object toObject(XMLElement xmlElement) {
		if (xmlElement.getName().equals("location")) {
			String id = xmlElement.getAttribute("id");
			int x = xmlElement.getIntAttribute("x");
			int y = xmlElement.getIntAttribute("y");
			return new Location(id, x, y);
		}
		
		return null;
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
		// Every call builds a fresh type and actor, so generating twice places two actors at the
		// same spot.
		ActorType type = new ActorType(-1, name, tile, width, height, portrait, blocked, moveable);
		type.setDescription(text);
		
		ObjectActor actor = new ObjectActor(model,type);
		// User data is attached before the actor joins the map, so it is already in place when
		// addActor runs.
		if (userData != null) {
			actor.setUserData(userData);
			map.addActor(actor);
			actor.setLocation(x, y);
		} else {
			map.add(actor, x, y);
		}
	}

}
