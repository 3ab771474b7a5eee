package org.newdawn.touchquest.data.map.towns;

import java.io.IOException;

/**
 * Access to the text of statically defined map pieces
 * 
 */
public interface ContentAccess {
	/**
	 * Get the content of a map piece
	 * 
	 * @param ref The reference of the map piece
	 * @return The text of the map piece
	 * @throws IOException Indicates a failure to read the content
	 */
	public String getContent(String ref) throws IOException;
	
	/**
	 * Save the content of a map piece
	 * 
	 * @param ref The reference of the map piece
	 * @param lines The lines of text to save
	 * @throws IOException Indicates a failure to write the content
	 */
	public void save(String ref, String[] lines) throws IOException;
}
