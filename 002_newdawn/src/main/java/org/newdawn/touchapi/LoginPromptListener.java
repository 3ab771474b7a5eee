package org.newdawn.touchapi;

/**
 * A listener to get information about requests for login
 * 
 */
public interface LoginPromptListener {
	/**
	 * Notification that the user has requested to login
	 * 
	 * @param username The user name provided
	 * @param password The password provided
	 */
	public void loginRequested(String username, String password);
	
	/**
	 * Notification that the user has declined to login
	 */
	public void loginCancelled();
}
