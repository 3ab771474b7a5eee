package org.newdawn.touchquest.data.map.towns;

import java.util.Random;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.script.Script;

/**
 * Basics required for generation of a map of cells
 * 
 */
public abstract class OverlandMap extends Map
{
	/** The tile that represents fencing aroung the map */
	public static final int FENCE = 7;
	/** The tile that represents flooring in the town */
	public static final int TILED_FLOOR = 9;
	/** The tile that represents side walls in the town */
	public static final int SIDE_WALL = 8;
	
	/** The magic number based random */
	protected Random rand;
	/** The x coordiante of this map in the world grid */
	private int mx;
	/** The y coordiante of this map in the world grid */
	private int my;
	
	/** True if the existance of dungeons on this map has been checed */
	private boolean checkedDungeons = false;
	/** True if there are dungeons on this map */
	private boolean hasDungeons = false;
	
    /**
     * Creates a map with structure only
     * @param model The model responsible for the map
     * @param w The width of the map in tiles
     * @param h The height of the map in tiles
     * @param mx The x index of this map in the grid of maps
     * @param my The y index of this map in the grid of maps
     */
    public OverlandMap(Model model, int w, int h, int mx, int my)
    {
    	super(model, w, h);
    	
    	evilAlive = false;
    	
    	this.mx = mx;
    	this.my = my;
    	
    	// Maps built without a model are not registered.
    	if (model != null) {
    		model.registerOverland(this);
    	}
    }

    /**
     * Get the X coordinate of this overlard map in the grid
     * 
     * @return The X coordinate of this overlard map in the grid
     */
    public int getMX() {
    	return mx;
    }

    /**
     * Get the Y coordinate of this overlard map in the grid
     * 
     * @return The Y coordinate of this overlard map in the grid
     */    
    public int getMY() {
    	return my;
    }
    
    /**
     * Get the name of the dungeons that exist on this map
     * 
     * @return The name of the dungeons to creeate on this map
     */
	public String getDungeonName() {
		return "";
	}

	/**
	 * The index of the tile to use as the overland tileset for this map
	 * 
	 * @return The index to use to represent this map
	 */
    public int getTileset() {
    	return 112;
    }
    
    /**
     * Generate the map
     * 
     * @param seed The seed to vary this map's layout slightly
     * @param up True if the player is coming from above
     * @param generateExit True if we should generate an exit
     */
    public void generate(long seed, boolean up, boolean generateExit)
    {
    	// The seed argument is not used. A fixed seed of 0 makes every generation of a map come
    	// out the same. rand is first assigned here, so scatterMonsters and createTrees must run
    	// after generate().
    	rand = new Random(0);
    }
    
	/**
	 * Check if there are any dungeons on this map
	 * 
	 * @return True if there are dungeons on this map
	 */
    public boolean hasDungeons() {
		// The scan runs once and the result is cached, so later tile changes are not seen,
		// including those from a later generate(). STAIRS_DOWN is what center() places.
		if (!checkedDungeons) {
			checkedDungeons = true;
			for (int x=0;x<getWidth();x++) {
				for (int y=0;y<getHeight();y++) {
					if (getTile(x,y) == STAIRS_DOWN) {
						hasDungeons = true;
					}
				}
			}
		}
		
		return hasDungeons;
	}

/**
	 * Create a tile of ground in the centre of the town, with steps down into the dungeon
	 * 
	 * @param cx The x location of the centre tile
	 * @param cy The y location of the centre tile
	 */
    protected void center(int cx, int cy)
    {
    	center(cx,cy,"Beware! / / Evil dwells beneath. Step carefully adventurer!");
    }

    /**
     * Generate a centre peice of ground at a given location
     * 
     * @param cx The x location of the tile to make the center
     * @param cy The y location of the tile tp make the center
     * @param msg The message to put on the sign to make the player go away
     */
	protected void center(int cx, int cy, String msg) {
		// Lays a 3x3 floor around the centre. For example, centre (10,10) covers 9 to 11 on both
		// axes before the centre becomes STAIRS_DOWN. The start point is one tile to the right, and
		// the sign stands two tiles below on a tile reset to FLOOR.
		for (int x=-1;x<2;x++) {
			for (int y=-1;y<2;y++) {
				setTile(cx+x,cy+y,TILED_FLOOR);
			}
		}
		setTile(cx,cy,STAIRS_DOWN);
		
		this.startX = cx+1;
		this.startY = cy;
		
		Actor sign = createSign(msg);
		addActor(sign);
		
		sign.setLocation(cx,cy+2);
		setTile(cx,cy+2,FLOOR);
	}

	/**
	 * Create a house at a given location
	 * 
	 * @param xp The x location of the house
	 * @param yp The y loaction of the house
	 * @param width The width of the house to craete
	 * @param height The height of the house to create
	 * @param xo The x offset of the back wall and door
	 * @param yo The y offset of the back wall and door
	 * @param message The message to be displayed on the sign outside the house
	 */
    protected void house(int xp, int yp, int width, int height, int xo, int yo, String message)
    {
    	for (int x=0;x<width;x++) {
    		for (int y=0;y<height;y++) {
    			setTile(x+xp,y+yp,TILED_FLOOR);
    			if ((x > 0) && (y > 0) && (x < width-1) && (y < height-1)) {
    				discovered[x+xp+((y+yp)*this.width)] = false;
    			}
    		}
    	}
    	for (int y=0;y<height;y++) {
			setTile(xp,yp+y,SIDE_WALL);
			setTile(xp+width-1,yp+y,SIDE_WALL);
    	}
    	// Top and bottom rows get SIDE_WALL where the row beneath already holds WALL or SIDE_WALL,
    	// otherwise WALL. Top-row corners are skipped and keep their SIDE_WALL. Bottom-row corners
    	// are checked against the row just below the house.
    	for (int x=0;x<width;x++) {
    		if ((x != 0) && (x != width-1)) {
    			int below = getTile(xp+x,yp+1);
    			setTile(xp+x,yp,(below == WALL) || (below == SIDE_WALL) ? SIDE_WALL : WALL);
    		}
    		int below = getTile(xp+x,yp+height);
    		setTile(xp+x,yp+height-1,(below == WALL) || (below == SIDE_WALL) ? SIDE_WALL : WALL);
    	}
    	
    	// createSign accepts null, but the sign is only added to the map when there is a message.
    	Actor sign = createSign(message);
    	if (message != null) {
    		addActor(sign);
    	}
	
		// The CLOSED_DOOR tile replaces a wall, and clear() does not block it. Example: xp=2, yp=3,
		// width=5, height=4, yo=1 puts the door at (4,6) and the sign at (3,7). If several offsets
		// match, each gets a door, and the sign goes where the last matching branch puts it.
		if (xo == 1) {
			setTile(xp+width-1,yp+(height/2),CLOSED_DOOR);
			if (message != null) {
				sign.setLocation(xp+width,(yp+height/2)-1);
			}
		}
		if (yo == 1) {
			setTile(xp+(width/2),yp+height-1,CLOSED_DOOR);
			if (message != null) {
				sign.setLocation(xp-1+(width/2),yp+height);
			}
		}
		if (xo == -1) {
			setTile(xp,yp+(height/2),CLOSED_DOOR);
			if (message != null) {
				sign.setLocation(xp-1,(yp+height/2)+1);
			}
		}
		if (yo == -1) {
			setTile(xp+(width/2),yp,CLOSED_DOOR);
			if (message != null) {
				sign.setLocation(xp+1+(width/2),yp-1);
			}
		}
	}
 
    /* (non-Javadoc)
     * @see org.newdawn.touchquest.data.map.Map#validMonsterCount()
     */
    public int validMonsterCount()
    {
    	return 0;
    }
    
    /**
     * The index of the base level of the dungeons on this map
     * 
     * @return The base level index for this map
     */
	public int getDungeonBase()
    {
    	return 0;
    }
	public int getDungeonCount() {return 0;}    

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.Map#playerMovedTo(int, int)
	 */
	public void playerMovedTo(int x, int y) 
	{
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.Map#getID()
	 */
	public abstract String getID();
	
	/**
	 * Remove all actors except the player, pets and attackable objects (signs, graves, furniture
	 * and people stay; blood splats go)
	 */
	public void clearActive()
	{
	    // Only the player, pets and attackable ObjectActors are kept. Every other actor is
	    // removed, non-attackable objects included.
	    for (int i=0;i<actors.size();i++)
	    {
	        Actor actor = actors.get(i);
	        if ((actor != model.getPlayer()) && (!actor.isPet()) && ((!(actor instanceof ObjectActor) || (!actor.isAttackable())))) {
	            removeActor(actors.get(i));
	            // Stepping back assumes removeActor drops the entry from actors, so the next actor
	            // now sits at index i.
	            i--;
	        }
	    }
	}

	public void setActive(Actor actor)
	{
	    actor.setTarget(model.getPlayer());
	}
	
	public abstract void regenerateMonsters();
	

	/**
	 * Create a smattering of monster actors
	 * 
	 * @param xp The x location of the area of scattering
	 * @param yp The y location of the area of scattering
	 * @param width The width of the area to scatter
	 * @param height The height of the area to scatter
	 * @param type The type of monster to scatter
	 * @param chance The chance of a monster alive in any given cell
	 */
	public void scatterMonsters(int xp, int yp, int width, int height, ActorType type, int chance)
	{
		// Integer division: a 20x10 area with chance 50 gives 4 monsters, and a chance of 0 throws
		// ArithmeticException. Each monster gets up to 10 random spots and is dropped if none
		// passes.
		int total = (width * height) / chance;
		Actor testActor = new Actor(model, type, false);
		
		for (int i=0;i<total;i++) {
			for (int n=0;n<10;n++) {
				int x = xp + rand.nextInt(width);
				int y = yp + rand.nextInt(height);
				
				boolean clear = true;
				for (int xs=0;xs<type.getDefaultWidth();xs++) {
					for (int ys=0;ys<type.getDefaultHeight();ys++) {
						if (getTile(x+xs,y+ys) != FLOOR) {
							clear = false;
						}
						if (getActorAt(x+xs,y+ys) != null) {
							clear = false;
						}
						// A spot is rejected when all four orthogonal neighbours are blocked, so a
						// new monster never starts boxed in.
						if (blocked(testActor, null, x-1, y, true) && blocked(testActor, null, x+1, y, true) && blocked(testActor, null, x, y-1, true) && blocked(testActor, null, x, y+1, true)) {
							clear = false;
						}							
					}
				}
				
				if (clear) {
					// Monsters placed here search 4 tiles and are set on the player by setActive.
					Actor actor = createWanderingMonster(type, 4);
					add(actor,x,y);
					setActive(actor);
					break;
				}
			}
		}
	}		
    
    /* (non-Javadoc)
     * @see org.newdawn.touchquest.data.map.Map#clear(org.newdawn.touchquest.data.common.Actor, int, int)
     */
    public boolean clear(Actor mover, int x, int y)
    {
    	// EMPTY, WALL, SIDE_WALL and FENCE block movement. Every other tile is passable.
    	if ((getTile(x,y) == EMPTY) || (getTile(x,y) == WALL)) {
    		return false;
    	}
    	if (getTile(x,y) == SIDE_WALL) {
    		return false;
    	}
    	if (getTile(x,y) == FENCE) {
    		return false;
    	}
    	
        return true;
    }

    /**
     * Get the name that this map should use on maps to represent it
     * 
     * @return The name that this map should use on maps to represent it
     */
    public abstract String getTownMapID();
    
    /**
     * Get the name of this map
     *
     * @return The name of this map
     */
    public abstract String getName();

    /**
     * Add an actor to the map at the given location
     * 
     * @param actor The actor to be added
     * @param x The x location of the actor to be added
     * @param y The y location of the actor to be added
     */
    protected void add(Actor actor, int x, int y)
    {
		addActor(actor);
		actor.setLocation(x,y);
    }
    
    /**
     * Create an object representing a chair
     * 
     * @return The actor representing the chair
     */
    protected Actor createChair()
    {
		ActorType type = new ActorType(-1, "Chair", 123, 1, 1, 123, true, false);
		return new ObjectActor(model, type);
    }

    /**
     * Create an object representing a table
     * 
     * @return The actor representing the table
     */
    protected Actor createTable()
    {
		ActorType type = new ActorType(-1, "Table", 122, 1, 1, 122, true, false);
		return new ObjectActor(model, type);
    }

    /**
     * Create the actor representing a bookcase
     * 
     * @return The new actor representing a bookcase
     */
    protected Actor createBookcase()
    {
		ActorType type = new ActorType(-1, "Bookcase", 124, 1, 1, 124, true, false);
		return new ObjectActor(model, type);
    }
    
    /**
     * Create a number of graves 
     * 
     * @param x The x location of hte graves
     * @param y The y location of the graves
     * @param width The width of the graves to area
     * @param height The height of the graves to area
     */
    protected void createGraves(int x, int y, int width, int height)
    {
    	// Graves are placed every 2 tiles across and every 3 down. For example, width 5 and height
    	// 6 give columns x, x+2, x+4 and rows y, y+3, so 6 graves.
    	for (int xp=x;xp<x+width;xp+=2) {
         	for (int yp=y;yp<y+height;yp+=3) {
        		Actor grave = createGrave("A fallen warrior");
        		add(grave, xp, yp);
        	}
        }
    }

    
    /**
     * Create an actor representing a single grave with a gravestone
     * 
     * @param message The message to be written on the gravestone
     * @return The actor re presenting the grave stone
     */
    protected Actor createGrave(String message)
    {
		ActorType type = new ActorType(-1, "Grave", 121, 1, 1, 121, true, false);
		type.setDescription(message);
		return new ObjectActor(model, type);
    }

    /**
     * Create a number of oak trees
     * 
     * @param x The x location of the trees
     * @param y The y location of the trees
     * @param width The width of the area to fill with trees
     * @param height The height of the area to fill with trees
     */
    protected void createTrees(int x, int y, int width, int height)
    {
    	createTrees(x,y,width,height,TREE);
    }
    
	/**
	 * Create a number of trees in an area
	 * 
	 * @param x The x location of the trees
	 * @param y The y location of the trees
	 * @param width The width of the area to fill with trees
	 * @param height The height of the area to fill with trees
	 * @param type The type of trees to generate
	 */
    protected void createTrees(int x, int y, int width, int height, int type)
    {
    	for (int xp=x;xp<x+width;xp++) {
         	for (int yp=y;yp<y+height;yp++) {
         		boolean foundSpace = true;
          		for (int xo=-1;xo<2;xo++) {
         			for (int yo=-1;yo<2;yo++) {
         				// A tree goes only where the whole 3x3 block is FLOOR. A planted tree
         				// changes its own tile, so as long as type is not FLOOR, later cells next to
         				// it fail this check and trees never touch, even diagonally.
         				if (getTile(xp+xo, yp+yo) != FLOOR) {
         					foundSpace = false;
         				}
         			}
         		}
  
         		if (foundSpace) {
                   	// nextInt(10) > 4 holds for 5 to 9, so each free cell gets a tree half the
                   	// time.
                   	if (rand.nextInt(10) > 4) {
        				setTile(xp,yp,type);
        			}
         		}
        	}
        }
    }
    
    /**
     * Create a sign actor to be place in the world
     * 
     * @param message The message to be written on the sign
     * @return The actor representing the sign
     */
    protected Actor createSign(String message)
    {
    	if (message == null) {
    		message = "";
    	}
		ActorType type = new ActorType(-1, "Sign", 120, 1, 1, 120, true, false);
		type.setDescription(message);
		return new ObjectActor(model, type);
    }
    
    /**
     * Create a wandering monster actor to be placed on the map
     *
     * @param type The type of monster to be created
     * @param distance The maximum search distance of the monster 
     * @return The actor representing the new monster
     */
    public Actor createWanderingMonster(ActorType type, int distance)
    {
	    Actor monster = new Actor(model, type, false);
	    monster.setSearchDistance(distance);
        monster.setWandering(true);
        
        // A fresh unseeded Random, so loot differs on every call even though the layout uses the
        // fixed-seed rand.
        Random rand = new Random();
        int itemCount = type.getItemCount(rand);
        // Stacking is switched off before any item is added. Equippable items are flagged as
        // equipped as they go in.
        monster.getInvent().setStacking(false);
        for (int i=0;i<itemCount;i++) {
            Item item = type.getItem(model, model.getPlayer(), rand);
            if (item != null) {
                monster.getInvent().addItem(item);
                if (item.getType().canEquip()) {
                    item.setEquipped(true);
                }
            }
        }

	    return monster;
    }
    
    /**
     * Create a new NPC to be placed somewhere on the map
     * 
     * @param name The name of the NPC to be created
     * @param message The message the NPC will give when the player asks for hello
     * @param icon The index of the icon to be used to represent the NPC
     * @param portrait The index of the potrait to use for the NPC
     * @return The actor representing the newly create NPC
     */
    protected Actor createNPC(String name, String message, int icon, int portrait)
    {
		ActorType type = new ActorType(-1, name, icon, 1, 1, portrait, true, false);
		type.setDescription(message);
		ObjectActor actor = new ObjectActor(model, type); 
		// Default activation range; NpcMapInput overrides it with its own range.
		actor.setActivateRange(3);
		
		return actor;
    }

    /**
     * Create a new NPC to be placed somewhere on the map
     * 
     * @param name The name of the NPC to be created
     * @param script The script the NPC runs when activated
     * @param icon The index of the icon to be used to represent the NPC
     * @param portrait The index of the potrait to use for the NPC
     * @return The actor representing the newly create NPC
     */
    protected Actor createNPC(String name, Script script, int icon, int portrait)
    {
		ActorType type = new ActorType(-1, name, icon, 1, 1, portrait, true, false);
		ObjectActor actor = new ObjectActor(model, type);
		actor.setScript(script);
		actor.setActivateRange(3);
		
		return actor;
    }

	public void removeBags() {
		for (int x=0;x<width;x++) {
			for (int y=0;y<height;y++) {
				Actor actor = getActorAt(x,y);
				if ((actor != null) && (actor.getType().getName().equals("Bag"))) {
					actor.removeFromMap(true);
				}
			}
		}
	}
    
}
