package org.newdawn.touchapi.util;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;

/**
 * The default implementations of the TileSet utility interface that provides 
 * help in splitting a large image into tiles and then working with those tiles.
 *
 */
public class DefaultTileSet implements TileSet {
	/** The number of tiles in each row of the source image */
	private int scanline;
	/** The tile images */
	private Image[] tiles;
	/** The width of tiles being redndered */
	private int renderWidth;
	/** The height of tiles being rendered */
	private int renderHeight;
	/** True if the tileset has no scaling */
	private boolean noscale;
	/** The source image used for this tileset */
	private Image sourceImage;
	
	/**
	 * @see org.newdawn.touchapi.util.TileSet#configureTileSet(Image, int, int)
	 */
	public TileSet configureTileSet(Image image, int tw, int th) {
		// Render size equals tile size, so tiles are drawn unscaled.
		return configureTileSetScaled(image, tw, th, tw, th);
	}
	
	/**
	 * @see org.newdawn.touchapi.util.TileSet#configureTileSetScaled(Image, int, int, int, int)
	 */
	public TileSet configureTileSetScaled(Image image, int tw, int th, int renderWidth, int renderHeight) {
		sourceImage = image;
		
		this.renderWidth = renderWidth;
		this.renderHeight = renderHeight;
		if ((tw == renderWidth) && (th == renderHeight)) {
			noscale = true;
		}
		// Integer division drops partial tiles. A 100 px image with 32 px tiles gives 3 columns
		// and ignores the last 4 px.
		scanline = image.getWidth()/tw;
		
		int size = scanline * (image.getHeight()/th);
		tiles = new Image[size];
		
		for (int x=0;x<scanline;x++) {
			for (int y=0;y<(image.getHeight()/th);y++) {
				// Tiles are indexed row by row. With 8 columns, column 2 of row 1 is index 10.
				int index = x + (scanline * y);
				tiles[index] = image.getSubImage(x*tw, y*th, tw, th);
			}
		}
		
		return this;
	}
	
	/**
	 * @see org.newdawn.touchapi.util.TileSet#configureTileSetDual(Image, Image, int, int)
	 */
	public TileSet configureTileSetDual(Image image1, Image image2, int tw, int th) {
		return configureTileSetDualScaled(image1,image2,tw,th,tw,th);
	}
	
	/**
	 * @see org.newdawn.touchapi.util.TileSet#configureTileSetDualScaled(Image, Image, int, int, int, int)
	 */
	public TileSet configureTileSetDualScaled(Image image1, Image image2, int tw, int th, int renderWidth, int renderHeight) {
		sourceImage = image1;
		this.renderWidth = renderWidth;
		this.renderHeight = renderHeight;
		scanline = image1.getWidth()/tw;
		
		int height = image1.getHeight()/th;
		// Tiles from image2 start at index page. Both images are sliced using image1's grid, so
		// image2 must be at least as large.
		int page = scanline * height;
		tiles = new Image[scanline*height*2];
		
		if ((tw == renderWidth) && (th == renderHeight)) {
			noscale = true;
		}
		
		for (int x=0;x<scanline;x++) {
			for (int y=0;y<height;y++) {
				tiles[x + (scanline*y)] = image1.getSubImage(x*tw, y*th, tw, th);
			}
		}
		for (int x=0;x<scanline;x++) {
			for (int y=0;y<height;y++) {
				tiles[x + (scanline*y) + page] = image2.getSubImage(x*tw, y*th, tw, th);
			}
		}
		
		return this;
	}
	
	/**
	 * @see org.newdawn.touchapi.util.TileSet#getImage(int)
	 */
	public Image getImage(int index) {
		return tiles[index];
	}
	
	/**
	 * @see org.newdawn.touchapi.util.TileSet#draw(GameContext, int, int, int)
	 */
	public void draw(GameContext g, int x, int y, int index) {
		// index must be below the tile count, or the array access throws.
		if (noscale) {
			g.drawImage(tiles[index], x, y);
		} else {
			g.drawScaledImage(tiles[index], x, y, renderWidth, renderHeight);
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.util.TileSet#drawScaled(GameContext, int, int, int, int, int)
	 */
	public void drawScaled(GameContext g, int x, int y, int width, int height, int index) {
		// This always scales, whatever noscale says.
		g.drawScaledImage(tiles[index], x, y, width, height);
	}
	
	/**
	 * @see org.newdawn.touchapi.util.TileSet#getRenderWidth()
	 */
	public int getRenderWidth() {
		return renderWidth;
	}
	
	/**
	 * @see org.newdawn.touchapi.util.TileSet#getRenderHeight()
	 */
	public int getRenderHeight() {
		return renderHeight;
	}
	
	/**
	 * @see org.newdawn.touchapi.util.TileSet#getSourceImage()
	 */
	public Image getSourceImage() {
		return sourceImage;
	}
}
