package org.newdawn.touchapi;

/**
 * A set of constants for the controls being passed around
 * 
 *
 */
public class GameConstants {
	/** We're hitting back -(probably) */
	public static final int BACK = 1;
	/** We're pressing cursor left */
	public static final int CURSOR_LEFT = 2;
	/** We're pressing cursor right */
	public static final int CURSOR_RIGHT = 3;
	/** We're pressing cursor up */
	public static final int CURSOR_UP = 4;
	/** We're pressing cursor down */
	public static final int CURSOR_DOWN = 5;
	/** We're pressing F1 */
	public static final int F1 = 6;
	/** We're pressing F2 */
	public static final int F2 = 7;
	/** We're pressing F3 */
	public static final int F3 = 8;
	/** We're pressing F4 */
	public static final int F4 = 9;
	/** We're pressing select */
	public static final int SELECT = 10;
	/** We're pressing space */
	public static final int SPACE = 11;
	/** We're pressing toggle */
	public static final int TOGGLE = 12;
	/** We're pressing target */
	public static final int TARGET = 13;
	/** We're pressing delete */
	public static final int DELETE = 14;
	/** We're pressing options (options menu) */
	public static final int OPTIONS = 15;
	/** We're pressing map */
	public static final int MAP = 16;
	/** We're pressing invent (invent menu) */
	public static final int INVENT = 17;
	/** We're pressing main (main menu) */
	public static final int MAIN = 18;
	/** We're looking at stats */
	public static final int STATS = 19;
	/** We're pressing F5 */
	public static final int F5 = 20;
	/** We're pressing F6 */
	public static final int F6 = 21;
	/** We're pressing F7 */
	public static final int F7 = 22;
	/** We're pressing F8 */
	public static final int F8 = 23;
	/** We're pressing F9 */
	public static final int F9 = 24;
	/** We're pressing pet */
	public static final int PET = 25;
	/** We're pressing any key */
	public static final int ANY = 26;
}
