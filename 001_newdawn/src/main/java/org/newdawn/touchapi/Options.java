package org.newdawn.touchapi;

/**
 * Options selected on a per platform basis
 * 
 */
public class Options {
	/** The property id of the applet smoothing option */
	public static final int APPLET_SMOOTHING = 1;
	
	/** A constant stating smoothing is on */
	public static final int APPLET_SMOOTHING_ON = 1;
	/** A constant stating smoothing is off */
	public static final int APPLET_SMOOTHING_OFF = 0;
	
	/** Flag indicating we're supporting big screens - tablets etc */
	public static boolean SUPPORT_BIG_SCREEN = true;
	/** True if we should copy data on subimage */
	public static boolean COPY_ON_SUBIMAGE = false;
	/** Flag indicating if we should use the back buffer */
	public static boolean USE_BACK_BUFFER = false; 
}
