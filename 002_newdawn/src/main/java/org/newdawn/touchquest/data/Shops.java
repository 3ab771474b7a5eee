package org.newdawn.touchquest.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.game.ShopDefinition;

/**
 * The shops available in the game, read from shops.xml
 */
public class Shops {
	/** The shop definitions by ID */
	private static HashMap<String, ShopDefinition> SHOPS = new HashMap<String, ShopDefinition>();
	
	/**
	 * Load the shop definitions. Each child of the root is one shop, keyed by its id attribute.
	 * 
	 * @param context The context used to read the resource
	 * @throws IOException Indicates a failure to read the shops
	 */
	public static void init(GameContext context) throws IOException {
		XMLElement root = XMLUtil.parse(context, context.getResourceContents("shops.xml"));
		ArrayList<XMLElement> children = root.getChildren();
		
		for (int i=0;i<children.size();i++) {
			SHOPS.put(children.get(i).getAttribute("id"), new ShopDefinition(children.get(i)));
		}
	}
	
	/**
	 * Get a shop definition
	 * 
	 * @param id The ID of the shop
	 * @return The shop definition or null if there isn't one
	 */
	public static ShopDefinition getShop(String id) {
		return SHOPS.get(id);
	}
}
