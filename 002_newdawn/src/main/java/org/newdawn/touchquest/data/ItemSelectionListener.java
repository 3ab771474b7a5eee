package org.newdawn.touchquest.data;

import org.newdawn.touchquest.data.common.Item;

/**
 * A listener notified when the player selects an item from the inventory
 * 
 */
public interface ItemSelectionListener {
	/**
	 * Notification that an item has been selected
	 * 
	 * @param item The item selected
	 */
	public void itemSelected(Item item);
}
