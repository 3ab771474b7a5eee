package org.newdawn.touchquest.util;

import java.util.HashMap;

/**
 * A simple set of named string properties, used to hold the remote saves of online play.
 * Unlike java.util.Properties a property may be set to null.
 * 
 */
public class UtilProperties {
	/** The values of the properties keyed on their names */
	private HashMap<String, String> values = new HashMap<String, String>();
	
	/**
	 * Set the value of a property
	 * 
	 * @param name The name of the property
	 * @param value The value to set
	 */
	public void setProperty(String name, String value) {
		values.put(name, value);
	}
	
	/**
	 * Get the value of a property
	 * 
	 * @param name The name of the property
	 * @return The value of the property or null if it's not set
	 */
	public String getProperty(String name) {
		return values.get(name);
	}
}
