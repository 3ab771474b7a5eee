package org.newdawn.touchquest.util;

import org.newdawn.touchapi.GameContext;

/**
 * A collection of useful utilities
 * 
 */
public class Util {
	/** The name of the stored token to check */
	public static final String MOKEN_NAME = "__a";
	/** The name of the secure setting to check */
	public static final String TOKEN_NAME = "upgraded";
	/** The version of the game */
	private static String version;
	/** The handle to the game context for version checking */
	private static GameContext context;
	
	/**
	 * Initialise the utilies with the current gaming context
	 * 
	 * @param context The current context for the game allowing us to find details out about the platform
	 */
	public static void init(GameContext context) {
		Util.context = context;
	}
	
	/**
	 * Check if the game supports upgrades
	 * 
	 * @return True if upgrades are supported
	 */
	public static boolean supportsUpgrade(GameContext context) {
		return Util.context.billingSupported();
	}
	
	/**
	 * Check if the game is running the full version 
	 * 
	 * @return True if the game is running the full version 
	 */
	public static boolean fullVersion(GameContext context) {
		// without a context nothing counts as upgraded
		if (Util.context == null) {
			return false;
		}
		
		// read the stored upgrade token
		String token = Util.context.load(MOKEN_NAME);
		
		return (Util.context.getSecureSetting(Util.TOKEN_NAME) || (((token != null) && (token.length() > 0))));
	}
	
	/**
	 * Split a line of text into words and then lines of text no matter how long
	 * they are.
	 * 
	 * @param str The string to split
	 * @param line The line in the string
	 * @param lineLength The number of letters per line
	 * 
	 * @return The line from the resulting string
	 */
	public static String split(String str, int line, int lineLength) {
		if (str == null) {
			return "";
		}
		
		String[] word = str.split(" ");
		String current = "";
		for (int i=0;i<word.length;i++) {
			word[i] = word[i].trim();
			if (word[i].length() == 0) {
				continue;
			}
			if (word[i].equals("/")) {
				line--;
				if (line < 0) {
					return current;
				}
				current = "";
				continue;
			}
			
			String consider = current + word[i] + " ";
			if (consider.length() > lineLength) {
				line--;
				if (line < 0) {
					return current;
				}
				current = word[i] + " ";
			} else {
				current = consider;
			}
		}
		
		if (line > 0) {
			return "";
		}
		
		return current;
	}

	/**
	 * Get the version of the game
	 * 
	 * @param context The context we can retrieve the version from
	 * 
	 * @return The game version
	 */
	public static String getVersion(GameContext context) {
		if (version == null) {
			version = ""+context.getResourceContents("version.txt");
			System.out.println("Version: "+version);
		}
		
		return version;
	}

	/**
	 * Check if we're running with full access
	 * 
	 * @return True if we're running with full access
	 */
	public static boolean f() {
		// without a context there is no full access
		if (Util.context == null) {
			return false;
		}
		
		// read the stored upgrade token
		String token = context.load(MOKEN_NAME);
		
		return (Util.context.getSecureSetting(Util.TOKEN_NAME) || (!supportsUpgrade(context)) || (((token != null) && (token.length() > 0))));
	}

}
