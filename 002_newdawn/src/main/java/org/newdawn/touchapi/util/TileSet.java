package org.newdawn.touchapi.util;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;

/**
 * A set of tiles loaded from a given sprite sheet
 *
 */
public class TileSet {
    /** The width of the scan line */
    private int scanline;
    /** The tiles to be drawn */
    private Image[][] tiles;
    /** The width of rendered images */
    private int renderWidth;
    /** The height of rendered images */
    private int renderHeight;
    /** True if no scaling is required */
    private boolean noscale;
    
    /**
     * Create a new set of tiles
     * 
     * @param image The iamge to cut up
     * @param tw The width of a tile
     * @param th The height of a tile
     */
    public TileSet(Image image, int tw, int th) {
        // Tiles are drawn at their cut size, so noscale is set and draw uses the unscaled call.
        this(image, tw, th, tw, th);
    }

    /**
     * Create a new tile set
     * 
     * @param image The image to cut the tiles from
     * @param tw The width of a tile
     * @param th The height of a tile
     * @param renderWidth The width to render the tiles at
     * @param renderHeight The height to render the tiles at
     */
    public TileSet(Image image, int tw, int th, int renderWidth, int renderHeight) {
        this.renderWidth = renderWidth;
        this.renderHeight = renderHeight;

        // Scaling is skipped only when both render dimensions match the tile size exactly.
        if ((tw==renderWidth) && (th==renderHeight)) {
            noscale = true;
        }
        
        // Integer division drops any leftover pixels at the right edge. A 100 pixel wide sheet
        // with 32 pixel tiles gives 3 columns.
        scanline = image.getWidth() / tw;
        
        // The array is indexed [column][row], so a tile index maps to row * scanline + column.
        tiles = new Image[scanline][image.getHeight() / th];
        for (int x=0;x<scanline;x++) {
            for (int y=0;y<image.getHeight() / th;y++) {
                tiles[x][y] = image.getSubImage(x*tw,y*th,tw,th);
            }
        }
    }

    /**
     * Create a new set of tiles
     * 
     * @param image1 The iamge to cut up
     * @param image2 The image to cut up and append to the end
     * @param tw The width of a tile
     * @param th The height of a tile
     */
    public TileSet(Image image1, Image image2, int tw, int th) {
        this(image1, image2, tw, th, tw, th);
    }

    /**
     * Create a new tile set
     * 
     * @param image1 The image to cut the tiles from
     * @param image2 The image to cut up and append to the end
     * @param tw The width of a tile
     * @param th The height of a tile
     * @param renderWidth The width to render the tiles at
     * @param renderHeight The height to render the tiles at
     */
    public TileSet(Image image1, Image image2, int tw, int th, int renderWidth, int renderHeight) {
        // This constructor leaves noscale false, so the four argument draw always passes the
        // render size, even when it equals the tile size.
        this.renderWidth = renderWidth;
        this.renderHeight = renderHeight;
        
        // Only image1 sets the grid, so image2 is assumed to be at least as large. Its tiles are
        // read with the same column and row counts.
        scanline = image1.getWidth() / tw;
        int height = image1.getHeight() / th;
        
        tiles = new Image[scanline][height*2];

        for (int x=0;x<scanline;x++) {
            for (int y=0;y<(height);y++) {
                tiles[x][y] = image1.getSubImage(x*tw,y*th,tw,th);
            }
        }
        // The tiles of image2 are placed below those of image1. With scanline 8 and height 2, the
        // top left tile of image2 has index 16.
        for (int x=0;x<scanline;x++) {
            for (int y=0;y<height;y++) {
                tiles[x][y+height] = image2.getSubImage(x*tw,y*th,tw,th);
            }
        }
    }
    
    /**
     * Get one of the images from the tile set
     * 
     * @param index The index of the image
     * @return The image at the requested index
     */
    public Image getImage(int index) {
        // Index 10 with scanline 8 gives column 2 and row 1. An index past the last row, or a
        // negative index, throws ArrayIndexOutOfBoundsException.
        int tx = index % scanline;
        int ty = index / scanline;
        
        return tiles[tx][ty];
    }
    
    /**
     * Draws a tile
     * 
     * @param g The graphics context in which to draw
     * @param x The x location to draw the image at
     * @param y The y location to draw the image at
     * @param index The index of the particular tile to render
     */
    public void draw(GameContext g, int x, int y, int index) {
        int tx = index % scanline;
        int ty = index / scanline;
        
        if (noscale) {
            g.drawImage(tiles[tx][ty], x, y);
        } else {
            g.drawImage(tiles[tx][ty], x, y, renderWidth, renderHeight);
        }
    }

    /**
     * Draws a tile
     * 
     * @param g The graphics context in which to draw
     * @param x The x location to draw the image at
     * @param y The y location to draw the image at
     * @param width The width to draw the tile at
     * @param height The height to draw the tile at
     * @param index The index of the particular tile to render
     */
    public void draw(GameContext g, int x, int y, int width, int height, int index) {
        int tx = index % scanline;
        int ty = index / scanline;
        
        g.drawImage(tiles[tx][ty], x, y, width, height);
    }
}
