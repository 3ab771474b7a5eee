/*
 * Places a single sign on the overland map during generation. The constructor reads the x and y
 * coordinates and the message text from XML once, and generate later passes them to the map
 * definition; the movement hook does nothing and the NPC hook reports no match.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * A map generation input that places a sign on the map
 */
public class SignMapInput implements MapInput {
	private int x;
	private int y;
	private String message;
	
	public SignMapInput(XMLElement xml) {
		this.x = xml.getIntAttribute("x");
		this.y = xml.getIntAttribute("y");
		this.message = xml.getAttribute("message");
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
		// Each call builds a new sign from the stored message through the definition's own
		// createSign factory, then places it at the stored coordinates.
		overlandMapDefinition.add(overlandMapDefinition.createSign(message),x,y);
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		return false;
	}

}
