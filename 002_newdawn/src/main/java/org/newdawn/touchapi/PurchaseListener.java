package org.newdawn.touchapi;

/**
 * A listener to get information about purchase requests
 * 
 */
public interface PurchaseListener {
	/**
	 * Notification that the user is making a purchase
	 * 
	 * @param item The item being purchased
	 */
	public void purchaseRequestSubmitted(String item);

	/**
	 * Notification that the purchase request failed
	 * 
	 * @param item The item being purchased
	 */
	public void purchaseRequestFailed(String item);
	
	/**
	 * Notification that the purchase failed
	 * 
	 * @param item The item being purchased
	 * @param cancelled True if the user cancelled the purchase
	 */
	public void purchaseFailed(String item, boolean cancelled);
	
	/**
	 * Notification that the purchase completed successfully
	 * 
	 * @param item The item being purchased
	 */
	public void purchaseComplete(String item);
}
