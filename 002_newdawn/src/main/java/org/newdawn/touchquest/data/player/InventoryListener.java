package org.newdawn.touchquest.data.player;

/**
 * A listener notified when items are removed from an inventory
 * 
 */
public interface InventoryListener {
	/**
	 * Notification that an item has been removed from the inventory
	 * 
	 * @param remaining The number of items left in the inventory
	 */
	public void itemRemoved(int remaining);
}
