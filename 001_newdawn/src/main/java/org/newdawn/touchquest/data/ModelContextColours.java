package org.newdawn.touchquest.data;

/**
 * A set of colour suggestions for the messages
 * 
 */
public class ModelContextColours {
	/** The colour of text that infos */
	public static final int YELLOW = 0xffff00;
	/** The colour of a basic info message */
	public static final int WHITE = 0xffffff;
	/** The colour of a warning */
	public static final int RED = 0xff0000;
	/** The colour of a charge message */
	public static final int CHARGE = 1;
}
