package org.newdawn.touchquest.data.common;

/**
 * Silly text util stuff
 * 
 */
public class TextUtils {

	/**
	 * Get the declarative form for a description
	 * 
	 * @param name The name to get the declarative form for
	 * @return The declaritive form for the given string
	 */
	public static String getDeclarative(String name) {
		// Checks are case-sensitive and the plural test comes first, so "arrows" gives "some" and
		// "Apple" gives "a".
		if (name.endsWith("s")) {
			return "some";
		}
		if (name.startsWith("a")) {
			return "an";
		}
		if (name.startsWith("e")) {
			return "an";
		}
		if (name.startsWith("i")) {
			return "an";
		}
		if (name.startsWith("o")) {
			return "an";
		}
		if (name.startsWith("u")) {
			return "an";
		}
		return "a";	
	}
}
