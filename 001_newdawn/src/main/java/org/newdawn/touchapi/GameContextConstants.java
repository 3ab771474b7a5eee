package org.newdawn.touchapi;

/**
 * Constants passed in the common library
 * 
 */
public class GameContextConstants {
	/** Flag to enable logging */
	public static final boolean LOGGING_ENABLED = false;
	/** The URL used to activate a premium session */
	public static final String ACTIVATE_URL = "http://www.gamesite.example/api/activate.php";
	
	/** A transparency mode where the image either trasparent or not */
	public static final int BITMASK = 0x01;
	/** A transparency mode where the image can have alpha */
	public static final int TRANSPARENT = 0x02;
	
	/** Applet. Platform reference */
	public static final int APPLET = 1;
	/** Android. Platform reference */
	public static final int ANDROID = 2;
	/** iOS. Platform reference */
	public static final int IOS = 3;
	/** Desktop. Platform reference */
	public static final int DESKTOP = 4;
	/** Google Web Tool Kit. Platform reference */
	public static final int GWT = 5;
	/** PlayBook. Platform reference */
	public static final int PLAYBOOK = 6;
}
