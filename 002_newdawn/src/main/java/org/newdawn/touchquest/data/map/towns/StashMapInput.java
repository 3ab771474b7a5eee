/*
 * Puts a chest-type object actor on the overland map at a fixed spot. The coordinates come from
 * XML at construction; generate builds the actor against the given model and registers it with the
 * map definition before positioning it. The movement and NPC hooks do nothing.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * A map generation element that creates a stash
 */
public class StashMapInput implements MapInput {
	private int x;
	private int y;
	
	public StashMapInput(XMLElement xml) {
		this.x = xml.getIntAttribute("x");
		this.y = xml.getIntAttribute("y");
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
		// The actor type is looked up by the fixed name "Chest" on every generate call rather than
		// being stored.
		ActorType type = ActorTypes.getByName("Chest");
		// A fresh Inventory is created for each actor, so actors from repeated generate calls
		// never share one inventory object.
		ObjectActor actor = new ObjectActor(model, type, new Inventory(1, true), type);
		overlandMapDefinition.addActor(actor);
		actor.setLocation(x, y);
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		return false;
	}

}
