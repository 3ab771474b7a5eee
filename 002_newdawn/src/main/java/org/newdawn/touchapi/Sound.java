package org.newdawn.touchapi;

/**
 * A generic description of the sound operations
 * that can be performed
 * 
 * 
 */
public interface Sound {
	/**
	 * Play the sound
	 */
	public void play();
	
	/**
	 * Stop the sound
	 */
	public void stop();

	/**
	 * Play the sound looping until stopped
	 */
	public void loop();
	
	/**
	 * Check is the sound is actually empty
	 * 
	 * @return True if the sound is empty and does nothing
	 */
	public boolean isEmpty();
}
