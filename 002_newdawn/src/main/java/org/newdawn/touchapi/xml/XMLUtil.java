package org.newdawn.touchapi.xml;

import java.io.IOException;

import org.newdawn.touchapi.GameContext;

/**
 * A pluggable utility to parse XML into a XMLElement tree
 * 
 */
public abstract class XMLUtil {
	/**
	 * Parse xml data into a XMLElement tree
	 * 
	 * @param context The context within which the method is executing
	 * @param contents The contents of the XML data to parse
	 * @return The tree generated from the XML
	 * @throws IOException Indicated a problem parsing the XML
	 */
	public static XMLElement parse(GameContext context, String contents) throws IOException {
		// The context supplies the parser, so the XML library in use depends on the GameContext
		// implementation, not on this class.
		return context.getXMLUtil().parseImpl(contents);
	}
	
	/**
	 * Parse xml data into a XMLElement tree
	 * 
	 * @param xml The contents of the XML to parse
	 * @return The parsed XML
	 * @throws IOException Indicated a problem parsing the XML
	 */
	public abstract XMLElement parseImpl(String xml) throws IOException;
}
