/*
 * Draws the scrolling dungeon view centred on the player and turns taps, drags, long presses and
 * keys into player actions. Each tick, logic eases a map that was pulled away back toward its rest
 * position, counts down message timers and removes finished effects. draw then paints discovered
 * tiles, objects, other actors, health bars and damage or aura overlays, effects and the HUD.
 * Drawing and pointer handling share the dragx/dragy pan offset, so mouseUp and considerLongPress
 * undo the same -16-plus-pan offset that draw applies. Most input and message paths use game, so
 * setGame has to be called first.
 */
package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.util.TileMapping;

/**
 * The dungeon screen renderer
 *
 */
public class DungeonTab implements Tab {
	/** The number of message history to store */
	public static final int HISTORY = 4;
	/** The timer for messages */
	public static final int TIMER = 120;
	/** The interval in ms between updating */
	private static final int UPDATE_INTERVAL = 33;
	
	/** The game instance in focus */
	private TouchQuest game;
	/** Messages that have been recieved */
	private String messages[] = new String[HISTORY];
	/** Timers for the messages */
	private int messagesTimer[] = new int[HISTORY];
	/** Colours of messages */
	private int messageCol[] = new int[HISTORY];
	/** The effects to be rendered */
	private ArrayList<Effect> effects = new ArrayList<Effect>();
	/** The time when the next update shoudl occur */
	private long nextUpdate;
	
	/** True if the map is being pulled away from its normal scroll point */
	private boolean drag;
	/** The map offsets */
	private float dragx, dragy;
	/** Offset when releasing the map - return to normal */
	private float backx, backy;
	
	/** The X position the mouse was lsat over (for the drag code) */
	private int mouseOverX;
	/** The Y position the mouse was lsat over (for the drag code) */
	private int mouseOverY;
	/** The player to work on */
	private Actor player;
	/** Skip the delay since it means last mesage nearly gone */
	private boolean noDelay = false;
	/** If we should fade the last message */
	private boolean fadeLast = false;
	
	/** True if we're targetting people, enemies etc */
	private boolean targeting;
	/** The target in range index */
	private int targetIndex;
	/** The current target */
	private Actor targetedActor;
	/** True if the player should not be drawn */
	private boolean hidden;
	/** True if we should support paging etc to save screen space (i.e. no user option) */
	private boolean paging;
	
	/** True if we're showing splash damage at the moment */
	private boolean showingSplashDamage;
	
	/**
	 * Create a new dungeon renderer
	 */
	public DungeonTab() {
		// TileMapping.mapping is read for every tile in draw, so the table is initialised before
		// any frame can be drawn.
		TileMapping.init();
		nextUpdate = System.currentTimeMillis()+UPDATE_INTERVAL;
	}
	
	/**
	 * Check if we're still targetting people, enemies etc
	 * 
	 * @return True if we're still targetting
	 */
	public boolean isTargetting() {
		return targeting;
	}

	/**
	 * Add an effect to be rendered
	 * 
	 * @param effect The effect to add
	 */
	public void addEffect(Effect effect) {
		effects.add(effect);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#setup(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void setup(Model model, GameContext context) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#logic(org.newdawn.touchquest.data.Model)
	 */
	public void logic(Model model) {
		// Runs only after the finger has let go while the map is still offset; backx/backy are
		// non-zero only once releasePan has set a return direction.
		if ((!drag) && ((dragx != 0) || (dragy != 0))) {
			if ((backx != 0) || (backy != 0)) {
				game.forceUpdate();
				
				// Within 32 px on both axes the pan snaps to rest; otherwise it moves back by
				// twice the return vector per tick. Example: dragx=100, dragy=0 gives backx=16, so
				// dragx goes 100, 68, 36, 4, then snaps to 0.
				if ((Math.abs(dragx) < 32) && (Math.abs(dragy) < 32)) {
					dragx = 0;
					dragy = 0;
					backx = 0;
					backy = 0;
				} else {
					dragx -= backx * 2;
					dragy -= backy * 2;
				}
			}
		}
		
		// Index 0 holds the newest message and only counts down when it was posted with fade set;
		// older entries lose one tick each call, and a timer at zero or below hides the message.
		for (int i=fadeLast ? 0 : 1;i<HISTORY; i++) {
			if (messagesTimer[i] > 0) {
				messagesTimer[i]--;
			}
		}
		
		model.update();
		// An effect is removed when its update returns true; i is stepped back so the element that
		// shifts into slot i is not skipped.
		for (int i=0;i<effects.size();i++) {
			if (effects.get(i).update()) {
				effects.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Check if we have effects to be rendered
	 * 
	 * @return True if we have effects to be rendered
	 */
	public boolean hasEffects() {
		// Also true while any damage or status overlay was drawn in the last frame, because draw
		// sets showingSplashDamage.
		return (effects.size() != 0) || (showingSplashDamage);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#draw(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void draw(Model model, GameContext context) {
		// Screens under 400 px high use the three-slot pager for the function keys in
		// controlPressed.
		paging = context.getScreenHeight() < 400;
		
		// Any item selection still pending when the map is drawn is dropped and the player is
		// told.
		if (model.getItemSelectionListener() != null) {
			model.setItemSelectionListener(null);
			model.showMessage("Item selection cancelled", 0x999999, false);
		}
		
		Actor player = model.getPlayer();
		Map map = model.getMap();
		
		int tileStartX = 0;
		int tileStartY = 0;
		int moreX = 0;
		int moreY = 0;
		
		int tilesX = context.getScreenWidth() / 32;
		int tilesY = context.getScreenHeight() / 32;
		// When panned, the tile range shifts so tiles pulled in from the edge are drawn. Example
		// dragx=100: tileStartX=(int)(-4.125)=-4 and moreX=-(int)(2.125)=-2; dragx=-100 gives
		// tileStartX=2 and moreX=4.
		if (dragx != 0) {
			tileStartX += (int) (-1f - (dragx / 32));
			moreX -= (int) (-1f + (dragx / 32));
		}
		if (dragy != 0) {
			tileStartY += (int) (-1f - (dragy / 32));
			moreY -= (int) (-1f + (dragy / 32));
		}
		
		// The map sits half a tile up and left of the screen, and xp/yp are the world tile drawn
		// at screen tile 0,0, which places the player near the centre.
		int ofsX = -16 + (int) dragx;
		int ofsY = -16 + (int) dragy;
		int xp = player.getX() - (tilesX / 2);
		int yp = player.getY() - (tilesY / 2);
		
		for (int x=tileStartX;x<=tilesX+moreX;x++) {
			// Rows run one further than columns and one further than the actor passes below use.
			for (int y=tileStartY;y<=tilesY+moreY+1;y++) {
				if (map.discovered(xp+x, yp+y)) {
					int tileID = map.getTile(xp+x, yp+y);
					if (tileID != 0) {
						// On overland maps tile id 13 is drawn with mapping entry 62.
						if ((tileID == 13) && (model.isOverland())) {
							tileID = 62;
						}
						
						// Ids of 50 and above first get mapping[1] plus the map's tileset drawn
						// underneath, then their own mapped tile unshifted; below 50, mapped
						// values under 30 are shifted by the tileset base.
						int tile = TileMapping.mapping[tileID];
						if (tileID >= 50) {
							Images.MAPS.draw(context, ofsX+(x*32), ofsY+(y*32), TileMapping.mapping[1]+map.getTileset());
						} else if (tile < 30) {
							tile = tile+map.getTileset();
						}
						Images.MAPS.draw(context, ofsX+(x*32), ofsY+(y*32), tile);
						
						// Outside overland maps tile id 13 also gets overlay 65, or 64 when the
						// map's tileset is 176.
						if ((tileID == 13) && (!model.isOverland())) {
							int crackedTile = 65;
							if (map.getTileset() == 176) {
								crackedTile = 64;
							}
							Images.MAPS.draw(context, ofsX+(x*32), ofsY+(y*32), crackedTile);
						}
					}
				}
			}
		}

		// Objects are painted in a first pass so that the non-object actors of the second pass
		// appear on top of them.
		for (int i=0;i<map.getActorCount();i++) {
			Actor actor = map.getActor(i);
			if (actor.isObject()) {
				int x = actor.getX();
				int y = actor.getY();
				
				x -= xp;
				y -= yp;
				if ((x >= tileStartX) && (x <= tilesX+moreX)) {
					if ((y >= tileStartY) && (y <= tilesY+moreY)) {
						if (map.discovered(xp+x, yp+y)) {
							// A 1x2 actor is drawn rotated a quarter turn about offset (16,32),
							// the centre of its 32x64 two-tile block.
							if ((actor.getWidth() == 1) && (actor.getHeight() == 2)) {
								context.drawRotatedImage(actor.getImage(), ofsX + (x*32)+16, ofsY + (y*32)+32, 
														 actor.getImageWidth(), actor.getImageHeight(), 
														 (float) (Math.PI / 2));
							} else {
								context.drawImage(actor.getImage(), ofsX + (x*32), ofsY + (y*32),
												  actor.getImageWidth(), actor.getImageHeight());
							}
						}
					}
				}				
			}
		}
		// Second pass: creatures and the player, with the player left out while hidden is set.
		for (int i=0;i<map.getActorCount();i++) {
			Actor actor = map.getActor(i);
			if (!actor.isObject()) {
				if ((hidden) && (actor != null) && (actor.isPlayer())) {
					continue;
				}
				
				int x = actor.getX();
				int y = actor.getY();
				
				x -= xp;
				y -= yp;
				if ((x >= tileStartX) && (x <= tilesX+moreX)) {
					if ((y >= tileStartY) && (y <= tilesY+moreY)) {
						if (map.discovered(xp+x, yp+y)) {
							if ((actor.getWidth() == 1) && (actor.getHeight() == 2)) {
								context.drawRotatedImage(actor.getImage(), ofsX + (x*32)+16, ofsY + (y*32)+32, 
														 actor.getImageWidth(), actor.getImageHeight(), 
														 (float) (Math.PI / 2));
							} else {
								context.drawImage(actor.getImage(), ofsX + (x*32), ofsY + (y*32),
												  actor.getImageWidth(), actor.getImageHeight());
							}
						}
					}
				}
			}
		}
		
		// Reset here and set again by each overlay drawn below, so hasEffects reflects only this
		// frame.
		showingSplashDamage = false;
		
		// getActorAt can return one multi-tile actor for several tiles, so bars, overlays and
		// auras are limited to its anchor tile by comparing against getX/getY.
		for (int x=tileStartX;x<=tilesX+moreX;x++) {
			for (int y=tileStartY;y<=tilesY+moreY;y++) {
				if (map.discovered(xp+x, yp+y)) {
					Actor actor = map.getActorAt(xp+x,yp+y);
					if ((hidden) && (actor != null) && (actor.isPlayer())) {
						continue;
					}
					
					if (actor != null) {
						if (!actor.isObject()) {
							if (((actor.getWidth() > 1) && (actor.getHeight() > 1)) || (actor.isPet())) {
								if (((xp+x == actor.getX()) && (yp+y == actor.getY())) ) {
									int topx = (ofsX + (x*32));
									int topy = (ofsY + (y*32));
									
									if (actor.getStats().health() > 0) {
										// Bar width is the actor's width in pixels times its
										// health fraction; a 2-wide actor at 0.5 health gets a 32
										// px red bar 6 px above its top.
										int healthWidth = (int) (actor.getWidth() * 32 * actor.getStats().health());
										context.fillRect(topx, topy - 6, healthWidth, 4, 0xff0000);
									}
								}
							}
							
							if ((actor.isPet()) && (actor.isPetWaiting())) {
								// Waiting pets get an icon drawn half a tile left of their tile.
								Images.ITEMS.draw(context, ofsX + (x*32)-16, ofsY + (y*32), 75);
							}
							
							if ((actor.getX() == x + xp) && (actor.getY() == y + yp)) {
								// Because && binds tighter than ||, this is showDamage or an
								// effect strictly between 0 and 100; effects above 100 are auras
								// drawn by the next block.
								boolean showOverlay = (actor.showDamage()) || (actor.getSpecialEffect() > 0) && (actor.getSpecialEffect() < 100);
								showingSplashDamage |= showOverlay; 
								
								// Aura tile is 58 unless one of the three named auras picks 59 to
								// 61; the 64x64 image is centred on the actor, so a 1x1 actor gets
								// it at -16,-16 and a 2x2 actor at 0,0.
								if (actor.getSpecialEffect() > 100) {
									int tile = 58;
									if (actor.getSpecialEffect() == Actor.EFFECT_AURA_1) {
										tile = 59;
									}
									if (actor.getSpecialEffect() == Actor.EFFECT_AURA_2) {
										tile = 60;
									}
									if (actor.getSpecialEffect() == Actor.EFFECT_AURA_3) {
										tile = 61;
									}
									int width = actor.getWidth() - 1;
									int height = actor.getHeight() - 1;
									Images.ITEMS.draw(context, ofsX + (x*32)+(width*16)-16, ofsY + (y*32)+(height*16)-16, 64, 64, tile);
								}
								
								if (showOverlay) {
									
									// Later checks override earlier ones: a kill beats poison,
									// poison beats special, and a freeze effect beats all;
									// negative damage shows as a positive number.
									String damage = ""+actor.getLastDamage();
									
									int width = actor.getWidth() - 1;
									int height = actor.getHeight() - 1;
									int tile = 64;
									if (actor.getLastDamage() < 0) {
										tile = 65;
										damage = "" + (-actor.getLastDamage());
									}
									if (actor.getLastDamage() == 0) {
										tile = 66;
									}
									if (actor.getLastDamageSpecial()) {
										tile = 71;
									}
									if (actor.getLastDamagePoison()) {
										tile = 65;
									}
									if (actor.getLastDamageKill()) {
										tile = 72;
									}
									if (actor.getSpecialEffect() == Actor.EFFECT_FREEZE) {
										tile = 74;
									}
									
									// A low-health effect without a damage number draws nothing
									// here, and the continue also skips the target marker for this
									// tile.
									if ((actor.getSpecialEffect() == Actor.EFFECT_LOW_HEALTH) && (!actor.showDamage())) {
										continue;
									}
									Images.ITEMS.draw(context, ofsX + (x*32)+(width*16), ofsY + (y*32)+(height*16), tile);

									if (actor.getSpecialEffect() == Actor.EFFECT_LOW_HEALTH) {
										Images.ITEMS.draw(context, ofsX + (x*32)+(width*16)-16, ofsY + (y*32)+(height*16)-16, 64, 64, 58);
									}
									
									if (actor.showDamage()) {
										// Damage text is centred across one tile, 21 px down, then
										// shifted to the middle of a larger actor by the
										// width/height terms.
										int tx = ofsX + (x*32)+((32 - Images.FONT.getWidth(damage)) / 2);
										int ty = ofsY + (y*32)+21;
										context.drawString(damage, tx + (width*16), ty + (height*16), Images.FONT, 0xffffff);
									}
								}
							}
						}
					}
					// The marker appears on every tile for which getActorAt returns the targeted
					// actor.
					if (targeting) {
						if ((actor != null) && (targetedActor == actor)) {
							int topx = (ofsX + (x*32));
							int topy = (ofsY + (y*32));
							
							Images.CHARS.draw(context, topx, topy, 165);
						}
					}
				}
			}
		}
		
		// Effects get a world-to-screen pixel offset made of the view's top-left tile and the pan,
		// without the -16 used for tiles.
		int offsetx = -xp*32;
		int offsety = -yp*32;
		for (int i=0;i<effects.size();i++) {
			effects.get(i).draw(context, (int) (offsetx+dragx), (int) (offsety+dragy));
		}
		
		if (drag) {
			// While dragging, a 128x128 handle follows the pan around the centre tile; the extra
			// -16 on x matches the map's ofsX.
			float x = -80+(tilesX * 16)+dragx;
			float y = -64+(tilesY * 16)+dragy;
			Images.ITEMS.draw(context, (int) x, (int) y, 128, 128, 67);
		}
		
		renderGUI(model, context);
	}
	
	/**
	 * Activate one of the quickslots for use
	 * 
	 * @param model The model used to manipulate the world
	 * @param slot The index of the slot to activate
	 * @param page True if we're using the pager
	 */
	private void activateSlot(Model model, int slot, boolean page) {
		// Quick slots are ignored while a target selection listener is waiting.
		if (model.getTargetSelectionListener() != null) {
			return;
		}
		
		if (page) {
			// In paged mode slot 3 is the page button and slots 0 to 2 map to slot plus page times
			// 3, so page 2, slot 1 uses quick slot 7.
			if (slot == 3) {
				game.nextSlotPage();
				return;
			}
			if (slot > 2) {
				return;
			}
			if (slot < 0) {
				return;
			}
			if (player == null) {
				return;
			}
			if (player.getInvent() == null) {
				return;
			}
			
			Item item = player.getInvent().getQuickSlot(slot + (game.getQuickSlotPage() * 3));
			// The item type is removed from the inventory only when useItem reports success.
			if (model.useItem(item)) {
				player.getInvent().removeItemType(item.getType());
			}
		} else {
			if (slot < 0) {
				return;
			}
			if (slot > 8) {
				return;
			}
			if (player == null) {
				return;
			}
			if (player.getInvent() == null) {
				return;
			}
			
			Item item = player.getInvent().getQuickSlot(slot);
			if (model.useItem(item)) {
				player.getInvent().removeItemType(item.getType());
			}
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseUp(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseUp(GameContext context, Model model, int x, int y) {
		// Lifting the finger after a drag ends drag mode but keeps the pan offset; logic only
		// eases it back after releasePan.
		if (drag) {
			clearDragging();
			return;
		}
		// While panned, a tap in the top-left 120x50 box, where renderQuickSlots draws the return
		// icons, starts the return animation.
		if (((dragx != 0) || (dragy != 0)) && ((x < 120) && (y < 50))) {
			releasePan();
			return;
		}
		
		// The quick slot column is the left 50 px. On tall screens 9 slots of 50 px start at
		// y=150, so y=260 is slot 2; on short ones y=290 with height 320 gives (290-134)/50=3, the
		// page button.
		if (x < 50) {
			if (context.getScreenHeight() > 320) {
				if (y > 150) {
					int slot = (y-150) / 50;
					activateSlot(model, slot, false);
					return;
				}
			} else {
				if ((y > (context.getScreenHeight() - 186)) && (y < context.getScreenHeight())) {
					int ypos = context.getScreenHeight() - 186;
					int slot = (y - (ypos)) / 50;
					activateSlot(model, slot, true);
					return;
				}
			}
		}
		
		Actor player = model.getPlayer();
		
		if (processScreenClick(x, y)) {
			return;
		}
		if (player != null) {
			int tilesX = context.getScreenWidth() / 32;
			int tilesY = context.getScreenHeight() / 32;
			int ofsX = -16 + (int) dragx;
			int ofsY = -16 + (int) dragy;

			// Reverses draw's offset; division truncates toward zero, so taps just left of or
			// above the first column are moved back one tile below.
			x -= ofsX;
			y -= ofsY;
			
			int tx = (x / 32) + (player.getX() - (tilesX / 2));
			int ty = (y / 32) + (player.getY() - (tilesY / 2));
			
			if (x < 0) {
				tx--;
			}
			if (y < 0) {
				ty--;
			}
			
			int ox = tx;
			int oy = ty;
			Map map = model.getMap();
			
			// nothing directly under the click, look for an actor close by
			if (map.getActorAt(tx,ty) == null) {
				for (int px=-6;px<7;px+=3) {
					for (int py=-6;py<7;py+=3) {
						tx = ((x + px) / 32) + (player.getX() - (tilesX / 2));
						ty = ((y + py) / 32) + (player.getY() - (tilesY / 2));
						if (map.getActorAt(tx,ty) != null) {
							ox = tx;
							oy = ty;
							break;
						}
					}
				}
			}
			
			processTileClick(model, player, ox, oy, false);
		}
	}
	
	/**
	 * Process a click outside of the map
	 * 
	 * @param x The x screen position
	 * @param y The y screen position
	 * @return True if we handled the click
	 */
	private boolean processScreenClick(int x, int y) {
		return false;
	}
	
	/**
	 * Process a click in the map
	 * 
	 * @param model The model used to manipulate the world
	 * @param player The player to perform the tile click
	 * @param x The x tile position
	 * @param y The y tile position
	 * @param force True if the user is forcing the click action
	 */
	private void processTileClick(Model model, Actor player, int x, int y, boolean force) {
		// While targeting, any tile click fires at the current target, whichever tile was hit.
		if (targeting) {
			invokeTarget(player);
			return;
		}
		if (model.getMap().discovered(x,y)) {
			Actor actor = model.getMap().getActorAt(x,y);
			// Move lock applies only to unforced clicks with no target selection pending; cursor
			// keys pass force=true and skip it.
			boolean moveLock = (game.isMoveLock()) && (!force) && (model.getTargetSelectionListener() == null);
			
			// Clicking another actor makes it the target; under move lock this is only allowed
			// when the player can attack it.
			if ((actor != null) && (actor != player)) {
				if ((moveLock) && (!player.canAttack(actor))) {
					game.displayMessage("Move lock is enabled - not moving", 0xffffff, false);
					return;
				}
				
				player.setTarget(actor);
			} else {
				if (moveLock) {
					game.displayMessage("Move lock is enabled - not moving", 0xffffff, false);
				} else {
					player.setTarget(x,y);
				}
			}
		}
	}
	
	/**
	 * Renderer the quick slots ui at the left of the screen
	 * 
	 * @param model The model in use
	 * @param context The context to render to
	 */
	private void renderQuickSlots(Model model, GameContext context) {
		Inventory inventory = model.getPlayer().getInvent(); 
		
		// The 320 px cut-off here must match mouseUp, which maps taps onto the same nine-slot or
		// three-slot layout.
		if (context.getScreenHeight() > 320) {
			for (int i=0;i<9;i++) {
				InventoryTab.drawItemSlot(context, model, inventory.getQuickSlot(i), 1, 150+(i*50));
			}
		} else {
			int ypos = context.getScreenHeight() - 186;
			for (int i=0;i<3;i++) {
				InventoryTab.drawItemSlot(context, model, inventory.getQuickSlot((game.getQuickSlotPage()*3)+i), 1, ypos + (i*50));
			}
			Images.ICONS.draw(context, 1, ypos + 150, 16);
		}

		// While panned, the return icons are drawn in the top-left box that mouseUp watches.
		if ((dragx != 0) || (dragy != 0)) {
			Images.ICONS.draw(context, 70, 0,9);
			Images.ITEMS.draw(context, 32 + 30, -8, 64, 64, 67);
		}
	}
	
	/**
	 * Render the UI parts of the map screen 
	 * 
	 * @param model The model with the data to render
	 * @param context The context to render to
	 */
	private void renderGUI(Model model, GameContext context) {
		// When renderUI returns false, nothing below is drawn, including messages.
		if (game != null) {
			if (!game.renderUI()) {
				return;
			}
		}
		
		renderQuickSlots(model, context);
		
		Statistics stats = model.getStats();
		context.fillRect(4, 5, 16, 99, 0x000000);
		context.fillRect(25, 5, 16, 99, 0x000000);
		context.fillRect(0, 110, 66, 16, 0x000000);
		if (stats.getUpgradeType() != Statistics.UPGRADE_NONE) {
			context.fillRect(45, 5, 16, 99, 0x000000);
		}
		// Vertical bars fill upward from y=101 over at most 96 px; health 0.25 gives a 24 px bar
		// from y=77.
		context.fillRect(4, 101-(int) (stats.health() * 96), 16, (int) (stats.health() * 96), 0xaa0000);
		Images.STAT_BAR.draw(context, 0, 4, 0);

		// The XP bar grows up to 58 px wide as relativeXP approaches 1.
		if (stats.relativeXP() > 0) {
			context.fillRect(3, 110, (int) (stats.relativeXP() * 58), 16, 0xaa);
		}
		Images.LEVEL_BAR.draw(context, 0, 106, 0);
		
		// Second column, 20 px right: each of charge, zen and rage the player's type has is drawn
		// at the same spot.
		int offset = 20;
		
		if (model.getPlayer().getType().hasCharge()) {
			context.fillRect(5+offset, 101-(int) (stats.charge() * 96), 16, (int) (stats.charge() * 96), 0xaa00);
			Images.STAT_BAR.draw(context, 1+offset, 4, 1);
		}
		if (model.getPlayer().getType().hasZen()) {
			context.fillRect(5+offset, 101-(int) (stats.zen() * 96), 16, (int) (stats.zen() * 96), 0xaaaa00);
			Images.STAT_BAR.draw(context, 1+offset, 4, 3);
		}
		if (model.getPlayer().getType().hasRage()) {
			context.fillRect(5+offset, 101-(int) (stats.rage() * 96), 16, (int) (stats.rage() * 96), 0xaa00aa);
			Images.STAT_BAR.draw(context, 1+offset, 4, 4);
		}
		
		// Third column, at x=45, shows the upgraded resource; its black background is drawn above
		// only when an upgrade is set.
		offset += 20;
		if (model.getPlayer().getStats().getUpgradeType() == Statistics.UPGRADE_CHARGE) {
			context.fillRect(5+offset, 101-(int) (stats.charge() * 96), 16, (int) (stats.charge() * 96), 0xaa00);
			Images.STAT_BAR.draw(context, 1+offset, 4, 1);
		}
		if (model.getPlayer().getStats().getUpgradeType() == Statistics.UPGRADE_ZEN) {
			context.fillRect(5+offset, 101-(int) (stats.zen() * 96), 16, (int) (stats.zen() * 96), 0xaaaa00);
			Images.STAT_BAR.draw(context, 1+offset, 4, 3);
			offset += 25;
		}
		if (model.getPlayer().getStats().getUpgradeType() == Statistics.UPGRADE_RAGE) {
			context.fillRect(5+offset, 101-(int) (stats.rage() * 96), 16, (int) (stats.rage() * 96), 0xaa00aa);
			Images.STAT_BAR.draw(context, 1+offset, 4, 4);
		}
		
		Actor player = model.getPlayer();
		if (player.getAuraTime() > 0) {
			context.fillRect((context.getScreenWidth() / 2) - 25, context.getScreenHeight() - 10, 50, 8, 0x000000);
			
			// The aura bar shrinks with remaining time; 30 of 120 gives 12 of its 50 px.
			int len = (int) (50 * ((float) player.getAuraTime() / player.getAuraTimeMax()));
			context.fillRect((context.getScreenWidth() / 2) - 25, context.getScreenHeight() - 10, len, 8, 0xffff00); 
		
			// Black copy 2 px down-right, then white on top, gives the name a drop shadow.
			context.drawString(player.getAuraName(), 2+((context.getScreenWidth()-Images.FONT.getWidth(player.getAuraName())) / 2), (context.getScreenHeight() - 16)+2, Images.FONT, 0x000000);
			context.drawString(player.getAuraName(), (context.getScreenWidth()-Images.FONT.getWidth(player.getAuraName())) / 2, (context.getScreenHeight() - 16), Images.FONT, 0xffffff);
		}
		
		// All shadows are drawn before any text so no shadow covers a neighbouring message.
		for (int i=0;i<HISTORY;i++) {
			if ((messages[i] != null) && (messagesTimer[i] > 0)) {
				int x = (context.getScreenWidth()-Images.TINY_FONT.getWidth(messages[i])) / 2;
				int col = 0xff000000;
				
				context.drawString(messages[i], x + 2, 12 + (i * 12) + 2, Images.TINY_FONT, col);
			}
		}
		for (int i=0;i<HISTORY;i++) {
			if ((messages[i] != null) && (messagesTimer[i] > 0)) {
				int x = (context.getScreenWidth()-Images.TINY_FONT.getWidth(messages[i])) / 2;
				int col = messageCol[i];
				
				context.drawString(messages[i], x, 12 + (i * 12), Images.TINY_FONT, col);
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#getIcon()
	 */
	public int getIcon() {
		return 3;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#displayMessage(java.lang.String)
	 */
	public void displayMessage(String message) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#displayMessage(java.lang.String, int, boolean)
	 */
	public void displayMessage(String message, int col, boolean fade) {
		// The toast timer is set even when the message is empty and nothing is added to the
		// history.
		game.setToastTimer();

		if ((message != null) && (message.length() > 0)) {
			fadeLast = fade;
			// Shifts the history down one place; each moved timer loses 5 ticks, so 120 becomes
			// 115 at index 1 and 110 at index 2, and a message pushed down often expires sooner.
			for (int i=HISTORY-1;i>0;i--) {
				messages[i] = messages[i-1];
				messagesTimer[i] = messagesTimer[i-1]-5;
				messageCol[i] = messageCol[i-1];
			}

			messages[0] = message;
			messagesTimer[0] = TIMER;
			messageCol[0] = col;
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#setGame(org.newdawn.touchquest.game.TouchQuest)
	 */
	public void setGame(TouchQuest quest) {
		game = quest;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDragged(org.newdawn.touchapi.GameContext, int, int, int, int)
	 */
	public void mouseDragged(GameContext context, int x1, int y1, int x2, int y2) {
		// While dragging, movement adds to the pan, capped at 500 px each way.
		if (drag) {
			dragx += x2 - x1;
			dragy += y2 - y1;
			
			if (dragx > 500) {
				dragx = 500;
			}
			if (dragy > 500) {
				dragy = 500;
			}
			if (dragx < -500) {
				dragx = -500;
			}
			if (dragy < -500) {
				dragy = -500;
			}
			return;
		}
		
		if (player != null) {
			int tilesX = context.getScreenWidth() / 32;
			int tilesY = context.getScreenHeight() / 32;
			
			// The +16 matches draw's -16 offset when picking the tile under the pointer; the pan
			// is not taken into account.
			mouseOverX = ((x2+16) / 32) + (player.getX() - (tilesX / 2));
			mouseOverY = ((y2+16) / 32) + (player.getY() - (tilesY / 2));
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDown(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseDown(GameContext context, Model model, int x, int y) {
		int tilesX = context.getScreenWidth() / 32;
		int tilesY = context.getScreenHeight() / 32;
		
		if (!drag) {
			// A press within 16 px of the centre tile, shifted by the current pan, starts drag
			// mode. Example: 320x480 screen, point (144,240); a press at (150,235) gives dx=6,
			// dy=5.
			int dx = Math.abs((tilesX*16) - 16 - (int) (x - dragx));
			int dy = Math.abs((tilesY*16) - (int) (y - dragy));
			
			if ((dx < 16) && (dy < 16)) {
				drag = true;
			}
		}
		
		// Caches the player for mouseDragged, considerLongPress and activateSlot.
		player = model.getPlayer();
		if (player != null) {
			mouseOverX = ((x+16) / 32) + (player.getX() - (tilesX / 2));
			mouseOverY = ((y+16) / 32) + (player.getY() - (tilesY / 2));
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#controlPressed(org.newdawn.touchquest.data.Model, int)
	 */
	public boolean controlPressed(Model model, int control) {
		player = model.getPlayer();
		int px = player.getX();
		int py = player.getY();
		
		switch (control) {
		// movement
		case Game.CURSOR_LEFT: processTileClick(model, player, px-1, py, true); break;
		case Game.CURSOR_RIGHT: processTileClick(model, player, px+1, py, true); break;
		case Game.CURSOR_UP: processTileClick(model, player, px, py-1, true); break;
		case Game.CURSOR_DOWN: processTileClick(model, player, px, py+1, true); break;
		// quick slots 1 to 4
		case Game.F1: activateSlot(model, 0, paging); break;
		case Game.F2: activateSlot(model, 1, paging); break;
		case Game.F3: activateSlot(model, 2, paging); break;
		case Game.F4: activateSlot(model, 3, paging); break;
		case Game.SELECT:
			if (!targeting) {
				model.skipTurn();
			} else {
				invokeTarget(player);
			}
			break;
		// Space first brings a panned map back and only acts as skip or fire when the map is at
		// rest.
		case Game.SPACE: 
			if ((dragx != 0) || (dragy != 0)) {
				releasePan();
			} else {
				if (!targeting) {
					model.skipTurn();
				} else {
					invokeTarget(player);
				}
			}
			break;
		case Game.TARGET: 
			if (targeting) {
				nextTarget();
			} else {
				startTargting();
			}
			break;
		// quick slots 5 to 9
		case Game.F5: activateSlot(model, 4, paging); break;
		case Game.F6: activateSlot(model, 5, paging); break;
		case Game.F7: activateSlot(model, 6, paging); break;
		case Game.F8: activateSlot(model, 7, paging); break;
		case Game.F9: activateSlot(model, 8, paging); break;
		case Game.PET:
			Actor pet = player.getPet();
			if (pet != null) {
				pet.togglePetWait();
			}
			break;
		}
		
		// Every control counts as handled, including ones no case matches.
		return true;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#show(org.newdawn.touchquest.data.Model)
	 */
	public void show(Model model) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return true;
	}

	/**
	 * Clear the message log
	 */
	public void clearLog() {
		for (int i=0;i<messages.length;i++) {
			messages[i] = "";
		}
	}
	
	/**
	 * Clear the dragging state
	 */
	public void clearDragging() {
		drag = false;
	}
	
	/**
	 * Release the map being pulled away
	 */
	public void releasePan() {
		// Sets a 16 px return vector along the pan; logic subtracts it twice per tick. Pans of 16
		// px or less snap back at once.
		float len = (float) Math.sqrt((dragx * dragx) + (dragy * dragy));
		
		if (len > 16) {
			backx = (dragx * 16) / len;
			backy = (dragy * 16) / len;
		} else {
			backx = 0;
			backy = 0;
			dragx = 0;
			dragy = 0;
		}
	}
	
	/**
	 * Start targetting a actor in range
	 */
	private void startTargting() {
		// Targeting mode turns on only when validateTarget finds someone in range.
		validateTarget();
		if (targetedActor == null) {
			targeting = false;
			game.displayMessage("No targets available!", 0xffffff, false);
		} else {
			targeting = true;
			game.displayMessage("Press again for next target", 0xffffff, false);
		}
	}
	
	/**
	 * End targetting mode
	 */
	private void endTargeting() {
		targeting = false;
		game.displayMessage("Ended Targetting Mode", 0xffffff, false);
	}
	
	/**
	 * Invoke the target last selected
	 * 
	 * @param player The player who is targeting
	 */
	private void invokeTarget(Actor player) {
		Actor actor = targetedActor;
		// When move lock blocks an attack the method returns early, so targeting mode stays on;
		// otherwise it always ends here.
		boolean moveLock = (game.isMoveLock()) && (game.getModel().getTargetSelectionListener() == null);
		
		if ((actor != null) && (actor != player)) {
			if ((moveLock) && (!player.canAttack(actor))) {
				game.displayMessage("Move lock is enabled - not moving", 0xffffff, false);
				return;
			}
			if (player != null) {
				player.setTarget(actor);
			}
		}
		targeting = false;
	}
	
	/**
	 * Get the next target
	 */
	private void nextTarget() {
		// Moving past the end of the list wraps back to the first target in validateTarget.
		targetIndex++;
		validateTarget();
		game.displayMessage("Back/ESC to end targeting", 0xffffff, false);
	}
	
	/**
	 * Get the actor in range
	 */
	private void validateTarget() {
		// Keeps the index inside the list, wrapping a negative index to the last entry and one
		// past the end to 0; an empty list clears the target.
		ArrayList<Actor> targets = game.getModel().getMap().getActorsInRange(game.getViewRangeWidth(), game.getViewRangeHeight());
		if (targetIndex < 0) {
			targetIndex = targets.size() - 1;
		}
		if (targetIndex >= targets.size()) {
			targetIndex = 0;
		}
		if (targets.size() == 0) {
			targetedActor = null;
			return;
		}
		
		targetedActor = targets.get(targetIndex);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#back()
	 */
	public boolean back() {
		// While targeting, Back ends targeting and reports it handled, so the caller does not act
		// on it further.
		if (targeting) {
			endTargeting();
			return true;
		}
		return false;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#considerLongPress(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void considerLongPress(GameContext context, Model model, int x, int y) {
		// A long press is ignored during a drag and until mouseDown or controlPressed has cached
		// the player.
		if (drag) {
			return;
		}
		if (player == null) {
			return;
		}
		if (model == null) {
			return;
		}
		if (model.getMap() == null) {
			return;
		}
		
		int tilesX = context.getScreenWidth() / 32;
		int tilesY = context.getScreenHeight() / 32;
		int ofsX = -16 + (int) dragx;
		int ofsY = -16 + (int) dragy;

		// Same pixel-to-tile conversion as mouseUp, without the search for nearby actors.
		x -= ofsX;
		y -= ofsY;
		
		int tx = (x / 32) + (player.getX() - (tilesX / 2));
		int ty = (y / 32) + (player.getY() - (tilesY / 2));
		
		if (x < 0) {
			tx--;
		}
		if (y < 0) {
			ty--;
		}

		if (game.isMonsterInfoEnabled()) {
			if (model.getMap().discovered(tx,ty)) {
				Actor actor = model.getMap().getActorAt(tx,ty);
				if ((actor != null) && (!actor.isObject())) {
					// Long-pressing a pet toggles its waiting; any other non-object actor opens
					// its info tab.
					if (actor.isPet()) {
						actor.togglePetWait();
					} else {
						game.setTab(new ActorInfoTab(game, actor));
					}
				}
			}
		}
	}

	/**
	 * Toggle whether the player is hidden
	 */
	public void toggleHidden() {
		// draw checks hidden in the creature pass and in the overlay pass, so the player's sprite,
		// bar and overlays all disappear.
		hidden = !hidden;
	}
}
