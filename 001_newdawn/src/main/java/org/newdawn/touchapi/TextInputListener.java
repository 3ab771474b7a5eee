package org.newdawn.touchapi;

/**
 * A listener that retrieves the input from some pre-defined game element
 * 
 *
 */
public interface TextInputListener {
	/**
	 * Notification that the user has updated the content. Generally its a good idea
	 * to filter on digits etc
	 * 
	 * @param text The current content of the entrybox
	 */
	public void update(String text);
	
	/**
	 * Notification that the user has entered a value
	 * 
	 * @param text The value the user has entered
	 */
	public void complete(String text);
	
	/**
	 * Notification that the user is canceling this
	 */
	public void cancel();
}
