package org.newdawn.touchapi;

/**
 * Defines a generic font, that can be used on any platform
 * 
 */
public interface Font {
	/**
	 * Get the width of a piece of text when drawn in this font
	 * 
	 * @param text The text to measure
	 * @return The width of the text in pixels
	 */
	public int getWidth(String text);
}
