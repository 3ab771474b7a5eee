package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Font;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;
import org.newdawn.touchapi.util.TileSet;

/**
 * The images to be used from the distribution
 *
 */
public class Images {
	/** The tileset of map images */
	public static TileSet MAPS;
	/** The tileset of character images */
	public static TileSet CHARS;
	/** The tileset of item images */
	public static TileSet ITEMS;
	/** The tileset holding single stats bars */
	public static TileSet STAT_BAR;
	/** The tileset holding level bars */
	public static TileSet LEVEL_BAR;
	/** The tileset holding icons */
	public static TileSet ICONS;
	/** The tiny font used for rendering */
	public static Font TINY_FONT;
	/** The font used for rendering */
	public static Font FONT;
	/** A big font used for rendering */
	public static Font BIG_FONT;
	/** The game logo */
	public static Image TITLE;
	/** The button image */
	public static Image BUTTON;
	/** The world map image */
	public static Image WORLD_MAP;
	
	/**
	 * Preload the basic fonts
	 * 
	 * @param container The container rendering the images
	 **/
	public static void preinit(GameContext container) {
		// Fonts load apart from setup. Dialog and the options screen draw with FONT and BIG_FONT,
		// so preinit must run before any text is drawn. All three sizes come from the same file.
		TINY_FONT = container.loadFont("font.ttf", 18);
		FONT = container.loadFont("font.ttf", 20);
		BIG_FONT = container.loadFont("font.ttf", 30);
	}
	
	/**
	 * Load all the images required for the game
	 * 
	 * @param container The container rendering the images
	 **/
	public static void setup(GameContext container) {
		// These fields stay null until setup runs. Dialog.getFaceImage reads CHARS, so dialogs
		// need setup first.
		TITLE = container.loadImage("title.png", 1);
		WORLD_MAP = container.loadImage("wmap.png", 1);
		BUTTON = container.loadImage("button.png", 1);
		
		MAPS = new TileSet(container.loadImage("maptiles.png", 1),32,32,32,32);
		// ITEMS and CHARS each combine two sheets into one tileset, whereas the other sets use a
		// single image.
		ITEMS = new TileSet(container.loadImage("tiles.png", 1),container.loadImage("tiles2.png", 1),32,32);
		CHARS = new TileSet(container.loadImage("chars.png", 1),container.loadImage("chars2.png", 1),32,32);
		
		STAT_BAR = new TileSet(container.loadImage("statbar.png", 1),24,100,24,100);
		LEVEL_BAR = new TileSet(container.loadImage("levelbar.png", 1),66,24,66,24);
		ICONS = new TileSet(container.loadImage("icons.png", 1),48,48,48,48);
	}
}
