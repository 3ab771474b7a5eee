package org.newdawn.touchapi.util;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;

/**
 * A simple definition of a tileset. This takes that large glorious image and provides 
 * the mechanism to draw it from individual tiles
 *  
 */
public interface TileSet {
	/**
	 * Configure the tileset 
	 * 
	 * @param image The image containing the tileset
	 * @param tw The width of each tile
	 * @param th The height of each tile
	 * @return The configured and ready to use tileset
	 */
	public TileSet configureTileSet(Image image, int tw, int th);
	/**
	 * Configure the tileset 
	 * 
	 * @param image The image containing the tileset
	 * @param tw The width of each tile
	 * @param th The height of each tile
	 * @param renderWidth The width in pixels that each tile is to be rendered at
	 * @param renderHeight The height in pixels that each tile will be rendered at
	 * @return The configured and ready to use tileset
	 */
	public TileSet configureTileSetScaled(Image image, int tw, int th, int renderWidth, int renderHeight);
	/**
	 * Configure the list of tiles from two images
	 * 
	 * @param image1 The first image containing tiles
	 * @param image2 The second image containing tiles
	 * @param tw The width of each tile
	 * @param th The height of each tile
	 * @return The configured and ready to use tileset
	 */
	public TileSet configureTileSetDual(Image image1, Image image2, int tw, int th);
	/**
	 * Configure the list of tiles from two images
	 * 
	 * @param image1 The first image containing tiles
	 * @param image2 The second image containing tiles
	 * @param tw The width of each tile
	 * @param th The height of each tile
	 * @param renderWidth The width in pixels that each tile is to be rendered at
	 * @param renderHeight The height in pixels that each tile will be rendered at
	 * @return The configured and ready to use tileset
	 */
	public TileSet configureTileSetDualScaled(Image image1, Image image2, int tw, int th, int renderWidth, int renderHeight);
	/**
	 * Get the image used on a particular tile
	 * 
	 * @param index The index of the tile to retrieve the image for
	 * @return The image thats is on the tile specified
	 */
	public Image getImage(int index);
	/**
	 * Draw a tile from the tileset at the specified location
	 * 
	 * @param g The context under which we're rendering
	 * @param x The x coordinate to render the specified tile under
	 * @param y The y coordinate to render the specified tile under
	 * @param index The index of the tile from the set to render
	 */
	public void draw(GameContext g, int x, int y, int index);
	/**
	 * Draw a tile from the tileset at the specified location scaled
	 * to a given width and height on screen
	 * 
	 * @param g The context under which we're rendering
	 * @param x The x coordinate to render the specified tile under
	 * @param y The y coordinate to render the specified tile under
	 * @param width The width that the tile should be drawn at
	 * @param height The height that the tile should be drawn at
	 * @param index The index of the tile from the set to render
	 */
	public void drawScaled(GameContext g, int x, int y, int width, int height, int index);
	/**
	 * Get the width in pixels of tiles as they are rendered
	 * 
	 * @return The width in pixels of tiles as they are rendered
	 */
	public int getRenderWidth();
	/**
	 * Get the height in pixels of tiles as they are rendered
	 * 
	 * @return The height in pixels of tiles as they are rendered
	 */
	public int getRenderHeight();
	/**
	 * Get the source image used for this tileset
	 * 
	 * @return The source image used for this tileset
	 */
	public Image getSourceImage();
}
