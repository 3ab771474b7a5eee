package org.newdawn.touchapi.applet;

import java.awt.Component;
import java.awt.Graphics;

import org.newdawn.touchapi.Font;

/**
 * A Java2D implementation of the font interface
 * 
 */
public class Java2DFont implements Font {
	/** The font reference in Java2D */
	private java.awt.Font font;
	/** The context for rendering */
	private Component context;
	
	/**
	 * Create a new font wrapper around an AWT Font
	 * 
	 * @param context The context in which the font is used
	 * @param font The Java2D font
	 */
	public Java2DFont(Component context, java.awt.Font font) {
		this.font = font;
		this.context = context;
	}

	/**
	 * Get the AWT font
	 * 
	 * @return The AWT font
	 */
	public java.awt.Font getFont() {
		return font;
	}
	
	/**
	 * @see org.newdawn.touchapi.Font#getWidth(java.lang.String)
	 */
	public int getWidth(String txt) {
		// The width is 0 while the component has no graphics context. Each call measures with a
		// freshly fetched one.
		Graphics g = context.getGraphics();
		if (g == null) {
			return 0;
		}
		int width = g.getFontMetrics(font).stringWidth(txt);
		g.dispose();
		return width;
	}
}
