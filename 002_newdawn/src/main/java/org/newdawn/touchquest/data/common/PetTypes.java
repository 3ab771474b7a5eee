/*
 * Loads pet definitions from an XML resource into one static list, building a PetType from each
 * child of the root, and finds them by ID. load appends, so calling it twice duplicates entries.
 * getTypeById returns the first match or null, and getAll hands out the list itself.
 */
package org.newdawn.touchquest.data.common;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;

public class PetTypes {

	private static ArrayList<PetType> PETS = new ArrayList<PetType>();
	
	public static void load(GameContext context, String ref) throws IOException {
		XMLElement root = XMLUtil.parse(context, context.getResourceContents(ref));
		
		for (int i=0;i<root.getChildren().size();i++) {
			PETS.add(new PetType(root.getChildren().get(i)));
		}
	}
	
	public static PetType getTypeById(int petType) {
		for (int i=0;i<PETS.size();i++) {
			PetType type = PETS.get(i);
			if (type.getID() == petType) {
				return type;
			}
		}
		
		return null;
	}
	
	public static ArrayList<PetType> getAll() {
		return PETS;
	}
}
