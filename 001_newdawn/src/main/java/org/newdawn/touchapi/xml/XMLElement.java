package org.newdawn.touchapi.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements an element in an XML document.
 * 
 */
public class XMLElement {
	/** The name of the XML element */
	private String name;
	/** A map of common attributes */
	private HashMap<String,String> attributes = new HashMap<String,String>();
	/** A list of child elements for this element */
	private ArrayList<XMLElement> children = new ArrayList<XMLElement>();
	/** The attribute names defined in this element */
	private ArrayList<String> attributeNames = new ArrayList<String>();
	/** The parent element */
	private XMLElement parent;
	
	/**
	 * Create a new element of the parsed XML document
	 * 
	 * @param parent The parent of this element (null if none)
	 * @param name The name of this element
	 */
	public XMLElement(XMLElement parent, String name) {
		// The parent is only recorded here. This element is not added to the parent's children, so
		// callers must also call addChild on the parent.
		this.parent = parent;
		this.name = name;
	}
	
	/**
	 * Get the name of the element
	 * 
	 * @return The name of the element
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the parent element, or null if this is the root
	 * 
	 * @return The parent of this element, or null if this is the root 
	 */
	public XMLElement getParent() {
		return parent;
	}
	
	/**
	 * Get a listing of all the attribute names
	 * 
	 * @return The names of the attributes in this element
	 */
	public ArrayList<String> getAttributes() {
		// Returns the live list, so a caller that changes it changes this element's name listing
		// but not the stored values.
		return attributeNames;
	}
	
	/**
	 * Add a new attribute to this element
	 * 
	 * @param name The name of the attribute to add
	 * @param value The value of the attribute
	 */
	public void addAttribute(String name, String value) {
		// A name that is already present is listed again, while the map keeps only the latest
		// value. setAttribute avoids the repeat.
		this.attributeNames.add(name);
		this.attributes.put(name, value);
	}
	
	/**
	 * Get an attribute from this element
	 * 
	 * @param name The name of the attribute to retrieve
	 * @return The value of the attribute
	 */
	public int getIntAttribute(String name) {
		String str = getAttribute(name);
		if (str == null) {
			return 0;
		}
		
		// Only a missing attribute falls back to 0. Text that is not a whole number, such as
		// "1.5", makes parseInt throw NumberFormatException.
		return Integer.parseInt(str);
	}
	
	/**
	 * Get an attribute from this element
	 * 
	 * @param name The name of the attribute to retrieve
	 * @return The value of the attribute
	 */
	public float getFloatAttribute(String name) {
		String str = getAttribute(name);
		if (str == null) {
			return 0;
		}
		
		// Only a missing attribute gives 0. Text that is not a number makes parseFloat throw
		// NumberFormatException.
		return Float.parseFloat(str);
	}
	
	/**
	 * Get an attribute from this element
	 * 
	 * @param name The name of the attribute to retrieve
	 * @return The value of the attribute
	 */
	public boolean getBoolAttribute(String name) {
		String str = getAttribute(name);
		if (str == null) {
			return false;
		}
		
		// The match ignores case, so "TRUE" and "True" give true. Any other text, such as "yes" or
		// "1", gives false.
		return "true".equals(str.toLowerCase());
	}
	
	/**
	 * Get an attribute from this element
	 * 
	 * @param name The name of the attribute to retrieve
	 * @return The value of the attribute
	 */
	public String getAttribute(String name) {
		return (attributes.get(name));
	}
	
	/**
	 * Get a list of all the children for this element
	 * 
	 * @return The list of children for this element
	 */
	public ArrayList<XMLElement> getChildren() {
		return children;
	}
	
	/**
	 * Add a new child to this element
	 * 
	 * @param child The child to add
	 */
	public void addChild(XMLElement child) {
		children.add(child);
	}
	
	/**
	 * get a string version of this element
	 * 
	 * @return A string representation of the element
	 */
	public String toString() {
		String ret = "";
		ret += "<"+name;
		
		// Attributes are written in HashMap order, not in the order they were added.
		Iterator<String> keys = attributes.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = attributes.get(key);
			ret += " "+key+"=\""+value+"\"";
		}
		ret += ">\n";
		
		for (int i=0;i<children.size();i++) {
			// Each child renders itself the same way, so the whole subtree is printed.
			ret += children.get(i);
		}
		
		ret += "</"+name+">\n";
		
		return ret;
	}

	/**
	 * Read a boolean attribute from the document
	 * 
	 * @param key The name of the attribute to read
	 * @param defaultValue The value to return if the attribute is missing
	 * @return The attribute value
	 */
	public boolean getBoolAttribute(String key, boolean defaultValue) {
		String str = getAttribute(key);
		if (str == null) {
			return defaultValue;
		}
		
		// This follows the same rule as getBoolAttribute(String), except that a missing attribute
		// gives defaultValue.
		return "true".equals(str.toLowerCase());
	}

	/**
	 * Read a integer attribute from the document
	 * 
	 * @param key The name of the attribute to read
	 * @param defaultValue The value to return if the attribute is missing
	 * @return The attribute value
	 */
	public int getIntAttribute(String key, int defaultValue) {
		String str = getAttribute(key);
		if (str == null) {
			return defaultValue;
		}
		
		// Text that is present but not numeric still throws rather than returning defaultValue.
		return Integer.parseInt(str);
	}
	
	/**
	 * Get the children of the specified name
	 * 
	 * @param name The name of the children to collect
	 * @return The list of children
	 */
	public ArrayList<XMLElement> getChildrenNamed(String name) {
		// Only direct children are searched, and names must match exactly, including case. The
		// result is a new list, empty when nothing matches.
		ArrayList<XMLElement> named = new ArrayList<XMLElement>();
		ArrayList<XMLElement> children = getChildren();
		
		for (int i=0;i<children.size();i++) {
			XMLElement element = children.get(i);
			if (element.getName().equals(name)) {
				named.add(element);
			}
		}
		
		return named;
	}

	/**
	 * Set the attribute associated with a particular id
	 * 
	 * @param name The id associated
	 * @param value The value associated
	 */
	public void setAttribute(String name, String value) {
		attributes.put(name, value);
		if (!attributeNames.contains(name)) {
			attributeNames.add(name);
		}
	}

	/**
	 * Remove a child 
	 * 
	 * @param selected The selected child
	 */
	public void removeChild(XMLElement selected) {
		// XMLElement does not override equals, so only this exact instance is removed. The removed
		// child's parent field is left unchanged.
		children.remove(selected);
	}
}
