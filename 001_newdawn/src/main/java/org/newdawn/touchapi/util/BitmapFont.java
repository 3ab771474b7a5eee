package org.newdawn.touchapi.util;

import org.newdawn.touchapi.Font;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;

/**
 * A font rendered from a tileset image with one tile per character.
 *
 */
public class BitmapFont implements Font { 
	/** The first character code held in the font */
	private static int base = 32;
	/** The number of characters held in the font */
	private static int total = 96;
	/** The tiles representing the different characters in the fron */
	private TileSet tiles;
	/** The width of each character in pixels */
	private int[] widths = new int[total];
	/** The height of the image */
	private int tileHeight;
	/** The tile width */
	private int tileWidth;
	/** Coloured variants of this font keyed by colour */
	private HashMap fonts = new HashMap();
	
	/**
	 * Configure the font form configuration files
	 * 
	 * @param context The context we're working under
	 * @param meta The name of the file containing the font meta data
	 * @param imageRef The name of the image containing the font characters
	 * @return The loaded font
	 */
	public BitmapFont configureFromFile(GameContext context, String meta, String imageRef) {
		// The meta file is comma-separated: tile width, tile height, then one width for each of
		// the 96 characters. It needs at least 98 values.
		String metaData = context.getResourceContents(meta);
		Image image = context.loadImage(imageRef);
		
		String[] parts = metaData.split(",");
		tileWidth = Integer.parseInt(parts[0]);
		tileHeight = Integer.parseInt(parts[1]);
		tiles = context.createTileSet().configureTileSet(image, tileWidth, tileHeight);
		
		for (int i=0;i<total;i++) {
			widths[i] = Integer.parseInt(parts[2+i]);
		}
		
		return this;
	}
	
	/**
	 * Configure the font
	 * 
	 * @param context The context we're working under
	 * @param image The image containing the font characters
	 * @param tw The width of each character
	 * @param th The height of each character
	 * @param widths The widths of each character
	 * @return The loaded font
	 */
	public BitmapFont configure(GameContext context, Image image, int tw, int th, int[] widths) {
		this.tileWidth = tw;
		this.tileHeight = th;
		
		tiles = context.createTileSet().configureTileSet(image, tileWidth, tileHeight);
		// The given array is stored by reference, so colour variants share their widths with the
		// font they came from.
		this.widths = widths;
		return this;
	}
	
	/**
	 * @see org.newdawn.touchapi.Font#drawString(GameContext, int, int, String)
	 */
	public void drawString(GameContext context, int x, int y, String txt) {
		// The tile is drawn tileHeight above y, then shifted 4 pixels down.
		y -= tileHeight;
		
		for (int i=0;i<txt.length();i++) {
			// Character code minus 32 gives the tile index, so 'A' (65) uses tile 33. Codes
			// outside 32..127 are skipped without advancing x.
			int t = txt.charAt(i);
			t -= base;
			if ((t >= 0) && (t < total)) {
				tiles.draw(context,x,y+4,t);
				x += widths[t];
			}
		}
	}

	/**
	 * @see org.newdawn.touchapi.Font#getWidth(String)
	 */
	public int getWidth(String txt) {
		int width = 0;
		
		// This sums the same advances that drawString applies, so the measured width matches what
		// is drawn.
		for (int i=0;i<txt.length();i++) {
			int t = txt.charAt(i);
			t -= base;
			
			if ((t >= 0) && (t < total)) {
				width += widths[t];
			}
		}
		
		return width;
	}
	
	/**
	 * Get a font derived from this one in a particular font colour
	 * 
	 * @param context The context in which we're working
	 * @param col The colour to retrive as an RGB int
	 * @param filter The image filter to use to manipulate the fonts
	 * @return The font with the colour tint applied to it
	 */
	public BitmapFont getFontWithCol(GameContext context, int col, ImageFilter filter) {
		// the map compares keys by identity, so the key is interned
		String key = (""+col).intern();
		// Each colour is filtered and built once, then served from the cache.
		BitmapFont font = (BitmapFont) fonts.get(key);
		if (font == null) {
			Image filtered = filter.filterImage(tiles.getSourceImage(),col);
			font = new BitmapFont();
			font.configure(context, filtered, tileWidth, tileHeight, widths);
			fonts.put(key, font);
		}
		
		return font;
	}
}
