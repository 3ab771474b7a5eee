package org.newdawn.touchapi.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holder for XML meta data
 * 
 */
public class XMLElement {
	/** The attributes available in this XML element */
	private HashMap<String, String> attributes = new HashMap<String, String>();
	/** The child elements for this element */
	private ArrayList<XMLElement> children = new ArrayList<XMLElement>();
	/** The name of this element */
	private String name;
	/** The set of attribute names in order */
	private ArrayList<String> attributeNames = new ArrayList<String>();
	/** The parent of this element */
	private XMLElement parent;
	
	/**
	 * Create a new XML element
	 * 
	 * @param parent The parent of this element
	 * @param name The name of the element
	 */
	public XMLElement(XMLElement parent, String name) {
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
	 * Get the parent element of this element or null if this element has no parent
	 * 
	 * @return The element or null if this element has no parent
	 */
	public XMLElement getParent() {
		return parent;
	}
	
	/**
	 * Get the names of the attributes available within this element
	 * 
	 * @return The names of the attribute from this element in order
	 */
	public ArrayList<String> getAttributes() {
		// Returns the live list, so changes by the caller alter this element.
		return attributeNames;
	}
		
	/**
	 * Add an attribute to this element 
	 * 
	 * @param name The name of the attribute to add
	 * @param value The value of the attribute to add
	 */
	public void addAttribute(String name, String value) {
		// Appends the name even if it is already present, so getAttributes can list it twice.
		// setAttribute avoids this.
		attributeNames.add(name);
		attributes.put(name,value);
	}
	
	/**
	 * Read an attribute as an integer
	 * 
	 * @param name The name of the attribute to read
	 * @return The value of the attribute
	 */
	public int getIntAttribute(String name) {
		String str = getAttribute(name);
		// A missing attribute reads as 0. A present value that is not an integer throws
		// NumberFormatException.
		if (str == null) {
			return 0;
		}
		
		return Integer.parseInt(str);
	}

	/**
	 * Read an attribute as a floating point value
	 * 
	 * @param name The name of the attribute to read
	 * @return The value of the attribute
	 */
	public float getFloatAttribute(String name) {
		String str = getAttribute(name);
		if (str == null) {
			// A missing attribute reads as 0. A value that is not a number throws
			// NumberFormatException.
			return 0;
		}
		
		return Float.parseFloat(str);
	}

	/**
	 * Read an attribute as a boolean
	 * 
	 * @param name The name of the attribute to read
	 * @return The value of the attribute
	 */
	public boolean getBoolAttribute(String name) {
		String str = getAttribute(name);
		if (str == null) {
			return false;
		}
		
		// Any value other than "true" in any case reads as false, including "1" or "yes".
		return ("true".equalsIgnoreCase(str));
	}
	
	/**
	 * Read an attribute from this XML element
	 * 
	 * @param name The name of the attribute to read
	 * @return The value of that attribute or null if not found
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}
	
	/**
	 * Get the child elements defined under this element
	 * 
	 * @return The child elements
	 */
	public ArrayList<XMLElement> getChildren() {
		// Returns the live list; addChild and removeChild change it.
		return children;
	}
	
	/**
	 * Add a child element to this meta data
	 * 
	 * @param child The element to add as a child
	 */
	public void addChild(XMLElement child) {
		children.add(child);
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String ret = "<"+name;
		
		// Attributes come out in HashMap order, not in the order kept by attributeNames.
		Iterator keys = attributes.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = attributes.get(key);
			
			ret += (" "+key+"=\""+value+"\"");
		}
		ret += ">\n";
		
		for (int i=0;i<children.size();i++) {
			// Each child renders through its own toString, so the whole subtree is written.
			ret += children.get(i);
		}
		
		ret += "</"+name+">\n";
		
		return ret;
	}

	/**
	 * Read an attribute as a boolean 
	 * 
	 * @param name The name of the attribute to read
	 * @param defaultValue The default value to use when the attribute doesn't exist
	 * @return The value of the attribute of defaultValue if the attribute doesn't exist
	 */
	public boolean getBoolAttribute(String name, boolean defaultValue) {
		String str = getAttribute(name);
		if (str == null) {
			return defaultValue;
		}
		
		return ("true".equalsIgnoreCase(str));
	}

	/**
	 * Read an attribute as an integer
	 * 
	 * @param key The name of the attribute to read
	 * @param defaultValue The default value to use when the attribute doesn't exist
	 * @return The value of the attribute of defaultValue if the attribute doesn't exist
	 */
	public int getIntAttribute(String key, int defaultValue) {
		String str = getAttribute(key);
		if (str == null) {
			return defaultValue;
		}
		
		return Integer.parseInt(str);
	}

	/**
	 * Get the children of this meta data with the specified name
	 * 
	 * @param name The name of the elements to search for
	 * @return The elements found within the meta data that are children of this element and have
	 * the specified name
	 */
	public ArrayList<XMLElement> getChildrenNamed(String name) {
		ArrayList<XMLElement> named = new ArrayList<XMLElement>();
		// The name match is case-sensitive. A new list is returned, so changing it leaves this
		// element's children alone.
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
	 * Set an attribute for this element
	 * 
	 * @param string The name of the attribute to set
	 * @param string2 The value to set for the attribute
	 */
	public void setAttribute(String string, String string2) {
		// An existing name keeps its first position in attributeNames; only the value is replaced.
		attributes.put(string, string2);
		
		if (!attributeNames.contains(string)) {
			attributeNames.add(string);
		}
	}

	/**
	 * Remove the specified child from this element
	 * 
	 * @param selected The child to be removed
	 */
	public void removeChild(XMLElement selected) {
		// XMLElement does not override equals, so this removes by identity, and only the first
		// occurrence.
		children.remove(selected);
	}
}
