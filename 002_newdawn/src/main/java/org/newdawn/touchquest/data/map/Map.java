package org.newdawn.touchquest.data.map;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchapi.xml.VerboseRuntimeException;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.script.Scripts;

/**
 * A map holding the locations of actors and tiles. Also provides
 * some facilitation for line of sight and path finding etc
 */
public class Map {
	/**
	 * This is the 1-in-N chance, applied only to chest (not barrel) rolls, of upgrading to a gold
	 * chest.
	 */
	private static final int GOLD_CHEST_RATE = 3000;
	
	/** A location with nothing */
	public static final int EMPTY = 0;
	/** A standard floor */
	public static final int FLOOR = 1;
	/** A standard closed door */
	public static final int CLOSED_DOOR = 3;
	/** An open door */
	public static final int OPEN_DOOR = 4;
	/** A standard wall */
	public static final int WALL = 5;
	/** Stairs going down */
	public static final int STAIRS_DOWN = 6;
	/** Stairs going up */
	public static final int STAIRS_UP = 7;
	/** A locked door - requires a key */
	public static final int CLOSED_LOCKED_DOOR = 8;
	/** A now open locked door */
	public static final int OPEN_LOCKED_DOOR = 9;
	/** A location with water in it */
	public static final int WATER = 10;
	/** A location with lava in it */
	public static final int LAVA = 11;
	/** A location with a bridge (pass over water and lava) */
	public static final int BRIDGE = 12;
	/** A wall that can be blasted */
	public static final int CRACKED_WALL = 13;
	/** Pier End */
	public static final int PIER_END = 14;
	/** Pier Side */
	public static final int PIER = 15;
	public static final int FLOWERS = 20;
	public static final int FLOWERS_2 = 21;
	public static final int TOWER_UP = 22;
	public static final int FAKE_STAIRS_UP = 23;
	public static final int FAKE_STAIRS_DOWN = 24;
	public static final int PLANK_WALL = 25;
	public static final int PLANK_FLOOR = 26;
	public static final int PLANK_GRATE = 27;
	public static final int PLANK_STAIRS = 28;
	public static final int PLANK_TOP = 29;
	public static final int PLOWED = 30;
	
	/** The minimum tile id that needs a floor below it to render */
	public static final int NEEDS_FLOOR = 50;
	
	/** The rubble left when a cracked wall is opened */
	public static final int RUBBLE = 51;
	/** Floor details */	
	public static final int DETAIL_1 = 52;
	public static final int DETAIL_2 = 53;
	public static final int DETAIL_3 = 54;
	public static final int DETAIL_4 = 55;
	public static final int DETAIL_5 = 56;
	public static final int DETAIL_6 = 57;
	public static final int DETAIL_7 = 58;
	public static final int DETAIL_8 = 59;
	public static final int DETAIL_9 = 60;
	public static final int DETAIL_10 = 61;
	public static final int TREE = 62;
	public static final int ROUGH = 63;
	public static final int ROUGH_STONE = 64;
	public static final int DEAD_TREE = 65;
	public static final int CACTUS = 66;
	public static final int WELL = 67;
	public static final int SNOW_TREE = 68;
	public static final int HOLE = 69;
	public static final int JUNGLE_TREE = 70;
	
	/** The minimum width component of a map room */
	public static final int MIN_WIDTH = 3;
	/** The minimum height component of a map room */
	public static final int MIN_HEIGHT = 3;
	/** The random range to applied to room width */
	public static final int WIDTH_RANGE = 5;
	/** The random range to applied to room height */
	public static final int HEIGHT_RANGE = 5;
	
	/** The width of the map in tiles */
	protected int width;
	/** The height of the map in tiles */
	protected int height;
	/** The tile map storage */
	private int[] tileMap;
	/** The actor map storage */
	private Actor[] actorMap;
	/** The storage of the container actors */
	private Actor[] containerActorMap;
	/** Locations that have been discovered */
	protected boolean[] discovered;
	/** The X location of the start location on the current map */
	protected int startX;
	/** The Y location of the start location on the current map */
	protected int startY;
	/** The X location of the end location on the current map */
	protected int endX;
	/** The Y location of the end location on the current map */
	protected int endY;
	/** The player on this map */
	protected Actor player;
	/** The list of actors on this map */
	protected ArrayList<Actor> actors = new ArrayList<Actor>();
	/** The model containing the game data */
	protected Model model;
	/** The index of the next actor to act */
	protected int nextToAct = 0;
	/** The map stats for this map */
	private MapStats stats;
	/** The rooms created when forming this map */
	private ArrayList<Room> rooms = new ArrayList<Room>();
	/** True if a locked door needs a key to get out */
	private boolean generateKey = true;
	/** The number of chests that should appear on this map */
	private int chestCount;
	/** The tileset used by this map */
	private int tileset;
	/** The chest configuration for this map */
	private ChestConfig chestConfig;
	/** True if the last level has stairs going down */
	private boolean inverted;
	/** True until the map has been cleared of evil */
	protected boolean evilAlive = true;
	/** The gate leading off this map */
	private Actor gate;
	/** The path finding implementation used by this map */
	private PathFinder pathFinder;
	
	protected Map(Model model, int width, int height) {
		this.width = width;
		this.model = model;
		this.height = height;
		
		tileMap = new int[width*height];
		actorMap = new Actor[width*height];
		containerActorMap = new Actor[width*height];
		discovered = new boolean[width*height];
		pathFinder = new AStarPathFinder(this);
	}
	
	/**
	 * The dimensions are kept and all layers are reallocated, so no actor, tile or discovery state
	 * survives.
	 */
	protected void clearMap() {
		actors.clear();
		rooms.clear();
		tileMap = new int[width*height];
		actorMap = new Actor[width*height];
		containerActorMap = new Actor[width*height];
		discovered = new boolean[width*height];
		pathFinder.clear();
	}
	
	/**
	 * Create a new map
	 * 
	 * @param model The model in which data is stored
	 * @param stats The statistics describing the map
	 */
	public Map(Model model, MapStats stats) {
		this(model, stats.getWidth(), stats.getHeight());
		this.stats = stats;
		 
		chestCount = stats.getChests();
		tileset = stats.getTileset();
		generateKey = stats.hasKey();
		
		if (stats.getChestConfig() != null) { 
			setChestConfig(stats.getChestConfig());
		}
	}

	/**
	 * The scan runs column by column and returns the first match, or null when the tile is absent.
	 */
	public int[] find(int tile) {
		for (int x=0;x<width;x++) {
			for (int y=0;y<height;y++) {
				if (getTile(x, y) == tile) {
					return new int[] {x,y};
				}
			}
		}
		
		return null;
	}

	
	/**
	 * Get the tileset used by this map
	 * 
	 * @return The tileset used by this map
	 */
	public int getTileset() {
		return tileset;
	}
	
	/**
	 * Update the active monsters to target a given actor
	 * 
	 * @param target The target all active monsters should now have
	 */
	public void setActiveMonsterTarget(Actor target) {
		// Only monsters on discovered tiles are retargeted. Objects and the player are skipped.
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			if (!actor.isObject() && !actor.isPlayer()) {
				if (discovered(actor.getX(), actor.getY())) {
					actor.setTarget(target);
				}
			}
		}
	}

	/**
	 * Update the active monsters to target a given location
	 * 
	 * @param x The X location monsters are targeting
	 * @param y The Y location monsters are targeting
	 */
	public void setActiveMonsterTarget(int x, int y) {
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			if (!actor.isObject() && !actor.isPlayer()) {
				if (discovered(actor.getX(), actor.getY())) {
					actor.setTarget(x, y);
				}
			}
		}
	}
	
	/**
	 * Set the tile to apply at a given location. Does nothing if this
	 * tile is outside the map
	 * 
	 * @param x The x location to place the tile
	 * @param y The y location to place the tile
	 * @param tile The id of the tile to place
	 */
	public void setTile(int x, int y, int tile) {
		if (!validLocation(x,y)) {
			return;
		}
		
		tileMap[x+(y*width)] = tile;
	}

	/**
	 * Check if a location is valid (on map)
	 * 
	 * @param x The x location to test
	 * @param y The y location to test
	 * @return True if the location is valid
	 */
	public boolean validLocation(int x, int y) {
		if (x < 0) {
			return false;
		}
		if (y < 0) {
			return false;
		}
		if (x >= width) {
			return false;
		}
		if (y >= height) {
			return false;
		}
		
		return true;
	}

	/**
	 * Get the tile at the given location
	 *  
	 * @param x The x location to retrieve from
	 * @param y The y location to retrieve from
	 * @return The tile id found at the given location (e.g. WALL)
	 */
	public int getTile(int x, int y) {
		// Off-map tiles read as EMPTY, so out-of-bounds lookups behave like void tiles everywhere.
		if (!validLocation(x,y)) {
			return EMPTY;
		}
		return tileMap[x+(y*width)];
	}
	
	/**
	 * A tile is usable when it is unoccupied and no door, locked door or cracked wall is
	 * orthogonally next to it, so placed objects never block an entrance.
	 */
	private boolean validPlaceLocation(int x, int y) {
		if (getActorAt(x,y) != null) {
			return false;
		}
		
		if (isDoor(x, y-1)) {
			return false;
		}
		if (isDoor(x, y+1)) {
			return false;
		}
		if (isDoor(x+1, y)) {
			return false;
		}
		if (isDoor(x-1, y)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Cracked walls count as doors here because they are passable once blasted.
	 */
	private boolean isDoor(int x, int y) {
		if (getTile(x,y) == CLOSED_DOOR) {
			return true;
		}
		if (getTile(x,y) == CLOSED_LOCKED_DOOR) {
			return true;
		}
		if (getTile(x,y) == CRACKED_WALL) {
			return true;
		}		
		return false;
	}
	
	/**
	 * Get the width of this map in tiles
	 * 
	 * @return The width of this map in tiles
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Get the height of this map in tiles
	 * 
	 * @return The height of this map in tiles
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Create a chest (or barrel) for this map
	 * 
	 * @param random A random number generator to use
	 * @return The creates object
	 */
	private Actor createChest(Random random) {
		// 6 of 10 rolls give a chest and 4 give a barrel. One chest in GOLD_CHEST_RATE becomes a
		// gold chest holding a single prize, replacing the configured loot.
		Inventory invent = new Inventory(16, false);
		if (chestConfig != null) {
			int itemCount = chestConfig.getItemCount(random);
			for (int i=0;i<itemCount;i++) {
				Item item = chestConfig.getItem(model, random);
				if (item != null) {
					invent.addItem(item);
				}
			}
		}
		
		int r = random.nextInt(10);
		ActorType type = (r > 3) ? ActorTypes.getByName("Chest") : ActorTypes.getByName("Barrel");
		ActorType nextType = (r > 3) ? ActorTypes.getByName("Open Chest") : ActorTypes.getByName("Open Barrel");
		
		if (r > 3) {
			if (random.nextInt(GOLD_CHEST_RATE) == 0) {
				type = ActorTypes.getByName("Gold Chest");
				nextType = ActorTypes.getByName("Gold Open Chest");
				invent = new Inventory(16, false);
				invent.addItem(new Item(ItemTypes.getPrize(random, model.getPlayer())));
			}
		}
		
		ObjectActor actor = new ObjectActor(model, type, invent, nextType);
		
		boolean trapped = false;
		// A trap chance of N means one chest in N is trapped. Zero, or no config, means never.
		if ((chestConfig != null) && (chestConfig.getTrapChance() > 0)) {
			trapped = random.nextInt(chestConfig.getTrapChance()) == 0;
		}
		actor.setTrapped(trapped);
		
		return actor;
	}
	
	/**
	 * Set the chest configuration used when creating chests in the map
	 * 
	 * @param config The chest configuration to use
	 */
	public void setChestConfig(ChestConfig config) {
		this.chestConfig = config;
	}
	
	/**
	 * Indicate that this level has stairs going down rather than up
	 */
	public void invertStairs() {
		// Inverted maps never generate a key.
		inverted = true;
		generateKey = false;
	}
	
	/**
	 * Generate the map and place the exit stairs
	 * 
	 * @param seed The seed use to generate the map
	 * @param up True if this map was entered by a stairwell going up
	 * @param generateExit True if we should place the exit stairs
	 */
	public void generate(long seed, boolean up, boolean generateExit) {
		// A map with a map reference is loaded from data instead of generated, and the seed is
		// ignored.
		if (stats.getMapRef().length() > 0) {
			System.out.println("Pre-loading: "+stats.getID()+" from "+stats.getMapRef());
			LoadedMap loaded = model.loadMap(stats.getMapRef());
			
			loaded.apply(model, this);
			return;
		}
		
		System.out.println("Building: "+stats.getID());
		
		int roomCount = stats.getRoomCount();
		
		Random random = new Random(seed);
		boolean first = true;
		
		// A failed place() does not use up the count, so this loop keeps drawing positions until
		// exactly roomCount rooms exist.
		while (roomCount > 0) {
			if (place(random, first)) {
				roomCount--;
				first = false; 
			}
		}
		
		endX = startX;
		endY = startY;
		float bestDistance = 0;
		// The exit goes to the dead-end room (one connection) whose centre is farthest from the
		// start in straight-line distance. If there is no dead end, the exit stays on the start
		// tile.
		for (int i=0;i<rooms.size();i++) {
			Room room = rooms.get(i);
			
			if (room.connected().size() == 1) {
				int dx = room.getCenterX() - startX;
				int dy = room.getCenterY() - startY;
				float distance = (float) Math.sqrt((dx*dx)+(dy*dy));
				
				if (distance > bestDistance) {
					bestDistance = distance;
					
					endX = room.getCenterX();
					endY = room.getCenterY();
				}
			}
		}
		
		if (generateExit) {
			int yp = endY;
			// Floor is carved downward from the exit until existing floor is reached, so stairs
			// placed in a flooded room centre stay reachable over the dry bottom row.
			while (getTile(endX, yp) != FLOOR) {
				setTile(endX, yp, FLOOR);
				yp++;
			}
			
			setTile(endX, endY, inverted ? STAIRS_UP : STAIRS_DOWN);
			Actor actor = getActorAt(endX, endY);
			if (actor != null) {
				actor.removeFromMap(true);
			}
			
			if ((stats.isLocked()) && (!up)) {
				gate = new ObjectActor(model, ActorTypes.getByName("Gate"));
				addActor(gate);
				gate.setLocation(endX, endY);
			}
		}
		
		setTile(startX, startY, inverted ? STAIRS_DOWN : STAIRS_UP);
		
		for (int i=0;i<rooms.size();i++) {
			Room room = rooms.get(i);
			decorate(random, room);
		}
		
		// Each pass tries one random room centre and always uses up one chest, so chestCount is an
		// upper bound on the number of chests placed.
		while (chestCount*2 > 0) {
			Room randomRoom = rooms.get(random.nextInt(rooms.size()));
			int cx = randomRoom.getCenterX();
			int cy = randomRoom.getCenterY();
			if ((getActorAt(cx, cy) == null) && (getTile(cx, cy) == FLOOR)) {
				Actor actor = createChest(random);
				addActor(actor);
				actor.setLocation(cx, cy);
			} else if ((getActorAt(cx,cy) == null) && 
				       ((getTile(cx, cy) == LAVA) || (getTile(cx, cy) == WATER))) {
				Actor actor = createChest(random);
				addActor(actor);
				actor.setLocation(cx, cy);
				
				int original = getTile(cx, cy);
				
				// A chest dropped on lava or water gets a bridge running down from it until the
				// liquid ends, linking it to the floor ring.
				while (getTile(cx, cy) == original) {
					setTile(cx, cy, BRIDGE);
					cy++;
				}
			}
			chestCount--;
		}
		
		{
			// Locks, keys and the legend are only set up when the player arrives at the start side
			// (see addPlayer), so the exit lies beyond them.
			if (up == inverted) {
				Room room = getRoomAt(endX, endY);
				Room last = null;
				int lastDoorX = -1;
				int lastDoorY = -1;
				
				if ((generateExit) && (generateKey)) {
					// Rooms are marked locked while walking away from the exit room, and the door
					// of the last step is recorded. If the exit room already has three or more
					// connections, the door stays at -1,-1 and setTile ignores it.
					while (room.connected().size() < 3) {
						room.setLocked(true);
						ArrayList<Room> connected = room.connectedRooms();
						boolean foundNextStep = false;
						for (int i = 0; i < connected.size(); i++) {
							Room possibleRoom = connected.get(i);
							if (possibleRoom != last) {
								last = room;
								lastDoorX = room.getDoor(possibleRoom).getX();
								lastDoorY = room.getDoor(possibleRoom).getY();
								room = possibleRoom;
								foundNextStep = false;
								break;
							}
						}
						
						if (!foundNextStep) {
							break;
						}
					}
					
					setTile(lastDoorX, lastDoorY, CLOSED_LOCKED_DOOR);
				}
				
				// A legend, when the stats name one, goes in the room reached by the walk. It
				// clears any occupants under its footprint and turns the room's liquid to floor
				// before being placed.
				ActorType legend = ActorTypes.getByName(stats.getLegend());
				if (legend != null) {
					Actor actor = new Actor(model, legend);
					int itemCount = legend.getItemCount(random);
					actor.getInvent().setStacking(false);
					for (int i=0;i<itemCount;i++) {
						Item item = legend.getItem(model, model.getPlayer(), random);
						if (item != null) {
							actor.getInvent().addItem(item);
						}
					}
					for (int x=0;x<actor.getWidth();x++) {
						for (int y=0;y<actor.getHeight();y++) {
							Actor onTarget = getActorAt(room.getCenterX()+x, room.getCenterY()+y);
							if (onTarget != null) {
								// HP is forced below zero before removal so that the occupant
								// counts as dead.
								onTarget.getStats().setHP(-1);
								onTarget.removeFromMap(true);
							}
						}
					}
					addActor(actor);
					room.convert(this, LAVA, FLOOR);
					room.convert(this, WATER, FLOOR);
					actor.setLocation(room.getCenterX(), room.getCenterY());
					
					if ((generateExit) && (generateKey)) {
						actor.getInvent().addItem(new Item(ItemTypes.getByName("Key")));
					}
				} else {
					// Without a legend, the key goes to a random mobile actor, or a non-object
					// with an inventory, standing outside locked rooms. If none qualifies, the
					// locked door is downgraded to a plain closed door so the exit stays
					// reachable.
					if ((generateExit) && (generateKey)) {
						boolean foundKeyHolder = false;
						ArrayList<Actor> possibleHolders = new ArrayList<Actor>();
						
						for (int i=0;i<actors.size();i++) {
							Actor actor = actors.get(i);
							if (!actor.getType().getActorEventOptions().isStatic()) {
								if ((!actor.isObject()) || (actor.getInvent() != null)) {
									possibleHolders.add(actors.get(i));
								}
							}
						}
						
						do {
							if (foundKeyHolder || (possibleHolders.size() == 0)) {
								break;
							}
							int randomActor = random.nextInt(possibleHolders.size());
							Actor actor = possibleHolders.remove(randomActor);
							Room actorRoom = getRoomAt(actor.getX(), actor.getY());
							
							if (!actorRoom.isLocked()) {
								actor.getInvent().addItem(new Item(ItemTypes.getByName("Key")));
								foundKeyHolder = true;
							}
						} while (possibleHolders.size() != 0);
						
						if (!foundKeyHolder) {
							System.out.println("Unable to find a key holder");
							setTile(lastDoorX, lastDoorY, CLOSED_DOOR);
						}
					}
				}
			}
		}
		
		ArrayList<MonsterDef> defs = stats.getMonsterDefs();
		for (int i=0;i<defs.size();i++) {
			MonsterDef def = defs.get(i);
			
			boolean placed = false;
			Actor actor = createActor(random, def.getType());
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			
			// The search scans forward row by row from a random tile, wrapping at the map edges,
			// until the whole footprint is unoccupied floor.
			while (!placed) {
				boolean blocked = false;
				for (int xs=0;xs<actor.getWidth();xs++) {
					for (int ys=0;ys<actor.getHeight();ys++) {
						if (getActorAt(x+xs,y+ys) != null) {
							blocked = true;
						}
						if (getTile(x+xs,y+ys) != FLOOR) {
							blocked = true;
						}
					}
				}
				
				if (!blocked) {
					addActor(actor);
					actor.setLocation(x, y);
					placed = true;
				} else {
					x++;
					if (x >= width) {
						x = 0;
						y++;
						
						if (y >= height) {
							y = 0;
						}
					}
				}
			}
		}
		
		// A healer priest appears on one in five maps, with up to ten tries. It avoids room edges
		// and rooms whose centre is occupied.
		if (random.nextInt(5) == 0) {
			boolean placed = false;
			int attempt = 0;
			
			while ((!placed) && (attempt < 10)) {
				attempt++;
				Room randomRoom = rooms.get(random.nextInt(rooms.size()));
				// The offset 1+nextInt(w-2) keeps the pick off the room's outermost row and
				// column.
				int x = randomRoom.getX()+1+random.nextInt(randomRoom.getWidth()-2);
				int y = randomRoom.getY()+1+random.nextInt(randomRoom.getHeight()-2);
				
				if ((getTile(x, y) == FLOOR) && (getActorAt(x,y) == null) && (getActorAt(randomRoom.getCenterX(), randomRoom.getCenterY()) == null)) {
					ActorType type = new ActorType(-1, "Priest", 176, 1, 1, 176, true, false);
					ObjectActor actor = new ObjectActor(model, type);
					actor.setScript(Scripts.HEALER);
					addActor(actor);
					actor.setLocation(x, y);
					
					placed = true;
				}
			}
		}

		// A merchant appears on one in fifteen maps, with up to ten tries on interior floor.
		if (random.nextInt(15) == 0) {
			boolean placed = false;
			int attempt = 0;
			
			while ((!placed) && (attempt < 10)) {
				attempt++;
				Room randomRoom = rooms.get(random.nextInt(rooms.size()));
				int x = randomRoom.getX()+1+random.nextInt(randomRoom.getWidth()-2);
				int y = randomRoom.getY()+1+random.nextInt(randomRoom.getHeight()-2);
				
				if ((getTile(x, y) == FLOOR) && (getActorAt(x,y) == null)) {
					ActorType type = new ActorType(-1, "Merchant", 129, 1, 1, 145, true, false);
					ObjectActor actor = new ObjectActor(model, type);
					actor.setScript(Scripts.SHOP);
					addActor(actor);
					actor.setLocation(x, y);
					
					placed = true;
				}
			}
		}
		
		
		// Door removal and detail scattering run last, after every actor is placed, because both
		// inspect FLOOR tiles and occupants.
		removeOddDoors(random);
		scatterDetails(random);
	}
	
	private void halfMonsters(Random random, Room room1, Room room2) {
		ArrayList<Actor> monsters = new ArrayList<Actor>();
		
		for (int x=0;x<room1.getWidth();x++) {
			for (int y=0;y<room1.getHeight();y++) {
				Actor actor = getActorAt(room1.getX()+x, room1.getY()+y);
				if (actor != null) {
					if (!actor.isObject()) {
						monsters.add(actor);
					}
				}
			}
		}
		for (int x=0;x<room2.getWidth();x++) {
			for (int y=0;y<room2.getHeight();y++) {
				Actor actor = getActorAt(room2.getX()+x, room2.getY()+y);
				if (actor != null) {
					if (!actor.isObject()) {
						monsters.add(actor);
					}
				}
			}
		}
		
		// The count rounds down. For example, five monsters lose two, and a single monster is
		// kept.
		int toRemove = monsters.size()/2;
		for (int i=0;i<toRemove;i++) {
			Actor monster = monsters.remove(random.nextInt(monsters.size()));
			monster.removeFromMap(true);
		}
	}
	
	/**
	 * Any wall on a diagonal means the door sits at a wall corner or junction, so it is left
	 * alone.
	 */
	private void removeDoor(Random random, int x, int y) {
		
		if (getTile(x-1, y-1) == WALL) return;
		if (getTile(x-1, y+1) == WALL) return;
		if (getTile(x+1, y-1) == WALL) return;
		if (getTile(x+1, y+1) == WALL) return;
		
		
		// A wall to the left means a horizontal wall. The opening is widened in both directions
		// while floor lies above and below it, up to 11 tiles each way, and any actors on the
		// widened tiles are removed.
		if (getTile(x-1,y) == WALL) {
			int xp = 0;
			
			while ((getTile(x-xp,y-1) == FLOOR) && (getTile(x-xp,y+1) == FLOOR)) {
				setTile(x-xp, y, FLOOR);
				Actor actor = getActorAt(x-xp, y);
				if (actor != null) {
					actor.removeFromMap(true);
				}
				xp++;
				
				if (xp > 10) {
					break;
				}
			}
			xp = 0;
			while ((getTile(x+xp,y-1) == FLOOR) && (getTile(x+xp,y+1) == FLOOR)) {
				setTile(x+xp, y, FLOOR);
				Actor actor = getActorAt(x+xp, y);
				if (actor != null) {
					actor.removeFromMap(true);
				}
				xp++;
				
				if (xp > 10) {
					break;
				}
			}
			// After two rooms merge, half their monsters are culled to offset the larger combined
			// space.
			halfMonsters(random, getRoomAt(x, y-1), getRoomAt(x, y+1));
			return;
		}
		if (getTile(x,y-1) == WALL) {
			int yp = 0;
			
			while ((getTile(x-1,y-yp) == FLOOR) && (getTile(x+1,y-yp) == FLOOR)) {
				setTile(x, y-yp, FLOOR);
				Actor actor = getActorAt(x, y-yp);
				if (actor != null) {
					actor.removeFromMap(true);
				}
				yp++;
				
				if (yp > 10) {
					break;
				}
			}
			yp = 0;
			while ((getTile(x-1,y+yp) == FLOOR) && (getTile(x+1,y+yp) == FLOOR)) {
				setTile(x, y+yp, FLOOR);
				Actor actor = getActorAt(x, y+yp);
				if (actor != null) {
					actor.removeFromMap(true);
				}
				yp++;
				
				if (yp > 10) {
					break;
				}
			}
			halfMonsters(random, getRoomAt(x-1, y), getRoomAt(x+1, y));	
			return;
		}
	}
	
	/**
	 * Only levels with attack level 10 or more merge rooms. Up to half the closed doors (rounded
	 * down) are considered.
	 */
	private void removeOddDoors(Random random) {
		if (stats.getAttackLevel() < 10) {
			return;
		}

		ArrayList<int[]> doors = new ArrayList<int[]>();
		
		for (int x=0;x<width;x++) {
			for (int y=0;y<height;y++) {
				if (getTile(x, y) == CLOSED_DOOR) {
					doors.add(new int[] {x,y});
				}
			}
		}
		
		if (doors.size() == 0) {
			return;
		}
		
		int remove = doors.size()/2;
		for (int i=0;i<remove;i++) {
			if (doors.size() == 0) {
				break;
			}
			
			int door = random.nextInt(doors.size());
			int[] loc = doors.remove(door);
			int x = loc[0];
			int y = loc[1];
			
			// A door is opened only if none of its four neighbours belongs to a room that has
			// already been merged. Both sides are then marked joined, so each room takes part in
			// at most one merge.
			if (!isJoinedRoom(x-1,y)) {
				if (!isJoinedRoom(x+1,y)) {
					if (!isJoinedRoom(x,y-1)) {
						if (!isJoinedRoom(x,y+1)) {
							removeDoor(random, x, y);
							joinRoom(x-1, y);
							joinRoom(x+1, y);
							joinRoom(x, y-1);
							joinRoom(x, y+1);
						}
					}
				}
			}
		}
	}
	
	private boolean isJoinedRoom(int x, int y) {
		Room room = getRoomAt(x, y);
		if (room == null) {
			return false;
		}
		
		return room.isJoined();
	}
	
	private void joinRoom(int x, int y) {
		Room room = getRoomAt(x, y);
		if (room != null) {
			room.setJoined(true);
		}
	}
	
	/**
	 * A corner pillar is placed only away from doors and when no diagonal tile is already a wall,
	 * so pillars never join an existing wall.
	 */
	private void placeCorner(int x, int y) {
		if (isDoor(x, y-1)) {
			return;
		}
		if (isDoor(x, y+1)) {
			return;
		}
		if (isDoor(x-1, y)) {
			return;
		}
		if (isDoor(x+1, y)) {
			return;
		}
		if (getTile(x-1, y-1) == WALL) {
			return;
		}
		if (getTile(x+1, y-1) == WALL) {
			return;
		}
		if (getTile(x+1, y+1) == WALL) {
			return;
		}
		if (getTile(x-1, y+1) == WALL) {
			return;
		}
		setTile(x,y,WALL);
	}
	
	private void decorate(Random random, Room room) {
		int x = room.getX();
		int y = room.getY();
		int roomWidth = room.getWidth();
		int roomHeight = room.getHeight();
		
		// Towers appear only on levels with attack level over 15, in one room out of twenty, on a
		// random free room corner.
		if (stats.getAttackLevel() > 15) {
			if (random.nextInt(20) == 0) {
				ArrayList<int[]> possibleTowers = new ArrayList<int[]>();
				if (validPlaceLocation(x,y)) {
					possibleTowers.add(new int[] {x,y});
				}
				if (validPlaceLocation(x+roomWidth-1,y)) {
					possibleTowers.add(new int[] {x+roomWidth-1,y});
				}
				if (validPlaceLocation(x,y+roomHeight-1)) {
					possibleTowers.add(new int[] {x,y+roomHeight-1});
				}
				if (validPlaceLocation(x+roomWidth-1,y+roomHeight-1)) {
					possibleTowers.add(new int[] {x+roomWidth-1,y+roomHeight-1});
				}
				
				if (possibleTowers.size() > 0) {
					int[] pos = possibleTowers.get(random.nextInt(possibleTowers.size()));
					Actor actor = new Actor(model, 
					                        (random.nextInt(2) == 0) ? ActorTypes.getByName("Magic Tower") : ActorTypes.getByName("Arrow Tower"));
					addActor(actor);
					actor.setLocation(pos[0], pos[1]);
					
				}
			}
		}
		
		// The torch roll returns before the other features, so a room with torches gets no further
		// decoration.
		if (random.nextInt(10) == 0) {
			if (roomWidth > 4) {
				if (getTile(x+1,y-1) == WALL) {
					Actor actor = new ObjectActor(model, ActorTypes.getByName("Torch"));
					addActor(actor);
					actor.setLocation(x+1,y-1);
				} 
				if (getTile(x+roomWidth-2,y-1) == WALL) {
					Actor actor = new ObjectActor(model, ActorTypes.getByName("Torch"));
					addActor(actor);
					actor.setLocation(x+roomWidth-2,y-1);
				}
			}
			return;
		}
		if (random.nextInt(3) == 0) {
			// featureType 0..11 selects: 10–11 corner pillars, 7–9 a centre object, 4–6 a set
			// along the top wall, 0–3 bars. Pillars at 10–11 can fall through to the later checks,
			// but those never match.
			int featureType = random.nextInt(12);
			if (featureType > 9) {
				placeCorner(x,y);
				placeCorner(x+roomWidth,y);
				placeCorner(x,y+roomHeight);
				placeCorner(x+roomWidth,y+roomHeight);
			}
			
			if (((featureType == 9) || (featureType == 8) || (featureType == 7)) && ((room.getWidth() > 2) && (room.getHeight() > 2))) {
				if (getActorAt(room.getCenterX(), room.getCenterY()) != null) {
					return;
				}
				if (getTile(room.getCenterX(), room.getCenterY()) != FLOOR) {
					return;
				}
				if (!canObscure(room.getCenterX(), room.getCenterY())) {
					return;
				}
				if (featureType == 8) {
					Actor actor = new ObjectActor(model, ActorTypes.getByName("Tomb"));
					addActor(actor);
					actor.setLocation(room.getCenterX(), room.getCenterY());
				}
				if (featureType == 7) {
					Actor actor = new ObjectActor(model, ActorTypes.getByName("Dungeon Well"));
					addActor(actor);
					actor.setLocation(room.getCenterX(), room.getCenterY());
				}
				if (featureType == 9) {
					Actor actor = new ObjectActor(model, ActorTypes.getByName("Hero Statue"));
					addActor(actor);
					actor.setLocation(room.getCenterX(), room.getCenterY());
				}
			}
			
			if ((featureType == 4) || (featureType == 5) || (featureType == 6)) {
				int yp = y-1;
				// The top-wall set requires no door in the wall above and no actor along the top
				// row. Width 5 or more keeps centreX±1 inside the room.
				for (int xp=x;xp<x+roomWidth;xp++) {
					if (isDoor(xp, yp)) {
						return;
					}
					if (getActorAt(xp, yp+1) != null) {
						return;
					}
				}
				
				if (roomWidth >= 5) {					
					if (featureType == 4) {
						Actor actor = new ObjectActor(model, ActorTypes.getByName("Throne"));
						addActor(actor);
						actor.setLocation(room.getCenterX(), y);
						actor = new ObjectActor(model, ActorTypes.getByName("Magic Pyramid"));
						addActor(actor);
						actor.setLocation(room.getCenterX()-1, y);
						actor = new ObjectActor(model, ActorTypes.getByName("Magic Pyramid"));
						addActor(actor);
						actor.setLocation(room.getCenterX()+1, y);
					}
					if (featureType == 5) {
						Actor actor = new ObjectActor(model, ActorTypes.getByName("Shrine"));
						addActor(actor);
						actor.setLocation(room.getCenterX(), y);
						actor = new ObjectActor(model, ActorTypes.getByName("Fire Pit"));
						addActor(actor);
						actor.setLocation(room.getCenterX()-1, y);
						actor = new ObjectActor(model, ActorTypes.getByName("Fire Pit"));
						addActor(actor);
						actor.setLocation(room.getCenterX()+1, y);
					}
					if (featureType == 6) {
						Actor actor = new ObjectActor(model, ActorTypes.getByName("Stone Table"));
						addActor(actor);
						actor.setLocation(room.getCenterX(), y);
						actor = new ObjectActor(model, ActorTypes.getByName("Fire Pit"));
						addActor(actor);
						actor.setLocation(room.getCenterX()-1, y);
						actor = new ObjectActor(model, ActorTypes.getByName("Fire Pit"));
						addActor(actor);
						actor.setLocation(room.getCenterX()+1, y);
					}
				}
				return;
			}
			
			if (featureType < 4) {
				int yp = y-1;
				for (int xp=x+1;xp<x+roomWidth;xp++) {
					if (isDoor(xp+1, yp)) {
						return;
					}
					if (isDoor(xp-1, yp)) {
						return;
					}
					
					// A wall tile with floor on both sides is replaced by floor behind a Bars
					// object, so the room above stays visible. Tiles next to a door are skipped.
					if (getTile(xp, yp) == WALL) {
						if ((getTile(xp,yp-1) == FLOOR) && (getTile(xp,yp+1) == FLOOR)) {
							setTile(xp,yp,FLOOR);
							
							Actor actor = new ObjectActor(model, ActorTypes.getByName("Bars"));
							addActor(actor);
							actor.setLocation(xp, yp);
						}
					}
				}
			}
		}
	}
	
	private void scatterDetails(Random random) {
		// This makes 50..89 attempts. A detail goes only on FLOOR with no detail in its 3x3
		// neighbourhood, so details never touch. The id is 52..61.
		int total = 50+random.nextInt(40);
		
		for (int i=0;i<total;i++) {
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			
			if (getTile(x, y) == FLOOR) {
				boolean foundLocal = false;
				for (int xp=-1;xp<2;xp++) {
					for (int yp=-1;yp<2;yp++) {
						if ((getTile(x+xp, y+yp) >= DETAIL_1) && (getTile(x+xp, y+yp) <= DETAIL_10)) {
							foundLocal = true;
						}
					}
				}
				
				if (!foundLocal) {
					int detail = random.nextInt(10);
					setTile(x,y,DETAIL_1+detail);
				}
			}
		}
	}
	/**
	 * Place a new room onto the map
	 * 
	 * @param random The random generation source
	 * @return True if we placed the room
	 */
	private boolean place(Random random, boolean first) {
		// choose a size and take into account min
		// widths and heights
		int roomWidth = MIN_WIDTH+random.nextInt(WIDTH_RANGE);
		// Rooms are 3..7 tiles on each side (MIN plus 0..RANGE-1), not counting the surrounding
		// wall ring.
		int roomHeight = MIN_HEIGHT+random.nextInt(HEIGHT_RANGE);
		
		// choose a position, take into account the edges
		// and the min sizes.
		int x = 1+random.nextInt(width-roomWidth-3);
		// nextInt needs a positive bound, so width must exceed roomWidth+3. For example, width 40
		// and roomWidth 7 give nextInt(30), so x is 1..30 and the right wall at x+roomWidth is at
		// most 37, leaving the outer map edge untouched.
		int y = 1+random.nextInt(height-roomHeight-3);
		
		// quickly check for room overlap
		if (!first) {
			// A room after the first must share a wall with an existing room away from that room's
			// corners. Any wall inside the footprint, or any non-EMPTY tile, rejects the spot.
			boolean foundAdjacent = false;
			
			for (int xp=-1;xp<roomWidth+1;xp++) {
				for (int yp=-1;yp<roomHeight+1;yp++) {
					if (getTile(x+xp,y+yp) == WALL) {
						if ((xp == -1) || (xp == roomWidth)) {
							// Wall tiles on the side columns only count as adjacency when they are
							// strictly inside the room's vertical span, so a door placed there can
							// never be a corner.
							if ((yp > 0) && (yp < roomHeight-1)) {
								foundAdjacent = true;
							}
						} else if ((yp == -1) || (yp == roomHeight)) {
							if ((xp > 0) && (xp < roomWidth-1)) {
								foundAdjacent = true;
							}
						} else {
							return false;
						}
					} else {
						if (getTile(x+xp,y+yp) != EMPTY) {
							return false;
						}
					}
				}
			}
			
			if (!foundAdjacent) {
				return false;
			}
		}
		
		// no overlap, build the room and store it
		for (int xp=-1;xp<roomWidth+1;xp++) {
			for (int yp=-1;yp<roomHeight+1;yp++) {
				// Only EMPTY tiles are written, so a wall shared with a neighbouring room stays a
				// wall and is not turned into floor.
				if (getTile(x+xp,y+yp) == EMPTY) {
					if ((xp == -1) || (yp == -1) || (xp == roomWidth) || (yp == roomHeight)) {
						setTile(x+xp,y+yp,WALL);
					} else {
						setTile(x+xp,y+yp,FLOOR);
					}
				}
			}
		}
		Room room = new Room(x,y,roomWidth,roomHeight);
		rooms.add(room);
		
		// locate appropriate connection points and build a 
		// door
		ArrayList<int[]> left = new ArrayList<int[]>();
		ArrayList<int[]> right = new ArrayList<int[]>();
		ArrayList<int[]> up = new ArrayList<int[]>();
		ArrayList<int[]> down = new ArrayList<int[]>();
		
		// A door candidate is a wall tile with floor two tiles out, meaning another room lies
		// directly behind the shared wall. At most one door is picked per side.
		for (int xp=0;xp<roomWidth;xp++) {
			if (getTile(x+xp,y-2) == FLOOR) {
				up.add(new int[] {x+xp,y-1});
			}
			if (getTile(x+xp,y+roomHeight+1) == FLOOR) {
				down.add(new int[] {x+xp, y+roomHeight});
			}
		}
		
		for (int yp=0;yp<roomHeight;yp++) {
			if (getTile(x-2,y+yp) == FLOOR) {
				left.add(new int[] {x-1,y+yp});
			}
			if (getTile(x+roomWidth+1,y+yp) == FLOOR) {
				right.add(new int[] {x+roomWidth,y+yp});
			}
		}
		
		
		if (left.size() != 0) {
			int[] pos = left.get(random.nextInt(left.size()));
			setTile(pos[0],pos[1], getClosedDoorType(random));
			
			// The door is connected to the room found beyond the wall. getRoomAt can return null
			// if no room contains that tile.
			room.connect(getRoomAt(pos[0]-1,pos[1]), pos[0], pos[1]);
		}
		if (right.size() != 0) {
			int[] pos = right.get(random.nextInt(right.size()));
			setTile(pos[0],pos[1], getClosedDoorType(random));
			
			room.connect(getRoomAt(pos[0]+1,pos[1]), pos[0], pos[1]);
		}
		if (up.size() != 0) {
			int[] pos = up.get(random.nextInt(up.size()));
			setTile(pos[0],pos[1], getClosedDoorType(random));
			
			room.connect(getRoomAt(pos[0],pos[1]-1), pos[0], pos[1]);
		}
		if (down.size() != 0) {
			int[] pos = down.get(random.nextInt(down.size()));
			setTile(pos[0],pos[1], getClosedDoorType(random));
			
			room.connect(getRoomAt(pos[0],pos[1]+1), pos[0], pos[1]);
		}
		
		if (first) {
			startX = room.getCenterX();
			startY = room.getCenterY();
		}
		
		if (!first) {
			// decide whether to add some water
			if (random.nextInt(5) < 1) {
				int type = (random.nextInt(2) < 1) ? LAVA : WATER;
				
				// only place water in big enough rooms
				if ((roomWidth > 4) && (roomHeight > 4)) {
					for (int xp=1;xp<roomWidth-1;xp++) {
						for (int yp=1;yp<roomHeight-1;yp++) {
							setTile(x+xp,y+yp,type);
						}
					}
				}
			}
			
			// place monsters
			int count = stats.getMonsterCount(random);
			// Each monster gets one placement try. A blocked or null monster still uses up one of
			// the count, so rooms often get fewer than getMonsterCount.
			while (count > 0) {
					int mx = x+1+random.nextInt(roomWidth-2);
					int my = y+1+random.nextInt(roomHeight-2);
					boolean blocked = false;
					Actor actor = createMonster(random);

					if (actor != null) {
						for (int xs=0;xs<actor.getWidth();xs++) {
							for (int ys=0;ys<actor.getHeight();ys++) {
								if (getActorAt(mx+xs,my+ys) != null) {
									blocked = true;
								}
								if (getTile(mx+xs,my+ys) != FLOOR) {
									blocked = true;
								}
							}
						}

						if (!blocked) {
							addActor(actor);
							actor.setLocation(mx, my);
						}
					}
					count--;
			}
		}
		
		return true;
	}
	
	/**
	 * Get the type to apply to a new door in the map
	 * 
	 * @param random The random number source used in generation
	 * @return The type of door to create
	 */
	private int getClosedDoorType(Random random) {
		// A crack chance of zero means cracked walls never appear. Otherwise one new door in N
		// becomes a cracked wall.
		if (stats.getCrackChance() == 0) {
			return CLOSED_DOOR;
		}
		
		return random.nextInt(stats.getCrackChance()) == 0 ? CRACKED_WALL : CLOSED_DOOR;
	}

	/**
	 * Get the room (if any) at the specified location
	 * 
	 * @param x The x location to check
	 * @param y The y location to check
	 * @return The room at the location specified or null of no such room can be found
	 */
	public Room getRoomAt(int x, int y) {
		for (int i=0;i<rooms.size();i++) {
			Room room = rooms.get(i);
			
			if (room.contains(x,y)) {
				return room;
			}
		}
		
		return null;
	}
	
	/**
	 * Construct a new monster for this map, based on the defs
	 * available. Return NULL if no monster should be placed
	 * 
	 * @param random The random number source used in generation
	 * @return The created monster
	 */
	private Actor createMonster(Random random) {
		ActorType type = stats.getActorType(random);
		if (type == null) {
			return null;
		}
		return createActor(random, type);
	}
	
	/**
	 * Set the start location for this map
	 * 
	 * @param x The x location when the player comes in off the world map
	 * @param y The y location when the player comes in off the world map
	 */
	public void setStart(int x, int y) {
		startX = x;
		startY = y;
	}
	
	/**
	 * Construct a new monster given a type
	 * 
	 * @param random The random number source to use
	 * @param type The type to create
	 * @return The created monster
	 */
	public Actor createActor(Random random, ActorType type) {
		Actor monster = new Actor(model, type);
		int itemCount = type.getItemCount(random);
		monster.getInvent().setStacking(false);
		for (int i=0;i<itemCount;i++) {
			Item item = type.getItem(model, model.getPlayer(), random);
			if (item != null) {
				monster.getInvent().addItem(item);
				// Equippable items are worn at once, so carried gear takes effect for the monster.
				if (item.getType().canEquip()) {
					item.setEquipped(true);
				}
			}
		}
		if (stats != null) {
			// The aggro percentage is halved. For example, an aggro chance of 40 gives a 20%
			// chance.
			if (random.nextInt(100) < stats.getAggroChance()/2) {
				monster.setAggro(true);
			}
		}
		
		return monster;
	}

	/**
	 * Get the x location the player will come in at
	 * 
	 * @return The x location the player will come in at
	 */
	public int getStartX() {
		return startX;
	}

	/**
	 * Get the y location the player will come in at
	 * 
	 * @return The y location the player will come in at
	 */
	public int getStartY() {
		return startY;
	}
	
	/**
	 * Add the player to the map and update their location
	 * 
	 * @param actor The player to add to the map
	 * @param up True if they came in via up stairs
	 */
	public void addPlayer(Actor actor, boolean up) {
		addPlayer(actor, up, true);
	}
	
	/**
	 * Add the player to the map and update their location
	 * 
	 * @param actor The player to add to the map
	 * @param up True if they came in via up stairs
	 * @param setLocation True if we should update their location
	 */
	public void addPlayer(Actor actor, boolean up, boolean setLocation) {
		player = actor;
		addActor(actor);
		
		if (setLocation) {
			// The player arrives on the exit stairs when the travel direction matches the
			// non-inverted layout rule, and at the start stairs otherwise.
			if (up != inverted) {
				actor.setLocation(endX, endY, true);
			} else {
				actor.setLocation(startX, startY, true);
			}
		}
	}
	
	/**
	 * Add an actor to this map
	 * 
	 * @param actor The actor to add
	 */
	public void addActor(Actor actor) {
		actor.setMap(this);
		actors.add(actor);
	}

	/**
	 * Remove an actor from the given location
	 * 
	 * @param x The location the actor will be removed from
	 * @param y The location the actor will be removed from
	 * @param actor The actor to remove
	 */
	public void removeActor(int x, int y, Actor actor) {
		if (!validLocation(x,y)) {
			return;
		}

		// A layer is cleared only if it still holds this actor, so a stale removal cannot erase a
		// newer occupant.
		if (actor.isObject()) {
			if (containerActorMap[x+(y*width)] == actor) {
				containerActorMap[x+(y*width)] = null;
			}
		} else {
			if (actorMap[x+(y*width)] == actor) {
				actorMap[x+(y*width)] = null;
			}
		}
	}
	
	/**
	 * Remove an actor from the map
	 * 
	 * @param actor The actor to remove
	 */
	public void removeActor(Actor actor) {
		if (actors.indexOf(actor) < 0) {
			return;
		}
		
		// Removal swaps the last actor into the freed slot and drops the tail, so it takes
		// constant time but does not keep list order. Indices held by callers, such as nextToAct
		// in actMonsters, can then point at a different actor.
		actors.set(actors.indexOf(actor), actors.get(actors.size()-1));
		actors.remove(actors.size()-1);
		
		actor.removeFromMap(false);
		actor.setMap(null);
	}
	
	/**
	 * Get the count of actors on this map
	 * 
	 * @return The count of actors on this map
	 */
	public int getActorCount() {
		return actors.size();
	}
	
	/**
	 * Get the actor at a given index
	 * 
	 * @param index The index of the actor to retrieve
	 * @return The actor at the given index
	 */
	public Actor getActor(int index) {
		return actors.get(index);
	}
	
	/**
	 * Get the ID of this map
	 * 
	 * @return The ID of this map
	 */
	public String getID() {
		String id = "unknown";
		
		if (stats != null) {
			id = stats.getID();
		}
		
		return id;
	}
	
	/**
	 * Set the actor at the given location
	 * 
	 * @param x The x location to place the actor
	 * @param y The y location to place the actor
	 * @param actor The actor to place there
	 */
	public void setActor(int x, int y, Actor actor) {
		if (!validLocation(x,y)) {
			System.out.println("Attempt to place actor at invalid location: "+x+","+y+"  ("+getID()+")");
			return;
		}
		
		if (actor == null) {
			throw new VerboseRuntimeException("Use removeActor() to remove from map");
		}
		
		// Objects and non-objects use separate layers, so a monster can stand on a chest. A new
		// object absorbs any object already in the cell before replacing it.
		if (actor.isObject()) {
			((ObjectActor) actor).combine((ObjectActor) containerActorMap[x+(y*width)]);
			
			containerActorMap[x+(y*width)] = actor;
		} else {
			actorMap[x+(y*width)] = actor;
		
			// Entering a tile opens it and floods discovery from it, but only for the player.
			// Aggro monsters open closed doors and cracked walls but never locked ones, and only
			// reveal the area when the tile was already discovered.
			if (actor == player) {
				open(actor, x, y);
			}
			if (actor.isAggro()) {
				if (getTile(x, y) == CRACKED_WALL) {
					setTile(x, y, RUBBLE);
					if (discovered(x, y)) {
						open(actor, x, y);
					}
				}
				if (getTile(x, y) == CLOSED_DOOR) {
					setTile(x,y,OPEN_DOOR);
					if (discovered(x, y)) {
						open(actor, x, y);
					}
				}
			}
		}
	}
	
	/**
	 * Open a door and discover+target actors
	 * 
	 * @param actor The actor that opened the door
	 * @param x The x position of the door
	 * @param y The y position of the door
	 */
	public void open(Actor actor, int x, int y) {
		// The checks run in order, each on the tile left by the one before. Opening a locked door
		// uses up the actor's key.
		if (getTile(x, y) == CRACKED_WALL) {
			setTile(x, y, RUBBLE);
		}
		if (getTile(x, y) == CLOSED_DOOR) {
			setTile(x,y,OPEN_DOOR);
		} 
		if (getTile(x, y) == CLOSED_LOCKED_DOOR) {
			setTile(x, y, OPEN_LOCKED_DOOR);
			actor.getStats().setHasKey(false);
		}

		discover(x,y);
	}
	
	
	/**
	 * Get the actor at the given location - falls back to
	 * the container actor if no other actor is there.
	 * 
	 * @param x The x location to check for an object
	 * @param y The y location to check for an object
	 * @return The object at the given location or null if there is none
	 */
	public Actor getActorAt(int x, int y) {
		if (!validLocation(x,y)) {
			return null;
		}
		
		// The non-object layer wins. The object layer is returned only when no creature stands
		// there.
		Actor result = actorMap[x+(y*width)];
		if (result == null) {
			result = containerActorMap[x+(y*width)];
		}
		
		return result;
	}

	/**
	 * Get the container actor at the given location
	 * 
	 * @param x The x location to check for an object
	 * @param y The y location to check for an object
	 * @return The object at the given location or null if there is none
	 */
	public Actor getObjectActorAt(int x, int y) {
		if (!validLocation(x,y)) {
			return null;
		}
		
		Actor result = containerActorMap[x+(y*width)];
		
		return result;
	}
	
	/**
	 * Check if a mover can move to a given location
	 * 
	 * @param mover The entity moving / attempting to move
	 * @param target The target of the problem - don't treat final actor as blocks
	 * @param x The x location the mover is trying to reach
	 * @param y The y location the mover is trying to reach
	 * @param ignoreActors True if we should assume actors have already been removed
	 * @return True if movement is blocked
	 */
	public boolean blocked(Actor mover, Actor target, int x, int y, boolean ignoreActors) {
		// A pet may not step more than its wander distance (Manhattan) from its owner.
		if ((mover.isPet()) && (mover.getOwner().manhattan(x,y) > mover.getPetType().getWanderDistance())) {
			return true;
		}
		
		// Every tile of a multi-tile mover's footprint must be passable.
		for (int xs=0;xs<mover.getWidth();xs++) {
			for (int ys=0;ys<mover.getHeight();ys++) {
				if (blocksMovement(mover,target,x+xs,y+ys, ignoreActors)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Check if a given location blocks movement
	 * 
	 * @param mover The entity moving / attempting to move
	 * @param fin The end actor we don't treat as blocking
	 * @param x The x location the mover is trying to reach
	 * @param y The y location the mover is trying to reach
	 * @param ignoreActors True if we should assume actors have already been removed
	 * @return True if movement is blocked
	 */
	private boolean blocksMovement(Actor mover, Actor fin, int x, int y, boolean ignoreActors) {
		if ((getTile(x,y) == WALL) || 
			(getTile(x,y) == ROUGH_STONE) ||
			(getTile(x, y) == TREE) ||
			(getTile(x, y) == JUNGLE_TREE) ||
			(getTile(x, y) == PLANK_WALL) ||
			(getTile(x, y) == PLANK_TOP) ||
			(getTile(x, y) == WELL) || 
			(getTile(x, y) == DEAD_TREE) ||
			(getTile(x, y) == CACTUS) ||
			(getTile(x, y) == SNOW_TREE)) {
			if (mover == null) {
				return true;
			}
			if (!mover.getType().getActorEventOptions().isGhostLike(mover)) {
				return true;
			}
		}

		// Non-flying movers cannot enter liquid, except those exactly 2x2.
		if ((!mover.getType().isFlying()) && ((getTile(x,y) == LAVA) ||
		    (getTile(x,y) == WATER))) {
			if ((mover.getWidth() != 2) || (mover.getHeight() != 2)) {
				return true;
			}
		}
		if (!clear(mover, x, y)) {
			return true;
		}
		
		// Only the player and aggro movers pass closed doors and cracked walls. Others treat them
		// as solid.
		if (mover != player) {
			if (!mover.isAggro()) {
				if (getTile(x,y) == CLOSED_DOOR) {
					return true;
				}
				if (getTile(x,y) == CRACKED_WALL) {
					return true;
				}
			}
		}

		Actor target = getActorAt(x,y);
		
		if (target != null) {
			// The final actor never blocks, so a path can end on its target. Actors owned by the
			// mover do not block it either.
			if (target == fin) {
				return false;
			}
			if (!ignoreActors && (target != null) && (fin != target)) {
				if ((target != mover) && target.blocksMovement() && 
					(target.blocksMovement()) && (target.getOwner() != mover)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Check if a given location blocks light
	 * 
	 * @param x The x location to check for sight blocking
	 * @param y The y location to check for sight blocking
	 * @return True if the location specified blocks light
	 */
	public boolean blocksView(int x, int y) {
		// Void, walls, closed doors, cracked walls and locked doors stop discovery. Trees and
		// other tiles do not, though blocksSight treats trees as opaque.
		if ((getTile(x,y) != EMPTY) && (getTile(x,y) != WALL) &&
			(getTile(x,y) != CLOSED_DOOR) && 
			(getTile(x,y) != CRACKED_WALL) &&
			(getTile(x,y) != CLOSED_LOCKED_DOOR)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Indicate that we have discovered a given location (i.e. we should render it)
	 * 
	 * @param x The x location to render
	 * @param y The y location to render
	 */
	public void discover(int x, int y) {
		// The flood starts from the four neighbours, not the given tile itself, so walls can be
		// revealed by standing next to them.
		ArrayList<Location> list = new ArrayList<Location>();
		list.add(new Location(x+1,y));
		list.add(new Location(x-1,y));
		list.add(new Location(x,y-1));
		list.add(new Location(x,y+1));
		
		while (list.size() > 0) {
			Location loc = list.remove(0);
			discoverImpl(loc.x, loc.y, list);
		}
	}
	
	/**
	 * Discover an actor and set its target
	 * 
	 * @param actor The actor to discover
	 */
	private void discoverActor(Actor actor) {
		if (actor != null) {
			if (actor != player) {
				if (actor.isEvil()) {
					actor.setTarget(player);
				}
			}
		}
	}
	
	/** 
	 * The location of a tile
	 */
	private class Location {
		/** The x location referred to */
		private int x;
		/** The y location referred to */
		private int y;
		
		/**
		 * Create a new location
		 * 
		 * @param x The x location 
		 * @param y The y location 
		 */
		public Location(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		/**
		 * @see Object#hashCode()
		 */
		public int hashCode() {
			// This is consistent with equals, since equal coordinates give equal hashes.
			return (x+1)*(y+1);
		}
		
		/**
		 * @see Object#equals(Object)
		 */
		public boolean equals(Object other) {
			Location loc = (Location) other;
			
			return (loc.x == x) && (loc.y == y);
		}
	}
	
	/**
	 * Perform the discovery process for a given location
	 * 
	 * @param x The x location to discover
	 * @param y The y location to discover
	 * @param list The list to coordinate the discovery
	 */
	private void discoverImpl(int x, int y, ArrayList<Location> list) {
		if (!validLocation(x,y)) {
			return;
		}
		
		// A tile that blocks view is still marked discovered but not expanded, so the boundary
		// walls show up.
		discovered[x+(y*width)] = true;
		
		Actor actor = getActorAt(x,y);
		discoverActor(actor);

		if (!blocksView(x,y)) {
			addDiscover(x+1,y, list);
			addDiscover(x+1,y-1, list);
			addDiscover(x+1,y+1, list);
			addDiscover(x-1,y, list);
			addDiscover(x-1,y-1, list);
			addDiscover(x-1,y+1, list);
			addDiscover(x,y+1, list);
			addDiscover(x,y-1, list);
		}
	}
	
	/**
	 * Mark the location as discovered and queue it for discovery processing
	 * 
	 * @param x The x location to discover
	 * @param y The y location to discover
	 * @param list The list to coordinate the discovery
	 */
	private void addDiscover(int x, int y, ArrayList<Location> list) {
		if (!validLocation(x,y)) {
			return;
		}
		if (discovered[x+(y*width)]) {
			return;
		}
		
		// Tiles are marked when queued, so each one enters the queue at most once.
		discovered[x+(y*width)] = true;
		
		Location loc = new Location(x,y); 
		if (!list.contains(loc)) {
			list.add(loc);
		}
	}
	
	
	/**
	 * Test if a location has been discovered
	 * 
	 * @param x The x location to test
	 * @param y The y location to test
	 * @return True if this location has been discovered
	 */
	public boolean discovered(int x, int y) {
		if (!validLocation(x,y)) {
			return false;
		}
		
		return discovered[x+(y*width)];
	}
	
	/**
	 * Check if there is a line of path clear between two points
	 * taking the mover size into account
	 * 
	 * @param mover The actor doing the moving
	 * @param target The target actor that is not treated as blocking
	 * @param sx The x coordinate the starting point
	 * @param sy The y coordinate the starting point
	 * @param ex The x coordinate the ending point
	 * @param ey The y coordinate the ending point
	 * @return True if there is an unblocked line between the two points
	 */
	public boolean hasLOM(Actor mover, Actor target, int sx, int sy, int ex, int ey) {
		if (!hasLOM(mover,target,sx,sy,ex,ey,0.5f,0.5f)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Check if there is a line of path clear between two points
	 * taking the mover size into account
	 * 
	 * @param mover The actor doing the moving
	 * @param target The target actor that is not treated as blocking
	 * @param sx The x coordinate the starting point
	 * @param sy The y coordinate the starting point
	 * @param ex The x coordinate the ending point
	 * @param ey The y coordinate the ending point
	 * @param ox Offsets for real path testing
	 * @param oy Offsets for real path testing
	 * @return True if there is an unblocked line between the two points
	 */
	private boolean hasLOM(Actor mover, Actor target, 
			               int sx, int sy, int ex, int ey, float ox, float oy) {
		int xd = Math.abs(ex-sx);
		int yd = Math.abs(ey-sy);
		// Samples are taken every half tile along the longer axis, starting from the tile centre.
		// For example, (2,3) to (6,4) gives 8 steps of dx 0.5 and dy 0.125. Identical start and
		// end give zero steps, so the result is true without any test.
		int steps = Math.max(xd,yd)*2;
		
		float xp = sx+ox;
		float yp = sy+oy;
		float dx = (ex-sx) / (float) steps;
		float dy = (ey-sy) / (float) steps;
		for (int i=0;i<steps;i++) {
			for (int x=0;x<mover.getWidth();x++) {
				for (int y=0;y<mover.getHeight();y++) {
					if (blocksMovement(mover, target, ((int) xp)+x, ((int) yp)+y, false)) {
						return false;
					}
				}
			}
			
			xp += dx;
			yp += dy;
		}
		
		return true;
	}
	
	/**
	 * Check if there is a line of sight clear between two points
	 * 
	 * @param viewer The entity that is looking
	 * @param sx The x coordinate the starting point
	 * @param sy The y coordinate the starting point
	 * @param ex The x coordinate the ending point
	 * @param ey The y coordinate the ending point
	 * @return True if there is an unblocked line between the two points
	 */
	public boolean hasLOS(Actor viewer, int sx, int sy, int ex, int ey) {
		// The line counts as clear if the centre, or any of four points 0.1 off it, sees through.
		// This keeps near-grazing corners from hiding a target.
		if (hasLOS(viewer,sx,sy,ex,ey,0.5f,0.5f)) {
			return true;
		}
		if (hasLOS(viewer,sx,sy,ex,ey,0.4f,0.4f)) {
			return true;
		}
		if (hasLOS(viewer,sx,sy,ex,ey,0.6f,0.4f)) {
			return true;
		}
		if (hasLOS(viewer,sx,sy,ex,ey,0.4f,0.6f)) {
			return true;
		}
		if (hasLOS(viewer,sx,sy,ex,ey,0.6f,0.6f)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Check if there is a line of sight clear between two points
	 * 
	 * @param viewer The entity that is looking
	 * @param sx The x coordinate the starting point
	 * @param sy The y coordinate the starting point
	 * @param ex The x coordinate the ending point
	 * @param ey The y coordinate the ending point
	 * @param ox Offsets for real path testing
	 * @param oy Offsets for real path testing
	 * @return True if there is an unblocked line between the two points
	 */
	private boolean hasLOS(Actor viewer, int sx, int sy, int ex, int ey, float ox, float oy) {
		int xd = Math.abs(ex-sx);
		int yd = Math.abs(ey-sy);
		int steps = Math.max(xd,yd)*2;
		
		float xp = sx+ox;
		float yp = sy+oy;
		float dx = (ex-sx) / (float) steps;
		float dy = (ey-sy) / (float) steps;
		for (int i=0;i<steps;i++) {
			if (blocksSight(viewer, (int) xp, (int) yp)) {
				return false;
			}
			
			xp += dx;
			yp += dy;
		}
		
		return true;
	}
	
	/**
	 * Check to see if a given location blocks sight
	 * 
	 * @param viewer The entity thats viewing the location
	 * @param x The x coordinate of the location to check
	 * @param y The y coordinate of the location to check
	 * @return True if the block is blocking sight
	 */
	private boolean blocksSight(Actor viewer, int x, int y) {
		if ((getTile(x,y) == CLOSED_DOOR) || 
			(getTile(x, y) == CRACKED_WALL)) {
			return true;
		}
		if ((getTile(x, y) == TREE) || 
			(getTile(x,y) == SNOW_TREE) || 
		    (getTile(x,y) == CACTUS)  || 
		    (getTile(x,y) == JUNGLE_TREE) || 
		    (getTile(x,y) == DEAD_TREE)) {
			return true;
		}
		
		Actor actor = getActorAt(x,y);
		if (actor != null) {
			if (viewer != actor) {
				if (actor.blocksMovement()) {
					// Blocking actors block sight only when they carry nothing and are not evil.
					// The viewer never blocks its own sight.
					if ((actor.getInvent() == null) || (actor.getInvent().getSize() == 0)) {
						if (!actor.isEvil()) {
							return true;
						}
					}
				}
			}
		}
		
		return !clear(null, x, y);
	}


	/**
	 * Check whether a location can be accessed
	 * 
	 * @param mover The entity waiting to access the location
	 * @param x The x coordinate of the location to check
	 * @param y The y coordinate of the location to check
	 * @return True if the location can be accessed by an entiry
	 */
	public boolean clear(Actor mover, int x, int y) {
		// With no mover, void and walls are never clear. A mover that is not ghost-like is
		// rejected only by WALL here.
		if ((getTile(x,y) == EMPTY) || (getTile(x, y) == WALL)) {
			if (mover == null) {
				return false;
			}
			if (!mover.getType().getActorEventOptions().isGhostLike(mover)) {
				if (getTile(x, y) == WALL) {
					return false;
				}
			}
		}
		// Locked doors are clear only for the player, and only while the player holds a key.
		if (getTile(x,y) == CLOSED_LOCKED_DOOR) {
			if (mover == null) {
				return false;
			}
			if (mover != player) {
				return false;
			} else {
				if (!mover.getStats().hasKey()) { 
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Remove all dead actors (combat or item actions) from the level
	 */
	public void checkForDeadActors() {
		boolean foundEvil = false;
		int evilCount = 0;
		
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			if (actor.isDead()) {
				removeActor(actor);
				// removeActor moved the last actor into index i, so stepping back makes the next
				// pass examine that actor instead of skipping it.
				i--;
				
				if ((!actor.isObject()) && (!actor.getType().getActorEventOptions().isStatic())) {
					// When a pet dies, anyone targeting it switches to the player, and the owner's
					// pet slot is emptied.
					if (actor.isPet()) {
						for (int j=0;j<actors.size();j++) {
							Actor attacker = actors.get(j);
							if (attacker.getTarget() == actor) {
								attacker.setTarget(model.getPlayer());
							}
						}
						actor.getOwner().setPet(null);
					} else {
						//  drop any carried items on the ground
						if (actor.getInvent() != null) {
							// ensure the ignored items are removed
							if (model.ignoreJunkItems()) {
								actor.getType().removeJunk(actor.getInvent());
							}
							
							if ((actor.getInvent().getCount() == 0) || (actor.getType().getActorEventOptions().isStatic())) {
								// no items being held, don't create a bag
							} else {
								// Loot drops as a bag, replacing a non-attackable object in the
								// cell. It moves up past any liquid so that it rests on dry
								// ground.
								ObjectActor bag = new ObjectActor(model, ActorTypes.getByName("Bag"), actor.getInvent());
								ObjectActor current = (ObjectActor) getObjectActorAt(actor.getX(), actor.getY());
								
								if (current != null) {
									if (!current.isAttackable()) {
										current.removeFromMap(true);
									}
								}
								
								addActor(bag);
								int bx = actor.getX();
								int by = actor.getY();
								while ((getTile(bx,by) == LAVA) || 
									   (getTile(bx,by) == WATER)) {
									by--;
								}
								bag.setLocation(bx, by);
							}
						}
					}
				}
			} else {
				if ((actor.isEvil()) && !actor.isPlayer()) {
					foundEvil = true;
					evilCount++;
				}
			}
		}
		
		// This fires only once per map, the first time no living evil non-player remains. It also
		// removes the exit gate.
		if ((evilAlive) && (!foundEvil)) {
			evilAlive = false;
			model.fireEvent("clear", "");
			model.showMessage("Level is Cleared of Evil!", 0xffff00, false);
			
			if (gate != null) {
				removeActor(gate);
			}
		}
	}
	
	/**
	 * Count the monsters near the player that currently have a target,
	 * used to check whether it would be safe to do some actions for
	 * the level i.e. / heal, rest etc
	 * 
	 * @return The number of nearby monsters with a target
	 */
	public int validMonsterCount() {
		int count = 0;
		
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			
			int dx = Math.abs(actor.getX()-player.getX());
			int dy = Math.abs(actor.getY()-player.getY());
			
			// Only actors within 15 tiles on both axes of the player count.
			if ((dx > 15) || (dy > 15)) {
				continue;
			}
			if ((actor == player) || (actor.isDead()) || (actor.getTarget() == null)) {
				continue;
			}
			
			count++;
		}
		
		return count;
	}
	
	/**
	 * Get a list of actors in the vicinity of the player. 
	 * Actors are sorted closes to furthest from the player. 
	 * 
	 * @param rangeWidth The width to check for actors within
	 * @param rangeHeight The height to check for actors within
	 * @return A list of actors
	 */
	public ArrayList<Actor> getActorsInRange(int rangeWidth, int rangeHeight) {
		ArrayList<Actor> results = new ArrayList<Actor>();
		
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			
			if (actor.isObject()) {
				continue;
			}
			
			if (actor.isPet()) {
				continue;
			}
			
			if (!player.canAttack(actor)) {
				continue;
			}
			
			int dx = Math.abs(actor.getX()-player.getX());
			int dy = Math.abs(actor.getY()-player.getY());
			
			if (discovered(actor.getX(), actor.getY())) {
				if ((dx <= rangeWidth) && (dy <= rangeHeight)) {
					if (actor != player) {
						int totalDistance = dx+dy;
						boolean added = false;
						
						// This is insertion by Manhattan distance. Equal distances keep their
						// discovery order because the comparison is strict.
						for (int n=0;n<results.size();n++) {
							Actor actorN = results.get(n);
							int currentDistance = Math.abs(actorN.getX()-player.getX()) + Math.abs(actorN.getY() - player.getY());
							
							if (currentDistance > totalDistance) {
								results.add(n, actor);
								added = true;
								break;
							}
						}
						
						if (!added) {
							results.add(actor);
						}
					}
				}
			}
		}
		
		return results;
	}

	/**
	 * Allow all (or enough) monsters to action
	 * 
	 * @param range The range to allow actions within
	 * @return The actor that performed an action or null if none did
	 */
	public Actor actMonsters(int range) {
		// nextToAct persists between calls, so a round is spread across calls. Each call returns
		// the first actor whose act() reports an action, and the index resets once the list is
		// exhausted.
		while (nextToAct < actors.size()) {
			Actor actor = actors.get(nextToAct);
			nextToAct++;
			
			if ((actor == player) || (actor.isPet())) {
				continue;
			}
			
			int actorRange = range;
			
			// Actors larger than one tile on both axes get three times the range. For example,
			// range 8 becomes 24.
			if ((actor.getWidth() > 1) && (actor.getHeight() > 1)) {
				actorRange *= 3;
			}
			
			int dx = Math.abs(actor.getX()-player.getX());
			int dy = Math.abs(actor.getY()-player.getY());
			
			// Actors out of range still get offscreenAct every round.
			if ((dx > actorRange) || (dy > actorRange)) {
				actor.offscreenAct();
				continue;
			}

			if (actor.isAggro()) {
				discoverActor(actor);
			}
			
			if ((actor.getTarget() != null) || (actor.isObject())) {
				if (actor.act()) {
					return actor;
				}
			}
		}
		
		nextToAct = 0;
		return null;
	}

	/**
	 * An NPC on the map was interacted with
	 * 
	 * @param name The name of the NPC that was interacted with
	 * @param context The context in which the NPC has been interacted with
	 * @param model The model in which game state can be proved
	 * @return True if the interaction was handled
	 */
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		return false;
	}

	/**
	 * Set the end location of the map
	 * 
	 * @param x The x position of the end
	 * @param y The y position of the end
	 */
	public void setEnd(int x, int y) {
		endX = x;
		endY = y;
	}

	/**
	 * Tell the map level we're leaving
	 */
	public void leave() {
		// default no op
	}

	/**
	 * Tell the map level we're going to be entering
	 */
	public void enter() {
		// default no op
	}

	/**
	 * Update the stats for the actors given a level index (e.g. for fast
	 * travelled maps)
	 * 
	 * @param levelIndex The level index to move up to
	 */
	public void adjustStats(int levelIndex) {
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			actor.upgrade(levelIndex);
		}
	}

	/**
	 * Remove an actor from the known actor list
	 * 
	 * @param actor The actor to be removed
	 */
	public void removeActorFromList(Actor actor) {
		actors.remove(actor);
	}
	
	/**
	 * Check if a given location can be obscured by a tomb or
	 * similar structure
	 * 
	 * @param x The x coordinate to test
	 * @param y The y coordinate to test
	 * @return True if thie location can be obscured
	 */
	public boolean canObscure(int x, int y) {
		if (getTile(x,y) == STAIRS_UP) {
			return false;
		}
		if (getTile(x,y) == STAIRS_DOWN) {
			return false;
		}
		if (getTile(x,y) == WATER) {
			return false;
		}
		if (getTile(x,y) == LAVA) {
			return false;
		}
		
		return true;
	}

	/**
	 * Teleport the actor to a random spot 
	 * 
	 * @param actor The actor to tp
	 * @return True if the teleport was successful
	 */
	public boolean randomTeleport(Actor actor) {
		Random random = new Random();
		
		// Up to 100 random tries with an unseeded generator. Only floor tiles inside unlocked
		// rooms are accepted.
		for (int i=0;i<100;i++) {
			int tx = random.nextInt(getWidth());
			int ty = random.nextInt(getHeight());
			
			if (getTile(tx,ty) == FLOOR) {
				if (!blocked(actor, null, tx, ty, false)) {
					Room room = getRoomAt(tx, ty);
					if (room != null) {
						if (!room.isLocked()) {
							actor.setLocation(tx, ty);
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Set the path finder used by this map
	 * 
	 * @param finder The path finder to be used by this map
	 */
	public void setPathFinder(PathFinder finder) {
		this.pathFinder = finder;
	}
	
	/**
	 * Find a path for an entity
	 * 
	 * @param mover The entity moving on the map
	 * @param tx The target x location
	 * @param ty The target y location
	 * @param max The maximum distance we'll look for a path
	 * @param ignoreFinalOccupation True if we want to ignore any occupier in final location
	 * @param runAway True if we want to run away from the target location/entity
	 * @return The path found between the two entities or null if one can't be found in the limited number of stesp
	 */
	public Path findPath(Actor mover, int tx, int ty, int max, boolean ignoreFinalOccupation, boolean runAway) {
		return pathFinder.findPath(mover, tx, ty, max, ignoreFinalOccupation, runAway);
	}
}
