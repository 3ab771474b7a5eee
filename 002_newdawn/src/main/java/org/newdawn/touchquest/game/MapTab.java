package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.towns.OverlandMap;

/**
 * A tab rendering the current map
 */
public class MapTab implements Tab {
	/** The colour of the map background */
	private static final int MAP_BACKGROUND = 0xB59776;
	/** The colour of the map walls */
	private static final int MAP_WALL = 0x6A4217;
	/** The colour of other areas */
	private static final int MAP_OTHER = 0x404040;
	/** The colour of doors */
	private static final int MAP_DOOR = 0xF0F0F0;
	/** The colour of objects */
	private static final int MAP_OBJECT = 0x80;
	/** The colour of the map foreground */
	private static final int MAP_FOREGROUND = 0xA27F5A;
	/** The colour of the map marker */
	private static final int MAP_MARKER = 0xFFFF00;
	/** The colour of the tiles leading up or down */
	private static final int MAP_DOWN = 0x111111;
	/** The size of a tile on the map */
	private static final int TILE_SIZE = 8;
	
	/** The frame counter, wrapping at 16 */
	private int on;
	/** The amount the map has been dragged on the x axis */
	private int dragX = 0;
	/** The amount the map has been dragged on the y axis */
	private int dragY = 0;
	/** The message to be displayed */
	private String message;
	/** True if we're dealing with the world map, false if it's a local map */
	private boolean worldMap = false;
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return true;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#back()
	 */
	public boolean back() {
		return false;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#show(org.newdawn.touchquest.data.Model)
	 */
	public void show(Model model) {
		
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#getIcon()
	 */
	public int getIcon() {
		return 0;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#setup(org.newdawn.touchquest.data.Model, GameContext)
	 */
	public void setup(Model model, GameContext container) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#logic(org.newdawn.touchquest.data.Model)
	 */
	public void logic(Model model) {
		on++;
		// The frame counter always stays between 0 and 15.
		on %= 16;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#draw(org.newdawn.touchquest.data.Model, GameContext)
	 */
	public void draw(Model model, GameContext g) {
		if (worldMap) {
			renderMap(model, g);
			
			String txt = model.getOverlandMap().getName();
			
			g.fillRect(40,300,360,20,0xAA000000);
			// This centres the text on the 360-pixel strip that starts at x 40, whose midpoint is
			// x 220.
			int x = (440 - Images.FONT.getWidth(txt)) / 2;
			int y = 315;
			g.drawString(txt, x, y, Images.FONT, MAP_MARKER);
			
			if (message != null) {
				g.fillRect(40,0,360,20,0xAA000000);
				x = (440 - Images.FONT.getWidth(message)) / 2;
				y = 16;
				g.drawString(message, x, y, Images.FONT, 0xFFFFFF);
			}
		} else {
			Map map = model.getMap();
			
			g.fillRect(8,8,g.getScreenWidth()-76,g.getScreenHeight()-12, MAP_BACKGROUND);
			g.fillRect(12,12,g.getScreenWidth()-86,4, MAP_MARKER);
			g.fillRect(12,(g.getScreenHeight()-12),g.getScreenWidth()-86,4, MAP_MARKER);
			
			// Every 4 pixels of drag moves the view by one tile. Integer division drops partial
			// tiles.
			int px = model.getPlayer().getX()+(dragX / 4);
			int py = model.getPlayer().getY()+(dragY / 4);
			// A width of 60 pixels is kept free on the right. The player's tile, shifted by any
			// drag, is centred in the remaining area.
			int xoffset = ((g.getScreenWidth() - 60) / 2) - (px * TILE_SIZE);
			int yoffset = (g.getScreenHeight() / 2) - (py * TILE_SIZE);
			
			// Four tiles of margin are left. On a 480x320 screen the view is 420/8 - 4 = 48 tiles
			// wide and 40 - 4 = 36 tiles tall.
			int viewWidth = ((g.getScreenWidth() - 60) / TILE_SIZE) - 4;
			int viewHeight = (g.getScreenHeight() / TILE_SIZE)-4;
			int xs = px - (viewWidth / 2);
			int ys = py - (viewHeight / 2);
			
			for (int x=xs;x<xs+viewWidth;x++) {
				for (int y=ys;y<ys+viewHeight;y++) {
					// Undiscovered tiles are never drawn. The fills below go in order, so each
					// later colour paints over the ones before it.
					if (map.discovered(x, y)) {
						if (map.clear(null, x, y)) {
							g.fillRect(xoffset+(x*TILE_SIZE), yoffset+(y*TILE_SIZE), TILE_SIZE, TILE_SIZE, MAP_FOREGROUND);
						}
						if ((map.getTile(x, y) == Map.WALL) || (map.getTile(x, y) == Map.CRACKED_WALL)) {
							g.fillRect(xoffset+(x*TILE_SIZE), yoffset+(y*TILE_SIZE), TILE_SIZE, TILE_SIZE, MAP_WALL);
						}
						if (map.getTile(x, y) == Map.CLOSED_LOCKED_DOOR) {
							g.fillRect(xoffset+(x*TILE_SIZE), yoffset+(y*TILE_SIZE), TILE_SIZE, TILE_SIZE, MAP_DOOR);
						}
						if ((map.getTile(x, y) == Map.STAIRS_DOWN) || (map.getTile(x, y) == Map.STAIRS_UP)) {
							g.fillRect(xoffset+(x*TILE_SIZE), yoffset+(y*TILE_SIZE), TILE_SIZE, TILE_SIZE, MAP_DOWN);
						}

						if (map.getActorAt(x,y) == model.getPlayer()) {
							g.fillRect(xoffset+(x*TILE_SIZE), yoffset+(y*TILE_SIZE), TILE_SIZE, TILE_SIZE, 0xFFFF00);
						}
						Actor actor = map.getActorAt(x,y);
						if ((actor != null) && (actor.isObject())) {
							if ((actor.isAttackable())) {
								g.fillRect(xoffset+(x*TILE_SIZE), yoffset+(y*TILE_SIZE), TILE_SIZE, TILE_SIZE, MAP_OBJECT);
							}
						}
					}
				}
			}
			
			// The tier is shifted by one and made positive. Tier 1 gives 0, which hides the label,
			// while tier 0 gives 1 and tier 3 gives 2.
			int tier = model.getTier()-1;
			if (tier < 0) {
				tier = -tier;
			}
			
			if (tier != 0) {								
				g.drawString(model.getOverlandMap().getName(), 18.0f, g.getScreenHeight()-35, Images.FONT, 0x000000);
				g.drawString("Level "+tier, 18.0f, g.getScreenHeight()-20, Images.FONT, 0x000000);
			}
		}
		
		Images.ICONS.draw(g, 0,0, 24);
	}

	/**
	 * Render the world map
	 * 
	 * @param model The model holding the map to be displayed
	 * @param g The graphics for the game
	 */
	private void renderMap(Model model, GameContext g) {
		g.drawImage(Images.WORLD_MAP, 40, 24, 360, 280);
		ArrayList<OverlandMap> maps = model.getOverlands();
		
		for (int i=0;i<maps.size();i++) {
			OverlandMap map = maps.get(i);
			int mx = map.getMX();
			int my = map.getMY();
			
			if (map.getTownMapID().equals(map.getID())) {
				// Each overland map unit is 4 pixels on the 360x280 image drawn at (40, 24). Town
				// maps are the ones whose town ID matches their own ID.
				Images.MAPS.draw(g, 40+(mx*4)-4, 24+(my*4)-8, 35);
			} else if (map.hasDungeons()) {
				Images.MAPS.draw(g, 40+(mx*4)-8, 24+(my*4)-4, 37);
			}
			
			if (model.getOverlandMap() == maps.get(i)) {
				Images.MAPS.draw(g, 40+(mx*4)-4, 24+(my*4), 36);
			}
		}
	}
	
	/**
	 * Check for any labels at the specified map location
	 * 
	 * @param model The model holding the geography of the map
	 * @param x The x coordinate on the map
	 * @param y The y coordinate on the map
	 */
	private void checkMapLocation(Model model, int x, int y) {
		// This reverses renderMap's mapping, turning a screen tap back into overland map units.
		x -= 40;
		y -= 24;
		
		x /= 4;
		y /= 4;
		
		// The message is cleared first, so tapping away from every town removes the label. If
		// several towns are in range, the last one in the list wins.
		message = null;
		ArrayList<OverlandMap> maps = model.getOverlands();
		for (int i=0;i<maps.size();i++) {
			OverlandMap map = maps.get(i);
			if (map.getTownMapID().equals(map.getID())) {
				int dx = map.getMX() - x;
				int dy = map.getMY() - y;
				
				if ((Math.abs(dx) < 4) && (Math.abs(dy) < 4)) {
					displayMessage(map.getName());
				}
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseUp(GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseUp(GameContext container, Model model, int x, int y) {
		// The top-left 50x50 corner is where the icon is drawn, and tapping it toggles between the
		// world map and the local map without clearing any drag.
		if ((x < 50) && (y < 50))
		{
			worldMap = !worldMap;
			return;
		}
		
		if (worldMap) {
			checkMapLocation(model, x, y);
		}
	}
	
	/**
	 * Recenter the map
	 */	
	public void center() {
		dragX = 0;
		dragY = 0;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#displayMessage(java.lang.String)
	 */
	public void displayMessage(String message) {
		this.message = message;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#setGame(org.newdawn.touchquest.game.TouchQuest)
	 */
	public void setGame(TouchQuest game) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDragged(GameContext, int, int, int, int)
	 */
	public void mouseDragged(GameContext container, int oldx, int oldy, int newx, int newy) {
		if (worldMap) {
			return;
		}
		
		// The drag is subtracted so the map moves with the finger.
		dragX -= (newx - oldx);
		dragY -= (newy - oldy);
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDown(GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseDown(GameContext container, Model model, int x, int y) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#controlPressed(Model, int)
	 */
	public boolean controlPressed(Model model, int control) {
		if (control == Game.CURSOR_DOWN) {
			// Each press adds 10 drag pixels, which works out to 2 or 3 tiles because of the
			// divide by 4 in draw. The method always returns false.
			dragY += 10;
		}
		if (control == Game.CURSOR_UP) {
			dragY -= 10;
		}
		if (control == Game.CURSOR_RIGHT) {
			dragX += 10;
		}
		if (control == Game.CURSOR_LEFT) {
			dragX -= 10;
		}
		
		return false;
	}
}
