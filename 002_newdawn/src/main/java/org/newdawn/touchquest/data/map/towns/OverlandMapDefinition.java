package org.newdawn.touchquest.data.map.towns;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Levels;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * The definition of the overland map in XML format
 *
 */
public class OverlandMapDefinition extends OverlandMap {
	/** The width of the map from file in tiles */
	private int mapWidth;
	/** The height of the map from file in tiles */
	private int mapHeight;
	/** The index of the tileset to use to represent this map */
	private int mapTileset;
	/** The ID of the map as defined in file */
	private String id;
	/** The ID thats is used to represent this map in the world map */
	private String townMapID;
	/** The name of this map */
	private String name;
	/** True if we should render a border around the edges of the map */
	private boolean closeEdge;
	/** The inputs read from file */
	private ArrayList<MapInput> inputs = new ArrayList<MapInput>();
	/** The spawn crteria read from file */
	private ArrayList<Spawn> spawns = new ArrayList<Spawn>();
	/** The data model to use to store data */
	private Model dataModel;
	/** The base of the dungeons that might be found on this map */
	private String dungeonBase;
	/** The number of dungeons that might be found on this map */
	private int dungeonCount;
	/** The description of this placed read from file */
	private String description;
	/** True if this map is hidden */
	private boolean hidden;
	/** True if this map should be rebuilt regularly */
	private boolean rebuild;
	/** The game ocntext to use for script parsing of dynamically generated maps */
	private GameContext gameContext;
	/** The reference identifier of the map from a file */
	private String refName;

	/**
	 * Create a new map with details and forward on params to super class
	 * 
	 * @param context The game context used to load map definitions
	 * @param model The data model to send unto spawn monsters
	 * @param width The width of the map in tiles
	 * @param height The height of the map in tiles
	 * @param rebuild True if the map should be rebuilt on entry
	 * @param mx The x location of the map on the world map
	 * @param my the y location of the map on the world map
	 */
	public OverlandMapDefinition(GameContext context, Model model, int width, int height, boolean rebuild, int mx, int my) {
		super(model, width, height, mx, my);
		
		gameContext = context;
		
		this.rebuild = rebuild;
		mapWidth = width;
		mapHeight = height;
		dataModel = model;
	}

	/**
	 * Set the reference name of the map
	 * 
	 * @param name The reference name of the map
	 */
	public void setRef(String name) {
		this.refName = name;
	}
	
	/**
	 * Check if this map is hidden
	 * 
	 * @return True if this map is hidden
	 */
	public boolean hidden() {
		return hidden;
	}
	
	/**
	 * MOdify the map's parameters
	 * 
	 * @param name The ID of the map
	 * @param tileset The index of the tile to render the map with
	 * @param townMapID The ID of the town map for thsi map
	 * @param mapName The name of the map
	 * @param closeEdge True if we should close of each edge of the map
	 * @param dungeonBase The base level of the dungeon on this level
	 * @param dungeonCount The number of dungeon on this level
	 * @param description The description of this map
	 * @param hidden True if this map is hidden
	 */
	public void configure(String name, int tileset, String townMapID, String mapName, boolean closeEdge, String dungeonBase, int dungeonCount, String description, boolean hidden) {
		// name becomes the ID returned by getID(), while mapName is what getName() returns.
		this.id = name;
		this.mapTileset = tileset;
		this.townMapID = townMapID;
		this.name = mapName;
		this.closeEdge = closeEdge;
		this.dungeonBase = dungeonBase;
		this.dungeonCount = dungeonCount;
		this.description = description;
		this.hidden = hidden;
	}
	
	/**
	 * get the description of this map
	 * 
	 * @return The description of this map
	 */
	public String getDescription() {
		return description;
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getTileset()
	 */
	public int getTileset() {
		return mapTileset;
	}

	/**
	 * Add an input to this map
	 * 
	 * @param input The input to add
	 */
	public void addInput(MapInput input) {
		inputs.add(input);
	}
	
	/**
	 * Add a spawn creteria to th emap
	 * 
	 * @param spawn The spawn creteria to add to th emap
	 */
	public void addSpawn(Spawn spawn) {
		spawns.add(spawn);
	}
	
	/**
	 * Get the inputs provided in the XML
	 * 
	 * @return The inputs provided in the XML
	 */
	public ArrayList<MapInput> getInputs() {
		return inputs;
	}

	/**
	 * Generate the map
	 * 
	 * @param seed The random seed for the map
	 * @param up True if we are coming from above
	 * @param generateExit True if we should generate an exit
	 */
	public void generate(long seed, boolean up, boolean generateExit) {
		// super.generate resets rand to seed 0, so the scatter below and the inputs see the same
		// random sequence on every regeneration.
		super.generate(seed, up, generateExit);
		
		for (int x=0;x<mapWidth;x++) {
			for (int y=0;y<mapHeight;y++) {
				setTile(x,y,FLOOR);
				// About 5% of tiles get a decoration. nextDouble() > 0.95 picks them, then > 0.3
				// splits them roughly 70/30 between tiles 20 and 21. When closeEdge is set, border
				// tiles are overwritten with FENCE afterwards.
				if (rand.nextDouble() > 0.95) {
					if (rand.nextDouble() > 0.3f) {
						setTile(x,y,20);
					} else {
						setTile(x,y,21);						
					}
				}
				if (closeEdge) {
					if ((x == 0) || (y == 0) || (x == mapWidth-1) || (y == mapHeight-1)) {
						setTile(x,y,OverlandMap.FENCE);
					}
				}
			}
		}
		
		// Inputs run after the terrain, in the order they were added, so what they place sits on
		// top of it.
		for (int i=0;i<inputs.size();i++) {
			inputs.get(i).generate(this, dataModel, gameContext);
		}
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#regenerateMonsters()
	 */
	public void regenerateMonsters() {
		// Clearing first keeps repeated calls from piling up monsters.
		clearActive();
		
		for (int i=0;i<spawns.size();i++) {
			spawns.get(i).spawn(this, dataModel);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getID()
	 */
	public String getID() {
		return id;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getTownMapID()
	 */
	public String getTownMapID() {
		return townMapID;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#playerMovedTo(int, int)
	 */
	public void playerMovedTo(int x, int y) {
		for (int i=0;i<inputs.size();i++) {
			inputs.get(i).playerMovedTo(x, y, this, dataModel);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		// The first input that handles the name wins, in the order inputs were added.
		for (int i=0;i<inputs.size();i++) {
			if (inputs.get(i).invokeNPC(name, context, model)) {
				return true;
			}
		}
		
		return false;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getDungeonName()
	 */
	public String getDungeonName() {
		return dungeonBase;
	}

	public int getDungeonBase() {
		// getDungeonName returns the raw ID; this turns it into a level index through Levels.
		return Levels.getLevelIndexByID(dungeonBase);
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getDungeonCount()
	 */
	public int getDungeonCount() {
		return dungeonCount;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[OverlandMapDefinition : "+name+" ]";
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.Map#enter()
	 */
	public void enter() {
		if (refName != null) {
			try {
				// The lists are emptied so the reparse starts from nothing, since addInput and
				// addSpawn only append. A failed read is rethrown unchecked.
				spawns.clear();
				inputs.clear();
				OverlandMaps.parseInto(gameContext, this, refName);

				clearMap();
				generate(0L, false, false);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		// A referenced map that is also marked rebuild is cleared and generated twice on entry.
		if (rebuild) {
			clearMap();
			generate(0L, false, false);
		}
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.Map#leave()
	 */
	public void leave() {
		// Referenced maps drop their inputs and spawns on leaving. Until enter() reloads them, NPC
		// invocation, movement triggers and regenerateMonsters do nothing.
		if (refName != null) {
			spawns.clear();
			inputs.clear();
		}
	}
}
