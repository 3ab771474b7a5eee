package org.newdawn.touchapi;

/**
 * A container for the options passed to control game features
 * 
 * 
 */
public interface Options {
	/** Flag for setting the graphics smoothing on applet source */
	public static final int APPLET_SMOOTHING = 1;
	/** Flag passed to APPLET_SMOOTHING */
	public static final int APPLET_SMOOTHING_ON = 1;
	/** Flag passed to APPLET_SMOOTHING */
	public static final int APPLET_SMOOTHING_OFF = 0;

    /** Support games that run at larger screen resolutions */
    public static final boolean SUPPORT_BIG_SCREEN = true;
}
