package org.newdawn.touchapi;

/**
 * Defines a generic image, that can be used on any platform
 * 
 * 
 */
public interface Image {
	/**
	 * Get the native width of the image
	 * 
	 * @return The width of the image
	 */
	public int getWidth();
	
	/**
	 * Get the native height of the image
	 * 
	 * @return The height of the image
	 */
	public int getHeight();
	
	/**
	 * Get a sub image of this image Image
	 * 
	 * @param x The x position of the sub image
	 * @param y The y position fo the sub image
	 * @param wid The width of the sub image
	 * @param hei The height of the sub image
	 * @return The sub image cut out
	 */
	public Image getSubImage(int x, int y, int wid, int hei);
}
