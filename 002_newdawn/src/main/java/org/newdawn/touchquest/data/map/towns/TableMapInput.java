/*
 * Places one table at the x and y read from XML. At generation, the moveable flag is set on the
 * table's type before the table is added to the definition.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

public class TableMapInput implements MapInput {
	private int x;
	private int y;
	private boolean moveable;
	
	public TableMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		// Read without a default, unlike the optional attributes parsed in OverlandMaps.
		moveable = xml.getBoolAttribute("moveable");
	}

	public void playerMovedTo(int x, int y,
			OverlandMapDefinition overlandMapDefinition, Model model) {
	}

	public void generate(OverlandMapDefinition overlandMapDefinition, Model model, GameContext gameContext) {
		// The cast requires createTable to return an ObjectActor; anything else throws
		// ClassCastException.
		ObjectActor table = (ObjectActor) overlandMapDefinition.createTable();
		table.getType().setMoveable(moveable);
		overlandMapDefinition.add(table,x,y);
	}

	public boolean invokeNPC(String name, ModelContext context,
			Model model) {
		return false;
	}
}
