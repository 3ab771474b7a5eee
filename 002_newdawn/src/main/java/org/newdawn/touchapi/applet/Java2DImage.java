package org.newdawn.touchapi.applet;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.newdawn.touchapi.Image;

/**
 * A Java2D implementation of the image interface. Sub images share the pixels of
 * the image they were cut from.
 * 
 */
public class Java2DImage implements Image {
	/** The image holding the pixels */
	private BufferedImage image;
	/** The x position of this image's region in the source image */
	private int x;
	/** The y position of this image's region in the source image */
	private int y;
	/** The width of this image's region */
	private int width;
	/** The height of this image's region */
	private int height;
	/** The region as an image of its own, created on first use */
	private BufferedImage sub;

	/**
	 * Create a new image wrapping a whole Java2D image
	 * 
	 * @param image The Java2D image
	 * @param type The transparency type, BITMASK or TRANSPARENT, which the image already has
	 */
	public Java2DImage(BufferedImage image, int type) {
		this(image, 0, 0, image.getWidth(), image.getHeight());
	}

	/**
	 * Create a new image showing a region of a Java2D image
	 * 
	 * @param image The Java2D image
	 * @param x The x position of the region
	 * @param y The y position of the region
	 * @param width The width of the region
	 * @param height The height of the region
	 */
	private Java2DImage(BufferedImage image, int x, int y, int width, int height) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * @see org.newdawn.touchapi.Image#getWidth()
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @see org.newdawn.touchapi.Image#getHeight()
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @see org.newdawn.touchapi.Image#getSubImage(int, int, int, int)
	 */
	public Image getSubImage(int x, int y, int wid, int hei) {
		return new Java2DImage(image, this.x + x, this.y + y, wid, hei);
	}

	/**
	 * Get this image's region as a Java2D image
	 * 
	 * @return The Java2D image of exactly this region
	 */
	public BufferedImage getSub() {
		if (sub == null) {
			sub = image.getSubimage(x, y, width, height);
		}
		return sub;
	}

	/**
	 * Draw the image at its own size
	 * 
	 * @param g The graphics context to draw on
	 * @param x The x position to draw at
	 * @param y The y position to draw at
	 * @param linux True if drawing on linux, where the region is drawn as an image of its own
	 */
	public void draw(Graphics2D g, float x, float y, boolean linux) {
		draw(g, x, y, width, height, linux);
	}

	/**
	 * Draw the image scaled to a given size
	 * 
	 * @param g The graphics context to draw on
	 * @param x The x position to draw at
	 * @param y The y position to draw at
	 * @param w The width to draw at
	 * @param h The height to draw at
	 * @param linux True if drawing on linux, where the region is drawn as an image of its own
	 */
	public void draw(Graphics2D g, float x, float y, float w, float h, boolean linux) {
		int dx = (int) x;
		int dy = (int) y;
		if (linux) {
			g.drawImage(getSub(), dx, dy, (int) w, (int) h, null);
		} else {
			g.drawImage(image, dx, dy, dx + (int) w, dy + (int) h, this.x, this.y, this.x + width, this.y + height, null);
		}
	}
}
