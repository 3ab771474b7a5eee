package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;

/**
 * The description of a shop: who runs it, what they say, what they stock and what they buy
 */
public class ShopDefinition {
	/** The name of the shop keeper */
	private String name;
	/** The text shown when the shop opens */
	private String introText;
	/** The replies: can't afford, thanks after buying, after selling */
	private String[] sellMessages;
	/** The portrait of the shop keeper */
	private int tile;
	/** The sell type of items the shop buys */
	private String sellType;
	/** The item types on sale */
	private ArrayList<ItemType> stock = new ArrayList<ItemType>();
	/** The quest that must be complete for each stock entry, or null */
	private ArrayList<String> questRequired = new ArrayList<String>();
	
	/**
	 * Create a shop from its XML description
	 * 
	 * @param element The shop element, with one stock child for each item on sale
	 */
	public ShopDefinition(XMLElement element) {
		name = element.getAttribute("name");
		introText = element.getAttribute("intro");
		sellMessages = new String[] {element.getAttribute("cantAfford"), element.getAttribute("thanks"), element.getAttribute("sold")};
		tile = element.getIntAttribute("tile");
		sellType = element.getAttribute("sellType");
		
		// Item types are resolved now, so they must be loaded before the shops
		ArrayList<XMLElement> items = element.getChildrenNamed("stock");
		for (int i=0;i<items.size();i++) {
			stock.add(ItemTypes.getByName(items.get(i).getAttribute("name")));
			questRequired.add(items.get(i).getAttribute("quest"));
		}
	}
	
	/**
	 * Get the name of the shop keeper
	 * 
	 * @return The name of the shop keeper
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the text shown when the shop opens
	 * 
	 * @return The text shown when the shop opens
	 */
	public String getIntroText() {
		return introText;
	}
	
	/**
	 * Get the replies of the shop keeper
	 * 
	 * @return The replies: can't afford, thanks after buying, after selling
	 */
	public String[] getSellMessages() {
		return sellMessages;
	}
	
	/**
	 * Get the portrait of the shop keeper
	 * 
	 * @return The index of the portrait tile
	 */
	public int getTile() {
		return tile;
	}
	
	/**
	 * Get the sell type of the items this shop buys
	 * 
	 * @return The sell type of the items this shop buys
	 */
	public String getSellType() {
		return sellType;
	}
	
	/**
	 * Get the number of entries on sale
	 * 
	 * @return The number of entries on sale
	 */
	public int getStockCount() {
		return stock.size();
	}
	
	/**
	 * Get an item type on sale
	 * 
	 * @param index The index of the stock entry
	 * @return The item type on sale
	 */
	public ItemType getStock(int index) {
		return stock.get(index);
	}
	
	/**
	 * Get the quest that must be complete before a stock entry is offered
	 * 
	 * @param index The index of the stock entry
	 * @return The ID of the quest, or null if none is required
	 */
	public String getQuestRequired(int index) {
		return questRequired.get(index);
	}
}
