package org.newdawn.touchquest.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.CombatResult;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.map.LoadedMap;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.MapStats;
import org.newdawn.touchquest.data.map.towns.ContentAccess;
import org.newdawn.touchquest.data.map.towns.OverlandMap;
import org.newdawn.touchquest.data.map.towns.OverlandMaps;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.data.script.Script;
import org.newdawn.touchquest.game.CharacterScreen;
import org.newdawn.touchquest.game.ConfirmDialog;
import org.newdawn.touchquest.game.Dialog;
import org.newdawn.touchquest.game.DialogListener;
import org.newdawn.touchquest.util.Util;

/**
 * The logical model of the game, contains the game map and level,
 * player lots of the monsters.
 * <p>
 * The model is update periodically from the main game loop
 * and provided functionality for updating state based on user 
 * interaction.
 *
 */
public class Model {
	/** The maximum level */
	public static final int MAX_LEVEL = 20;
	
	/** Events that can be triggers */
	public static final String EVENT_KILL = "kill";
	/** Activate event */
	public static final String EVENT_ACTIVATE = "activate";
	/** Quest event */
	public static final String EVENT_QUEST = "quest";
	/** Dig event */
	public static final String EVENT_DIG = "dig";
	/** Fish event */
	public static final String EVENT_FISH = "fish";
	/** Potion event */
	public static final String EVENT_POTION = "potion";
	/** Cleared event */
	public static final String EVENT_CLEARED = "clear";
	/** The penalty for using a weapon you're not trined to be good at */
	public static final float PENALTY_FOR_NOT_YOUR_WEAPON = 0.3f;
	
	/** The number of skulls */
	public static final int SKULLS = 3;
	/** The default shield */
	public static final int GOOD_SHIELD = 1;
	/** The evil shield */
	public static final int EVIL_SHIELD = 2;
	
	/** The random number generator to use */
	private Random random = new Random();
	/** The index of the tier map we're on */
	private int levelIndex = 0;
	/** The map we're currently playing on */
	private Map map;
	/** The player */
	private Actor player;
	/** The context providing callbacks into the main game */
	private ModelContext context;
	/** True if the monsters should currently act */
	private boolean monsterAct = false;
	/** The last monster to have played */
	private Actor lastMonster;
	/** The last map known on the overland */
	private OverlandMap overlandMap;
	/** The last location on the overland */
	private int overlandX;
	/** The last location on the overland */
	private int overlandY;
	/** The last stairs we went up (portals only for entry/exit of dungeons) */
	private boolean lastStairsUp;
	/** The last location on the overland before we went to the dungeon */
	private int portalOverlandX;
	/** The last location on the overland before we went to the dungeon */
	private int portalOverlandY;
	/** The last map known in a dungeon */
	private Map dungeonMap;
	/** The level we were on when we went into town */
	private int dungeonLevelIndex;
	/** The location we were at on the level we were in before we went to town */
	private int dungeonLevelX;
	/** The location we were at on the level we were in before we went to town */
	private int dungeonLevelY;
	/** The last map known in a overworld level */
	private OverlandMap dungeonOverlandMap;
	/** The actor representing the portal just created in dungeons */
	private Actor townPortalActor;
	/** The actor representing the portal just created in town or portal */
	private Actor dungeonPortalActor;
	/** The map of overland maps registered with the current model */
	private HashMap<String, OverlandMap> overlands = new HashMap<String, OverlandMap>();
	/** The list of overlands in registration order */
	private ArrayList<OverlandMap> overlandList = new ArrayList<OverlandMap>();
	/** The script currently being executed */
	private Script script;
	/** The remaining number of ticks to pause */
	private int pauseCount;
	/** The version of the data */
	private long version;
	/** The current quest */
	private Quest currentQuest;
	/** The current quest target selection listener */
	private TargetSelectionListener targetSelectionListener;
	/** The current quest item selection listener */
	private ItemSelectionListener itemSelectionListener;
	/** The registry of overland maps */
	private OverlandMaps overlandRegistry;
	/** The last event thrown */
	private String lastEvent = "";
	/** The number of player turns taken */
	private int turnCount;
	/** The highlighted item on the ground */
	private Item highlighted;
	
	/**
	 * The the model with the game context to support callbacks into
	 * the main game and to allow changes in display state based
	 * on the logic changes in the game model.
	 * 
	 * @param context The game context to use
	 */
	public Model(ModelContext context) {
		this.context = context;
	}
	
	/**
	 * Register a new overland map with this model
	 * 
	 * @param map The map to register
	 */
	public void registerOverland(OverlandMap map) {
		// A duplicate ID replaces the lookup entry, but both maps stay in the list.
		overlands.put(map.getID(), map);
		overlandList.add(map);
	}
	
	/**
	 * Get the list of overlands in the model in correct order
	 * 
	 * @return The list of overlands known in registration order
	 */
	public ArrayList<OverlandMap> getOverlands() {
		// This returns the live list, not a copy.
		return overlandList;
	}
	
	/**
	 * Get the current selected tier of the world
	 * 
	 * @return The selected tier of the world
	 */
	public int getTier() {
		// The tier is one-based: level index 0 is tier 1.
		return levelIndex + 1;
	}
	
	/**
	 * Start a map (either overland or dungeon) on the current tier.
	 * 
	 * @param setIndex The index in the levels array to use
	 * @param up The direction of the stairs to player up
	 */
	private void startMap(int setIndex, boolean up) {
		System.out.println("Starting map: "+overlandMap.getID()+" setIndex: "+setIndex+" "+overlandX+","+overlandY+","+up);
		
		long seed = System.currentTimeMillis();
		// An overland whose dungeon name starts with "Inf" generates stats per depth instead of
		// reading Levels.LEVELS. It has no depth limit.
		boolean infinite = overlandMap.getDungeonName().startsWith("Inf");
		if (!infinite) {
			// A fixed dungeon's depth must stay inside Levels.LEVELS. If the entry would fall past
			// the end, the walk restarts at level 1. For example, with base 10 and 12 entries,
			// setIndex 3 gives 12, which is out of range, so it falls back to 1.
			if ((overlandMap.getDungeonBase()+setIndex-1) >= Levels.LEVELS.size()) {
				setIndex = 1;
			}
		}
		
		if (setIndex == 0) {
			moveToOverland(false);
		} else {
			// Entering any dungeon level halves rage, using integer division: rage 7 loses 3 and
			// keeps 4.
			player.getStats().adjustRage(-(player.getStats().getRage() / 2));
			
			if ((Math.abs(setIndex) > overlandMap.getDungeonCount()) && (!infinite)) {
				System.out.println("No dungeons defined for this overland");
				String msg = "There seems to have been a cave-in, come back once the dwarfs have dug it out!";
				context.showDialog(new Dialog("Alric",msg,"Damn it!",166));
				
				setIndex = 0;
				// The callers have already removed the player from the map and stepped the level
				// index, so the player is put back on the current map at the same tile and the
				// index stepped back. The early return skips the clearing check below.
				if (map != null) {
					levelIndex += up ? 1 : -1;
					int x = player.getX();
					int y = player.getY();
					map.addPlayer(player, true);
					player.setLocation(x,y,true);
					
					return;
				} else {
					moveToOverland(false);
				}
			} else {
				// The overland position is recorded only when leaving the overland itself, so
				// later returns land at the dungeon entrance.
				if (map == overlandMap) {
					overlandX = player.getX();
					overlandY = player.getY();
				}
				lastStairsUp = up;
				
				int offset;
				if (setIndex < 0) {
					offset = setIndex+1;
				} else {
					offset = setIndex-1;
				}
				
				if (map != null) {
					map.leave();
				}
				if (infinite) {
					MapStats stats = InfiniteDungeon.generateMapStats(overlandMap.getID(), setIndex);
					map = new Map(this, stats);
					
					InfiniteDungeon.addRandomFinds(map);
				} else {
					map = new Map(this, Levels.LEVELS.get(overlandMap.getDungeonBase()+offset));
				}
				map.enter();
				
				// A fixed dungeon's deepest level (|setIndex| equal to the dungeon count) gets no
				// further exit. Infinite dungeons always get one.
				boolean generateExit = (Math.abs(setIndex) < overlandMap.getDungeonCount());
				if (infinite) {
					generateExit = true;
				}
				
				// The stairs must be inverted before generate() so the layout is built with the
				// flipped stairs.
				if (setIndex < 0) {
					map.invertStairs();
				}
				// The seed comes from the clock, so every visit to a level produces a new layout.
				map.generate(seed, up, generateExit);
				if (infinite) {
					map.adjustStats(setIndex);
				}
				
				map.addPlayer(player, up);
				if (setIndex == 1) {
					showNag();
				}
			}
		}
		
		// Any object sitting on the player's landing tile is removed, so the player never shares a
		// tile with one.
		ObjectActor inTheWay = (ObjectActor) map.getObjectActorAt(player.getX(), player.getY());
		if (inTheWay != null) {
			inTheWay.removeFromMap(true);
		}
	}
	
	/**
	 * True if currently on an overland map
	 * 
	 * @return True if on an overland map
	 */
	public boolean isOverland() {
		// Both conditions must hold: the current map is the overland map, and its tileset is above
		// 16.
		return (map == overlandMap) && (map.getTileset() > 16);
	}
	
	/**
	 * Move to a specified overland map, will look to its start position
	 * 
	 * @param map The map to move to
	 */
	public void moveToOverland(OverlandMap map) {
		map.enter();
		// The player starts one tile left of the map's start position. A portal is dropped there
		// and the player stands just to its right. For example, start (10,5) puts the portal at
		// (9,5) and the player at (10,5).
		moveToOverland(map,map.getStartX()-1,map.getStartY(), true);
	}
	
	/**
	 * Move to a specified overland map and location on that map
	 * 
	 * @param map The map to move to
	 * @param x The location on the map to go to
	 * @param y The location on the map to go to
	 */
	public void moveToOverland(OverlandMap map, int x, int y) {
		moveToOverland(map,x,y,false);
	}
	
	/**
	 * Move to a specified overland map and location on that map
	 * 
	 * @param map The map to move to
	 * @param x The location on the map to go to
	 * @param y The location on the map to go to
	 * @param portal True if we should drop a portal
	 */
	public void moveToOverland(OverlandMap map, int x, int y, boolean portal) {
		this.overlandMap = map;
		this.overlandX = x;
		this.overlandY = y;

		moveToOverland(portal);
		
		context.movedTo(map, levelIndex, "Entered "+map.getName(), true);
	}
	
	/**
	 * Move the player to the overland map currently known
	 * 
	 * @param portal True if we're to drop a town portal
	 */
	private void moveToOverland(boolean portal) {
		// Only one town portal exists at a time; any earlier one is removed before moving.
		if (townPortalActor != null) {
			townPortalActor.removeFromMap(true);
			townPortalActor = null;
		}

		if (map != null) {
			map.leave();
		}
		map = overlandMap;
		map.enter();
		// Level index 0 always means the overland.
		levelIndex = 0;
		
		player.removeFromMap(true);
		overlandMap.addPlayer(player, true);
		overlandMap.removeBags();
		
		if (portal) {
			// The player is placed one tile right of the portal so they don't stand on it.
			player.setLocation(overlandX+1, overlandY, true);
			
			ActorType type = new ActorType(-1,"Portal", 98, 1, 1, 98, true, false);
			type.setDescription("");
			townPortalActor = new ObjectActor(this, type);
			overlandMap.addActor(townPortalActor);
			townPortalActor.setLocation(overlandX, overlandY);
		} else {
			player.setLocation(overlandX, overlandY, true);
		}		
		
		// Overland monsters are regenerated on every arrival.
		overlandMap.regenerateMonsters();
	}
	
	/**
	 * Get the last monster to have be active
	 * 
	 * @return The last monster to have play or null if no monster played
	 */
	public Actor getLastMonster() {
		return lastMonster;
	}
	
	/**
	 * Get the map that's currently being played on
	 * 
	 * @return The map to be used
	 */
	public Map getMap() {
		return map;
	}
	
	/**
	 * Callback made once per player turn to indicate the environment should
	 * do something
	 */
	private void environmentalTick() {
		// Charge refills by one per turn, for the player and for any pet.
		player.getStats().adjustCharge(1);
		if (player.getPet() != null) {
			player.getPet().getStats().adjustCharge(1);
		}
	}
	
	/**
	 * Check if any monster are currently acting 
	 * 
	 * @return True if the monster are acting
	 */
	public boolean monstersActing() {  
		return monsterAct;
	}
	
	/**
	 * Make the player skip a turn
	 */
	public void skipTurn() {
		// Skipping is ignored during the monster phase.
		if (monstersActing()) {
			return;
		}
		player.stop();
	}
	
	/**
	 * Make the player take a turn
	 */
	public void takePlayerTurn() {
		takePlayerTurn(true);
	}
	
	/**
	 * Make the player take a turn
	 * 
	 * @param tick True if the model should be ticked first
	 */
	public void takePlayerTurn(boolean tick) {
		// Passing false ends the turn without ticking the player first.
		if (tick) {
			player.tick(false, false);
			pauseCount = 5;
		}
		lastMonster = null;
		monsterAct = true;
		player.discover();

		// The highlighted ground item is cleared on every player turn.
		highlighted = null;
		if (player.getPet() != null) {
			player.getPet().act();
		}
	}
	
	/**
	 * Get the item currently under the player
	 * 
	 * @return The item highlighted under the player or null if none
	 */
	public Item getHighlighted() {
		return highlighted;
	}

	/**
	 * Set the item currently under the player
	 * 
	 * @param item The item on the ground under the player
	 */
	public void setHighlighted(Item item) {
		this.highlighted = item;
	}
	/**
	 * Update the well of the game. This iterates through all the monsters and does
	 * there bit. Eventually when their turn runs out the player gets a go
	 */
	public void update() {
		// lastEvent is cleared every update, so fireEvent's suppression of a repeated event name
		// only lasts within one update.
		lastEvent = "";
		
		if (pauseCount > 0) {
			pauseCount--;
			return;
		}
		// While a script runs, it owns the update and no turns are processed.
		if (script != null) {
			script.update();
			return;
		}
		
		// Dead actors are cleared before monsters act, so they take no further turns.
		map.checkForDeadActors();
		if (monsterAct) {
			// All monsters act within this single update until actMonsters returns null. Then the
			// turn passes back to the player.
			while (monsterAct) {
				lastMonster = map.actMonsters(context.getUpdateRange());
				if (lastMonster == null) {
					monsterAct = false;
				}
			}
			
			turnCount++;
			if (turnCount <= 0) {
				Skills.clearTurn();
			}
			// The environment ticks once per completed monster phase, after all monsters have
			// acted.
			environmentalTick();
		} else {
			lastMonster = null;
			if (player.act()) {
				player.tick(false, false);
				pauseCount = 5;
				lastMonster = null;
				monsterAct = true;
				pauseCount = 0;
				
				if (player.getPet() != null) {
					player.getPet().act();
				}
			}
		}
		
		// The maxima are read before levelUp() so the dialog can show the gains. For example, max
		// HP 40 rising to 46 shows "+6 HP".
		if (player.getStats().xp() > 1) {
			int hp = player.getStats().getMaxHP();
			int zen = player.getStats().getMaxZen();
			int charge = player.getStats().getMaxCharge();
			int rage = player.getStats().getMaxRage();
			player.getStats().levelUp();
			int dhp = player.getStats().getMaxHP() - hp;
			int dzen = player.getStats().getMaxZen() - zen;
			int dcharge = player.getStats().getMaxCharge() - charge;
			int drage = player.getStats().getMaxRage() - rage;
			
			String msg = "'Congratulations adventurer! You have reached level "+player.getStats().getLevel()+"'";
			msg += " / / +"+dhp+" HP  +"+dzen+" ZEN  / +"+dcharge+" CHARGE +"+drage+" RAGE";
			
			context.levelUp(levelIndex);
			context.displayMessage("You reach level "+player.getStats().getLevel()+"!", ModelContext.YELLOW, false);
			// The dialog is shown only if no other dialog is open. The floating message is always
			// shown.
			if (context.getDialogShowing() == null) {
				context.showDialog(new Dialog("Alric", msg,"onwards!",166));
			}
		}
		if (player.isDead()) {
			showDeathDialog();
		}
		
		Actor pet = player.getPet();
		if ((pet != null) && (pet.getStats().xp() > 1)) {
			pet.getStats().levelUp();
			int level = pet.getStats().getLevel();
			long xp = pet.getStats().getXP();
			// The pet type is reapplied for the new level before its ability and evolution for
			// that level are read.
			pet.getPetType().apply(pet, level, xp);
			String msg = "Congratulations! Your pet "+pet.getTypeName()+" has reached level "+pet.getStats().getLevel()+"!";
			String ab = pet.getPetType().getAbility(level);
			if (ab != null) {
				msg += " / / Gained: "+ab;
			}
			String ev = pet.getPetType().getEvolve(level);
			if (ev != null) {
				msg += " / / Became: "+ev;
			}

			context.displayMessage(pet.getTypeName()+" reaches level "+pet.getStats().getLevel(), ModelContext.YELLOW, false);
			if (context.getDialogShowing() == null) {
				context.showDialog(new Dialog(pet.getTypeName(), msg,"onwards!",pet.getType().getTile()));
			}
		}
	}

	/**
	 * Check if it's the player's turn
	 * 
	 * @return True if it's the player's turn
	 */
	public boolean isPlayerTurn() {
		return !monsterAct;
	}

	/**
	 * Return the player to the surface
	 */
	private void returnToSurface() {
		System.out.println("Returning to surface: ");
		// Returning to the surface halves gold, truncated (75 becomes 37), and resets XP.
		player.getStats().setGold(player.getStats().getGold() / 2);
		player.getStats().resetXP();
		levelIndex = 0;
		System.out.println("Going to town: "+overlandMap.getTownMapID());
		OverlandMap map = getOverlandMapByID(overlandMap.getTownMapID());
		map.enter();
		
		int startx = map.getStartX()-1;
		int starty = map.getStartY();
		System.out.println("Move to overland: "+map+" "+startx+","+starty);
		// Like moveToOverland(OverlandMap), this starts one tile left of the town start, but it
		// drops no portal.
		moveToOverland(map, startx, starty, false);
	}

	/**
	 * Show the death dialog
	 */
	private void showDeathDialog() {
		// With permadeath on, any choice in the dialog deletes the save.
		if (context.isPermadeath()) {
			Dialog death = new Dialog("Death","Death has brought your adventure to an end, well played hero, well played.",new String[] {"Damn"},132,new DialogListener() {
				public void optionSelected(Dialog dialog, String selected, int index) {
					context.deleteGame();
				}
			});
			context.showDialog(death);
		} else {
			// In the confirm dialog only "Yes" (index 0) returns to the surface. Any other choice
			// goes to the character screen.
			DialogListener returnToSurfaceOption = new DialogListener() {
				public void optionSelected(Dialog dialog, String selected, int index) {
					if (index == 0) {
						returnToSurface();
					} else {
						context.changeScreen(new CharacterScreen());
					}
				}
			};
			DialogListener choiceListener = new DialogListener() {
				public void optionSelected(Dialog dialog, String selected, int index) {
					if (index == 0) {
						context.changeScreen(new CharacterScreen());
					}
					if (index == 1) {
						Dialog confirm = new Dialog("Death","Are you sure you want to return to the surface, you will lose items!?",new String[] {"Yes","No"},132,returnToSurfaceOption);
						context.showDialog(confirm);
					}
				}
			};
			// Option 0 ("Reload") opens the character screen. Option 1 asks for confirmation
			// before returning to the surface.
			Dialog choice = new Dialog("Death","You may reload or return to the surface. / Returning to the surface you will lose XP, Gold and Items!",new String[] {"Reload","Surface"},132,choiceListener);
			
			Dialog dialog = new Dialog("Death","You battled well adventurer, but now I have come to claim you. / / Better luck in the next life!","Damn!",132);
			dialog.setListener(new DialogListener() {
				public void optionSelected(Dialog dialog, String selected, int index) {
					context.showDialog(choice);
				}
			});
			context.showDialog(dialog);
		}
	}
	
	/**
	 * Get the player associated with this model
	 * 
	 * @return The player actor associated with this model
	 */
	public Actor getPlayer() {
		return player;
	}
	
	/**
	 * Get the statistics of the player associated with this model
	 *  
	 * @return The player statistics
	 */
	public Statistics getStats() {
		return player.getStats();
	}

	/**
	 * Learn a specified spell
	 * 
	 * @param item The item to learn
	 * @return True if we've actually learnt the spell
	 */
	public boolean learnSpell(final Item item) {
		// Only items with a spell index are handled. The spell is added and the item removed only
		// when the confirm task runs, after this method has returned.
		if (ItemTypes.getSpellIndex(item) >= 0) {
			if (getPlayer().getSpellBook().hasItemType(item.getType())) {
				context.showDialog(new Dialog("Alric", "You have already learnt that spell","Ok",166));
				return false;
			}
			if (!getPlayer().getStats().hasCharge()) {
				context.showDialog(new Dialog("Alric", "You concentrate but can not learn the spell!","Ok",166));
				return false;
			}
			
			context.showDialog(new ConfirmDialog("Learning a spell adds it to your spellbook / / Learn Spell?", new Task() {
				public void run() {
					getPlayer().getSpellBook().addItem(item);
					getPlayer().getInvent().removeItem(item);
					context.displayMessage("Learnt "+item.getType().getName(), ModelContext.WHITE, true);
				}
			}));
		}
		
		return false;
	}
	
	/**
	 * Take an item into the player's inventory
	 * 
	 * @param item The item to be taken
	 * @return True if we managed to pick the item up
	 */
	public boolean takeItem(Item item) {
		// Gold and Key are matched by type name and never enter the inventory. Gold adds its whole
		// stack count.
		if (item.getType().getName().equals("Gold")) {
			player.getStats().adjustGold(item.getStackCount());
			context.displayMessage("Took "+item.getStackCount()+" Gold", ModelContext.WHITE, true);
			return true;
		}
		if (item.getType().getName().equals("Key")) {
			player.getStats().setHasKey(true);
			context.displayMessage("Took Key!", ModelContext.WHITE, true);
			return true;
		}
		
		if (getPlayer().getInvent().addItem(item)) {
			context.displayMessage("Took "+item.getType().getName(), ModelContext.WHITE, true);
			return true;
		} else {
			context.displayMessage("No space in backpack!", ModelContext.WHITE, true);
		}
		
		return false;
	}
	
	/**
	 * Stash an item for later
	 * 
	 * @param item The item to be stashed
	 * @param offset The offset into the stash
	 * @return True if we managed to stash the item
	 */
	public boolean stashItem(Item item, int offset) {
		// The item is unequipped even if the stash is full.
		item.setEquipped(false);
		if (getPlayer().getStash().addItemPast(item, offset)) {
			context.displayMessage("Stashed "+item.getType().getName(), ModelContext.WHITE, true);
			return true;
		} else {
			context.displayMessage("No space in stash!", ModelContext.WHITE, true);
		}
		
		return false;
	}
	
	/**
	 * Equip an item that's probably in the inventory
	 * 
	 * @param item The item to equip
	 */
	private void equip(Item item) {
		boolean levelLimited = true;
		
		// Items of level 0 are never level limited. Any other item needs the player's level to be
		// at least the item's level.
		if (item.getType().getLevel() == 0) {
			levelLimited = false;
		}
		if (player.getStats().getLevel() >= item.getType().getLevel()) {
			levelLimited = false;
		}
		
		if (levelLimited) {
			context.displayMessage("Can't equip Level "+item.getType().getLevel()+" item", ModelContext.WHITE, true);
			return;
		}
		
		Inventory inv = player.getInvent();
		// Equipping first unequips every other item in the same slot, in the inventory and the
		// spell book. Calling this on an equipped item just toggles it off.
		if (!item.isEquipped()) {
			for (int i=0;i<inv.getSize();i++) {
				Item held = inv.getItem(i);
				if ((held != null)  && (item != held)) {
					if (item.getType().getSlot().equals(held.getType().getSlot())) {
						held.setEquipped(false);
					}
				}
			}
			if (player.getSpellBook() != null) {
				for (int i=0;i<player.getSpellBook().getSize();i++) {
					Item held = player.getSpellBook().getItem(i);
					if ((held != null)  && (item != held)) {
						if (item.getType().getSlot().equals(held.getType().getSlot())) {
							held.setEquipped(false);
						}
					}
				}
			}
		}
		
		item.setEquipped(!item.isEquipped());
		
		boolean classLimited = true;
		if (item.getType().isIdealClass(player)) {
			if (player.getStats().getLevel() >= item.getType().getLevel()) {
				classLimited = false;
			}
		}
		if (item.getType().isSecondaryClass(player)) {
			// A secondary-class item counts as fully usable only at 50 levels above the item's
			// level: an item of level 10 needs player level 60.
			if ((player.getStats().getLevel()-50) >= item.getType().getLevel()) {
				classLimited = false;
			}
		}

		if (classLimited) {
			context.displayMessage("Item will not be 100% effective", ModelContext.WHITE, true);
		} else {
			context.displayMessage(item.getType().getName()+" "+(item.isEquipped() ? "Equipped" : "Unequipped"), ModelContext.WHITE, true);
		}
		
		// Modifiers are recalculated after the toggle so stats match what is equipped.
		inv.calcMods();
	}
	
	/**
	 * Use the item that we know has a name
	 * 
	 * @param item The item to use
	 * @return True if we should continue attempting to use item
	 */ 
	public boolean useNamedItem(Item item) {
		// Returning false means the item was handled here and the caller should stop. Returning
		// true lets the caller apply the item's generic actions. Skills are checked first by
		// index, and the rest by exact type name.
		if (ItemTypes.getSkillIndex(item) >= 0) {
			Skills.useSkill(this, item);
			
			return false;
		}
		if (item.getType().getName().equals("Town Portal")) {
			context.showDialog(new ConfirmDialog("Summon a portal back to town?", 
					new Task() {
						public void run() {
							if (SpecialItems.castTownPortal(Model.this)) {
								// The scroll is consumed only if the portal was actually cast.
								player.getInvent().removeItem(item);
							}
						}
					}));
			
			return false;
		}
		if (item.getType().getName().equals("Orb of Healing")) {
			SpecialItems.useOrbOfHealing(this, item);
			return false;
		}
		if (item.getType().getName().equals("Pale Green Potion")) {
			SpecialItems.useCurePotion(this, item);
			return false;
		}
		if (item.getType().getName().equals("Pet Food")) {
			SpecialItems.usePetFood(this, item);
			return false;
		}
		if (item.getType().getName().equals("Cure")) {
			SpecialItems.castCure(this, item);
			return false;
		}
		if (item.getType().getName().equals("Skull")) {
			SpecialItems.enchant(this, item, new Modifier("undead","atk",1,true));
			return false;
		}
		if (item.getType().getName().equals("Skaven Claw")) {
			SpecialItems.enchant(this, item, new Modifier("vermin","atk",1,true));
			return false;
		}
		if (item.getType().getName().equals("Ice Shards")) {
			SpecialItems.enchant(this, item, new Modifier("human","atk",1,true));
			return false;
		}
		if (item.getType().getName().equals("Grapes of Wrath")) {
			SpecialItems.enchant(this, item, new Modifier("orc","atk",1,true));
			return false;
		}
		if (item.getType().getName().equals("Mystic Orb")) {
			SpecialItems.enchant(this, item, new Modifier("magic",null,1,true));
			return false;
		}
		if (item.getType().getName().equals("Stone Eye")) {
			SpecialItems.enchant(this, item, new Modifier("crawler","atk",1,true));
			return false;
		}
		if (item.getType().getName().equals("Fire Fists")) {
			SpecialItems.applyAura(this, item, new Modifier("","atk",4,true),50,Actor.EFFECT_AURA_1);
			return false;
		}
		if (item.getType().getName().equals("Steel Skin")) {
			SpecialItems.applyAura(this, item, new Modifier("","def",4,true),50,Actor.EFFECT_AURA_2);
			return false;
		}
		if (item.getType().getName().equals("Protect")) {
			SpecialItems.applyAura(this, item, new Modifier("","def",2,true),25,Actor.EFFECT_AURA_3);
			return false;
		}
		if (item.getType().getName().equals("Invisibility")) {
			SpecialItems.applyAura(this, item, null,10,Actor.EFFECT_AURA_3);
			return false;
		}
		if (item.getType().getName().equals("Fishing Pole")) {
			SpecialItems.fish(this, item);
			return false;
		}
		if (item.getType().getName().equals("Lava Rod")) {
			SpecialItems.lavaFish(this, item);
			return false;
		}
		if (item.getType().getName().equals("Spade")) {
			SpecialItems.dig(this, item);
			return false;
		}
		if (item.getType().getName().equals("Greater Heal")) {
			SpecialItems.castGreaterHeal(this, item);
			return false;
		}
		if (item.getType().getName().equals("Teleport")) {
			SpecialItems.castTeleport(this, item);
			return false;
		}
		if (item.getType().getName().equals("Weaken")) {
			SpecialItems.castWeaken(this, item);
			return false;
		}
		if (item.getType().getName().equals("Drain")) {
			SpecialItems.castDrain(this, item);
			return false;
		}
		if (item.getType().getName().equals("Focus")) {
			SpecialItems.castFocus(this, item);
			return false;
		}
		if (item.getType().getName().equals("Anger")) {
			SpecialItems.castAnger(this, item);
			return false;
		}
		if (item.getType().getName().equals("Move")) {
			SpecialItems.castTelekenis(this, item);
			return false;
		}
		if (item.getType().getName().equals("Powder Keg")) {
			// These handlers return their own result, so a successful placement can fall through
			// to the caller's generic actions.
			return SpecialItems.placePowderKeg(this);
		}
		if (item.getType().getName().equals("Trap")) {
			return SpecialItems.placeTrap(this);
		}
		if (item.getType().getName().equals("Treasure Map")) {
			return SpecialItems.useTreasureMap(this, item);
		}
		
		return true;
	}
	
	/**
	 * Try and use an item in the inventory
	 * 
	 * @param item The item to use
	 * @return True if the item could be used
	 */
	public boolean useItem(Item item) {
		// Items cannot be used during the monster phase.
		if (monsterAct) {
			return false;
		}
		
		if (item == null) {
			return false;
		}
		
		if (!item.getType().canUse()) {
			// Unusable but equippable items are equipped when the player's level allows. The
			// method still returns false.
			if (item.getType().canEquip()) {
				if (player.getStats().getLevel() >= item.getType().getLevel()) {
					equip(item);
				}
			}
			
			return false;
		}
		
		boolean levelUse = false;
		boolean classUse = false;
		// The secondary-class check comes first. The ideal-class check after it can restore use
		// that the level gap denied. For example, at player level 30 an item of level 10 is
		// refused for a secondary class but allowed for the ideal class.
		if (item.getType().isSecondaryClass(player)) {
			classUse = true;
			
			if ((player.getStats().getLevel()-50) >= item.getType().getLevel()) {
				levelUse = true;
			} else {
				classUse = false;
			}
		}
		if (item.getType().isIdealClass(player)) {
			classUse = true;
			
			if (player.getStats().getLevel() >= item.getType().getLevel()) {
				levelUse = true;
			}
		}
		
		if (!classUse) {
			context.displayMessage("Can't use "+item.getType().getName(), ModelContext.WHITE, true);
			return false;
		}

		if (!levelUse) {
			context.displayMessage("Can't use Level "+item.getType().getLevel()+" item", ModelContext.WHITE, true);
			return false;
		}
		
		if (!useNamedItem(item)) {
			return false;
		}
		
		// Only items with actions consume the turn. A type name ending in "Potion" also fires the
		// potion event.
		if (item.getType().hasActions()) {
			if (item.getType().getName().endsWith("Potion")) {
				fireEvent(EVENT_POTION, "");
			}
			
			context.displayMessage("Used "+item.getType().getName(), ModelContext.WHITE, true);
			item.getType().apply(this, player);
			takePlayerTurn();
		}
		
		return true;
	}
	 
	/**
	 * Report on a combat event
	 * 
	 * @param actor The actor doing the attacking
	 * @param target The target being hit
	 * @param hit The amount of damage done
	 * @param msg The message to display about the hit
	 */
	public void reportCombat(Actor actor, Actor target, int hit, String msg) {
		// Hits on objects are never reported.
		if (target.isObject()) {
			return;
		}

		if (msg.length() > 0) {
			context.displayMessage(actor.getTypeName()+" "+msg, ModelContext.WHITE,true);
		} else {
			// Without an explicit message, only non-lethal outcomes are reported. A hit of 0 reads
			// as a miss.
			if (target.getStats().getHP() > hit) {
				if (hit == 0) {
					context.displayMessage(actor.getTypeName()+" MISSES "+target.getTypeName(), ModelContext.WHITE,true);
				} else {
					context.displayMessage(actor.getTypeName()+" HITS "+target.getTypeName()+" FOR "+hit, ModelContext.WHITE, true);
				}
			}
		}
	}
	
	/**
	 * Open the container with the given title
	 * 
	 * @param icon The tile to use to represent the container
	 * @param name The name to display on the container
	 * @param inventory The contents of the container
	 */
	public void openContainer(int icon, String name, Inventory inventory) {
		context.showContainer(icon, name, inventory);
	}
	
	/**
	 * Show a message sending a dialog
	 * 
	 * @param icon The icon to show in the dialog
	 * @param name The name of the author/speaker
	 * @param message The message to be displayed
	 */
	public void showMessageDialog(int icon, String name, String message) {
		context.showMessageDialog(icon, name, message);
	}
	
	/**
	 * Roll a specified number of dice
	 * 
	 * @param count The number of dice to roll
	 * @param chance The chance of hitting (1-X)
	 * @return The number of dice that succeeded
	 */
	private int roll(int count, int chance) {
		int result = 0;
		
		for (int i=0;i<count;i++) {
			// Each die is a d6 valued 0-5 and succeeds when it is below chance. So chance 3
			// succeeds 1 in 2 and chance 1 succeeds 1 in 6; four dice at chance 3 average 2
			// successes.
			int roll = random.nextInt(6);
			if (roll < chance) {
				result++;
			}
		}
		
		return result;
	}
	
	/**
	 * Resolve an attack by one actor on a target
	 * 
	 * @param actor The actor doing the attacking
	 * @param target The target being hit
	 * @param tx The x location attack is aimed at
	 * @param ty The y location attack is aimed at
	 * @return The result of the combat calculationsm, the amount of damage done
	 */
	public CombatResult resolveCombat(Actor actor, Actor target, int tx, int ty) {
		int hit = 0;
		boolean special = false;
		String message = "";
		
		if (target == null) {
			return new CombatResult(hit, special, message);
		}
		if (target.isObject()) {
			return new CombatResult(hit, special, message);
		}
		
		Item weapon = actor.getWeapon(target);
		if (weapon != null) {
			Item shield = target.getInvent().getItemInSlot("shield");
			if (shield != null) {
				if (weapon.getType().getSlot().equals("ranged")) {
					int chance = random.nextInt(100);
					// Only weapons in the "ranged" slot can be blocked. The block chance is half
					// the shield's defence mod, as a percentage: a mod of 30 blocks 15% of shots.
					if (chance < (shield.getDefenceMod(null) / 2)) {
						context.displayMessage(target.getTypeName()+" SHIELD BLOCKS", ModelContext.WHITE,true);
						return new CombatResult(0, special, message);
					}
				}
			}
			
			// The weapon's fail chance drops by twice the actor's zen, but only if the actor's
			// class suits the weapon. It doubles for a ranged weapon used at close range.
			int failChance = weapon.getType().getFailChance();
			if (weapon.getType().isIdealClass(actor) || weapon.getType().isSecondaryClass(actor)) {
				failChance -= actor.getStats().getZen() * 2;
			}
			
			if (weapon.getType().isRanged()) {
				if (actor.isCloseRange(target)) {
					failChance *= 2;
				}
			}
			
			int fail = random.nextInt(100);
			// A failed roll ends the attack with zero damage. An unpowered ranged weapon still
			// spends one ammo, and that ammo is what gets reported. For example, fail chance 40
			// with zen 5 becomes 30; at close range it doubles to 60; the roll then fails when it
			// is under 30, so 30%.
			if (fail < (failChance / 2)) {
				Item reportedWeapon = weapon;
				if (weapon.getType().getChargeUsage() <= 0) {
					if (weapon.getType().isRanged()) {
						Item ammo = actor.getInvent().getItemInSlot("shield");
						if ((ammo != null) && (ammo.getType().isAmmo())) {
							actor.getInvent().removeItemType(ammo.getType());
							reportedWeapon = ammo;
						}
					}
				}
				
				context.attackOccured(actor, target, reportedWeapon, tx,ty,0);
				if (weapon.getType().getChargeUsage() > 0) {
					reportCombat(actor,target,hit,"MIS-CAST!");
				} else {
					reportCombat(actor,target,hit,"MISSED THE SHOT!");
				}
				
				return new CombatResult(0, special, message);
			}
		}
		
		if (weapon != null) {
			if (weapon.getType().getChargeUsage() > 0) {
				int r = random.nextInt(100);
				int resist = target.getType().getMagicResistence()+target.getInvent().getResistMod(target);
				if (r < resist) {
					context.displayMessage(target.getType().getName()+" resisted the attack!", ModelContext.WHITE,true);
					
					return new CombatResult(0, special, message);
				}
			}
		}		
		
		int attackDice = actor.getAttackDice(weapon, target);
		int defDice = target.getDefenceDice(actor); 
		
		if (actor.isPlayer()) {
			if (weapon != null) {
				if (weapon.getType().getChargeUsage() > 0) {
					// The player's charge-using weapons get one extra attack die per 5 levels:
					// level 23 gives +4.
					attackDice += actor.getStats().getLevel() / 5;
				}
			}
		}
		
		// Attack dice succeed on 0-2 of a d6 (1 in 2). Defence dice succeed on 0 only (1 in 6)
		// when the player defends, and on 0-1 (1 in 3) for anyone else.
		int attack = roll(attackDice,3);
		int defend = roll(defDice,(target == player) ? 1 : 2);
		
		// Damage never goes below zero. Players under level 10 always get one extra point, so even
		// a fully defended hit does 1.
		hit = Math.max(0,attack-defend);
		if (actor.isPlayer()) {
			if (actor.getStats().getLevel() < 10) {
				hit++;
			}
		}
		
		if (actor == player) {
			if (weapon == null) {
				// An unarmed player does half damage, truncated, so a hit of 3 becomes 1.
				hit = (int) (hit * 0.5);
			} else {
				// Not having enough charge cancels the whole attack. It returns before any charge
				// or ammo is spent.
				if (weapon.getType().getChargeUsage() > player.getStats().getCharge()) {
					context.displayMessage("Failed Cast! Not Enough Charge", ModelContext.WHITE,true);
					return new CombatResult(0, special, message);
				}
				
				if (weapon.getType().isIdealClass(actor) || weapon.getType().isSecondaryClass(actor)) {
					if ((weapon != null) && (weapon.getType().getSlot().equals("ranged"))) {
						if ((actor.getStats().getMaxZen() > 0) && (weapon.getType().isRanged())) {
							// The special-shot chance is the zen fraction scaled to 0-10, at least
							// 1, out of 15. For example, zen 50 of 100 gives 5 in 15.
							int chance = (int) ((actor.getStats().getZen() / (float) (actor.getStats().getMaxZen())) * 10);
							chance = Math.max(1, chance);
							
							if (random.nextInt(15) < chance) {
								int zen = actor.getStats().getZen();
								int level = (actor.isPlayer()) ? Math.max(1, actor.getStats().getLevel() / 6) : 5;
								if (zen > 70) {
									hit = hit * 2;
									hit += 5 + random.nextInt(level);
									message = "ARROW HAILS! ("+hit+")";
								} else if (zen > 35) {
									hit += 8 + random.nextInt(level);
									message = "HEAD SHOTS! ("+hit+")";
								} else {
									int range = level / 2 < 1 ? 1 : level / 2;
									hit += 5 + random.nextInt(range);
									message = "CRITICALLY HITS! ("+hit+")";
								}
								
								special = true;
							}
						}
					}
					if ((weapon != null) && (weapon.getType().getSlot().equals("hands"))) {
						if ((actor.getStats().getRage() / 5) > 0) {
							// The rage bonus is random from 0 up to rage/5 - 1, with rage/5 capped
							// at 60. Rage 120 adds 0 to 23.
							int maxBonus = actor.getStats().getRage() / 5;
							maxBonus = Math.min(maxBonus, 60);
							hit += random.nextInt(maxBonus);
						}
						if (actor.getStats().getMaxRage() > 0) {
							int chance = (int) ((actor.getStats().getRage() / (float) (actor.getStats().getMaxRage())) * 10);
							// The rage special chance is the rage fraction scaled to 0-10, at
							// least 4, out of 28. Higher rage tiers hit harder and cost more rage.
							chance = Math.max(4, chance);
							if (random.nextInt(28) < chance) {
								int rage = actor.getStats().getRage();
								if (rage > 300) {
									target.doExplosionDamage(actor, hit / 4, false);
									message = "BEZERKS! ("+hit+")";
									actor.getStats().adjustRage(-20);
								} else if (rage > 150) {
									hit += 8;
									message = "CRACKS SKULLS! ("+hit+")";
									actor.getStats().adjustRage(-8);
								} else {
									hit += 5;
									message = "MIGHTY SMASHES! ("+hit+")";
									actor.getStats().adjustRage(-1);
								}
								
								special = true;
							}
						}
					}
				}
				
				if (weapon.getType().isRanged()) {
					hit++;
				}
			
				hit += weapon.getType().getBaseDamage();
				
				Item ammo = actor.getInvent().getItemInSlot("shield");
				if ((ammo != null) && (ammo.getType().isAmmo())) {
					hit += ammo.getType().getBaseDamage();
				}
				
				boolean classLimited = true;
				if (weapon.getType().isIdealClass(player)) {
					if (player.getStats().getLevel() >= weapon.getType().getLevel()) {
						classLimited = false;
					}
				}
				if (weapon.getType().isSecondaryClass(player)) {
					if ((player.getStats().getLevel()-50) >= weapon.getType().getLevel()) {
						classLimited = false;
					}
				}
				
				if (classLimited) {
					// A weapon outside the player's class or level drops to 30%, truncated: a hit
					// of 10 becomes 3.
					hit = (int) (hit * PENALTY_FOR_NOT_YOUR_WEAPON);
				}
			}
		}
		
		Item reportedWeapon = weapon;
		if (weapon != null) {
			// Charge is spent on every weapon attack that reaches this point, by any actor,
			// including hits of zero.
			actor.getStats().adjustCharge(-weapon.getType().getChargeUsage());
			
			if (weapon.getType().getChargeUsage() <= 0) {
				if (weapon.getType().isRanged()) {
					Item ammo = actor.getInvent().getItemInSlot("shield");
					if ((ammo != null) && (ammo.getType().isAmmo())) {
						actor.getInvent().removeItemType(ammo.getType());
						reportedWeapon = ammo;
						
						if (actor.isPlayer()) {
							Item skill = actor.getSkillSet().getItemInSlot("skill");
							// Double Shot needs ammo still in the slot after the first shot's ammo
							// is removed. It then removes a second ammo and needs more zen than
							// the skill costs.
							if ((skill != null) && (actor.getInvent().getItemInSlot("shield") != null)) {
								if (skill.getType().getName().equals("Double Shot")) {
									if (actor.getStats().getZen() > skill.getType().getChargeUsage()) {
										actor.getInvent().removeItemType(ammo.getType());
										// The compound assignment truncates back to int, so a hit
										// of 7 becomes 10.
										hit *= 1.5f;
										showMessage("Double Shot!", ModelContext.WHITE, true);
										actor.getStats().adjustZen(-skill.getType().getChargeUsage());
									} else {
										showMessage("Not enough Zen for Double!", ModelContext.WHITE, true);
									}
								}
							}
						}							
					} else {
						if (actor.isPlayer()) {
							Item skill = actor.getSkillSet().getItemInSlot("skill");
							if ((skill != null) && (skill.getType().getName().equals("Double Shot"))) {
								showMessage("No ammo for Double Shot!", ModelContext.RED, true);
							}
						}
					}
				}
			}
		}
		
		return new CombatResult(hit, special, message);
	}
	
	/**
	 * Report some feedback on the combat that's just occured
	 * 
	 * @param actor The actor doing the attacking
	 * @param target The target being hit
	 * @param reportedWeapon The weapon being used if any
	 * @param tx The x location of the projectile
	 * @param ty The y location of the projectile
	 * @param hit The amount of damage done
	 * @param message The message to display as part of the combat feedback
	 */
	public void combatFeedback(Actor actor, Actor target, Item reportedWeapon, int tx, int ty, int hit, String message) {
		context.attackOccured(actor, target, reportedWeapon,tx,ty,hit);
		reportCombat(actor,target,hit,message);
	}

	/**
	 * Travel downstairs on the current map
	 */
	public void useStairsDown() {
		player.removeFromMap(true);
		// The level index changes before startMap. Going up from 1 reaches 0, the overland, and
		// going up from 0 reaches -1, an inverted dungeon.
		levelIndex++;
		startMap(levelIndex,false);
		context.movedTo(map, levelIndex, "Game Saved", true);
	}

	/**
	 * Travel upstairs on the current map
	 */
	public void useStairsUp() {
		player.removeFromMap(true);
		levelIndex--;
		startMap(levelIndex,true);
		context.movedTo(map, levelIndex, "Game Saved", true);
	}
	
	/**
	 * Show a specific dialog
	 * 
	 * @param dialog The dialog to show
	 */
	public void showDialog(Dialog dialog) {
		context.showDialog(dialog);
	}

	/**
	 * Check if the actor was moving at - allows the player to be made 
	 * given a choice by the stairs
	 * 
	 * @param actor The actor finished moving
	 * @param x The location fell of the actor fell on
	 * @param y The location fell of the actor fell on
	 */
	public void actorFinishedMoving(Actor actor, int x, int y) {
		// Only the player's movement can trigger stair prompts or overland tile handling.
		if (actor != player) {
			return;
		}

		if (map.getTile(x, y) == Map.STAIRS_DOWN) {
			context.showDialog(new ConfirmDialog("Go down the stairs?", new Task(){
				public void run() {
					useStairsDown();
				}
			}));
		} else if ((map.getTile(x, y) == Map.STAIRS_UP) || (map.getTile(x, y) == Map.TOWER_UP)) {
			context.showDialog(new ConfirmDialog("Go up the stairs?", new Task(){
				public void run() {
					useStairsUp();
				}
			}));
		} else {
			if (map == overlandMap) {
				overlandMap.playerMovedTo(x,y);
			}
		}
	}
	
	/**
	 * Reload the map definitions
	 * 
	 * @param context The context in which this entered
	 * @throws IOException Indicates a failure to access the definition files
	 */
	public void reloadMaps(GameContext context) throws IOException {
		overlandRegistry = new OverlandMaps();
		overlandRegistry.init(context, this);
	}
	
	/**
	 * Configure this model by setting up the starting level and level index
	 * 
	 * @param context The context in which this is running
	 * @param version The version of the files to be used
	 * @param player The player instance to be loaded into the model
	 * @param setIndex The index of the set to start on
	 * @param mapName The name of the overland map to move to
	 * @param x The x location on the overland map to go to
	 * @param y The y location on the overland map to go to
	 * @param up True if we should walk up the stairs
	 * @param contentAccess The mechanism to access statically defined data
	 * @throws IOException Indicates a failure to access the definition files
	 */
	public void configure(GameContext context, long version, Actor player, int setIndex, String mapName, int x, int y, boolean up, ContentAccess contentAccess) throws IOException {
		this.levelIndex = setIndex;
		Skills.clearTurn();
		
		this.version = version;
		// The player and model must be linked before the quest lookup, which reads the player's
		// session.
		this.player = player;
		this.player.setModel(this);
		currentQuest = getCurrentQuestByID();
		
		overlandRegistry = new OverlandMaps();
		if (contentAccess != null) {
			overlandRegistry.setLoadStaticFiles(contentAccess);
		}
		// The registry must be initialised before any map lookup below.
		overlandRegistry.init(context, this);

		overlandMap = overlandRegistry.getMap("aria");
		if ((mapName != null) && (mapName.length() > 0)) {
			overlandMap = getOverlandMapByID(mapName);
			if (overlandMap == null) {
				System.out.println("Could not find map named: "+mapName);
				overlandMap = getOverlandMapByID("aria");
				overlandMap.enter();
				this.overlandX = overlandMap.getStartX();
				this.overlandY = overlandMap.getStartY();
			} else {
				overlandMap.enter();
				// Both coordinates must be positive to be used. Otherwise the map's start position
				// is used.
				if ((x > 0) && (y > 0)) {
					this.overlandX = x;
					this.overlandY = y;
				} else {
					this.overlandX = overlandMap.getStartX();
					this.overlandY = overlandMap.getStartY();
				}
			}
		} else {
			overlandMap.enter();
		}
		startMap(setIndex,up);
		
		this.context.movedTo(map, levelIndex, "Game Stated", false);
		showNag();
	}
	
	/**
	 * Check if we've reached our limits and need to nag once
	 */
	private void showNag() {
		if (player == null) {
			return;
		}
		
		// The nag shows only at level 20 or above, and only when Util.f() is false.
		if (!Util.f()) {
			if (player.getStats().getLevel() >= 20) {
				String msg = "The gods require an offering! / / Upgrade to remove the gold and experience limit!";
				context.showDialog(new Dialog("Alric",msg,new String[] {"Now!", "Later!"},166,new DialogListener() {
					public void optionSelected(Dialog dialog, String selected, int index) {
						if (index == 0) {
							context.showUpgradeScreen();
						}
					}
				}));
			}
		}
	}
	
	/**
	 * Check if we should move up or down the stairs last travelled
	 * 
	 * @return True if we walked up the stairs last
	 */
	public boolean getLastStairsUp() {
		return lastStairsUp;
	}

	/**
	 * Show a message to the player about something they've just done
	 * 
	 * @param message The message to be displayed
	 * @param col The colour of the text to show
	 * @param fade True if the message should fade
	 */
	public void showMessage(String message, int col, boolean fade) {
		context.displayMessage(message, col, fade);
	}
	
	/**
	 * Invoke the portal that's on the current tile and swap back to wherever
	 * we're meant to be heading.
	 * 
	 * @param actor The portal actor that's been invoked
	 */
	private void invokePortal(Actor actor) {
		
		if (isOverland()) {
			if (dungeonMap == null) {
				return;
			}
			// Going back through the town portal empties charge, zen and rage.
			player.getStats().adjustCharge(-player.getStats().getCharge()); // reset charge - we lost our spells!
			player.getStats().adjustZen(-player.getStats().getZen());
			player.getStats().adjustRage(-player.getStats().getRage());
			
			actor.removeFromMap(true);
			player.removeFromMap(true);
			levelIndex = dungeonLevelIndex;
			if (map != null) {
				map.leave();
			}
			map = dungeonMap;
			map.enter();
			overlandMap = dungeonOverlandMap;
			overlandX = portalOverlandX;
			overlandY = portalOverlandY;
			
			// This restores the dungeon level, depth, overland and tile saved when the portal was
			// first used. The dungeon-side portal is removed, so each portal is used once.
			dungeonMap.addPlayer(player, true, false);
			player.setLocation(dungeonLevelX,dungeonLevelY,true);
			if (dungeonPortalActor != null) {
				dungeonPortalActor.removeFromMap(true);
				dungeonPortalActor = null;
			}
			
			context.movedTo(map, levelIndex, "Game Saved", true);
			showNag();
		} else {
			// All dungeon state is saved before moving, so the return trip can rebuild it.
			portalOverlandX = overlandX;
			portalOverlandY = overlandY;
			dungeonLevelX = player.getX();
			dungeonLevelY = player.getY();
			dungeonMap = map;
			dungeonLevelIndex = levelIndex;
			dungeonOverlandMap = overlandMap;
			dungeonPortalActor = actor;
			levelIndex = 0;
			// This uses the overload that drops a portal, which also sets townPortalActor for the
			// way back.
			moveToOverland(getOverlandMapByID(this.overlandMap.getTownMapID()));
		}
	}
	
	/**
	 * Shake the world
	 */
	public void shakeWorld() {
		context.shake();
	}
	
	/**
	 * Apply some invoked effect.
	 *
	 * @param actor The actor being invoked
	 * @return True if the actor was invoked
	 */
	public boolean invoke(Actor actor) {
		if (actor.getType().getName().equals("Portal")) {
			invokePortal(actor);
			return true;
		}
		if (actor.getType().getName().equals("Green Portal")) {
			// A Green Portal's user data must be a Location. Without one it is not handled and the
			// method returns false.
			Location location = (Location) ((ObjectActor) actor).getUserData();
			if (location != null) {
				showMessage("You are transported!", ModelContext.WHITE, true);
				moveToOverland(getOverlandMapByID(location.getID()), location.getX(), location.getY());
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Show the user's stash
	 */
	private void showStash() {
		context.showStash(player.getStash(), player.getInvent());
	}
	
	/**
	 * Invoke the NPC found within the model
	 * 
	 * @param objectActor The object actor representing the character
	 * @return True if there was an NPC who knew something
	 */
	public boolean invokeNPC(ObjectActor objectActor) {
		String name = objectActor.getType().getName();
		// A chest opens the stash only on the overland. Elsewhere it falls through to the map's
		// own handling.
		if (name.equals("Chest")) {
			if (isOverland()) {
				showStash();
				return true;
			}
		}
		if (name.equals("Trap")) {
			objectActor.removeFromMap(true);
			player.getInvent().addItem(new Item(ItemTypes.getByName("Trap")));
			return true;
		}
		if (name.equals("Poison Blood")) {
			return true;
		}
		
		return map.invokeNPC(name, context, this); 
	}
	
	/**
	 * Get the overland map known to the model
	 * 
	 * @return The overland map known to the model
	 */
	public OverlandMap getOverlandMap() {
		return overlandMap;
	}
	
	/**
	 * Execute a script
	 * 
	 * @param invoker The object that's invoke the effect
	 * @param script The script to be run
	 */
	public void invoke(ObjectActor invoker, Script script) {
		script.run(context, this, invoker);
	}
	
	/**
	 * Get the script being executed
	 * 
	 * @return The script being executed
	 */
	public Script getScript() {
		return script;
	}
	
	/**
	 * Set the script to be executed
	 * 
	 * @param script The script to be executed
	 * @return The script that's currently executing
	 */
	public Script setScript(Script script) {
		// The previous script is returned so the caller can restore it later.
		Script old = this.script;
		
		this.script = script;
		return old;
	}
	
	/**
	 * Find an overland map by its ID 
	 * 
	 * @param mapID The ID of the map to find
	 * @return The overland map with this ID or null if we can't find it
	 */
	public OverlandMap getOverlandMapByID(String mapID) {
		// The registry is checked first, so a registry map wins over a registered overland with
		// the same ID.
		OverlandMap map = overlandRegistry.getMap(mapID);
		if (map != null) {
			return map;
		}
		return overlands.get(mapID);
	}
	
	/**
	 * Get the current overland x location
	 * 
	 * @return The last entered overland x location
	 */
	public int getOverlandX() {
		return overlandX;
	}
	
	/**
	 * Get the current overland y location
	 * 
	 * @return The last entered overland y location
	 */
	public int getOverlandY() {
		return overlandY;
	}
	
	/**
	 * Save the current state of the game
	 * 
	 * @param message The message to show to the user whilst saving
	 * @param col The colour of the message to show
	 * @param fade True if the message should fade out
	 * @param force True if the save should be forced
	 */
	public void save(String message, int col, boolean fade, boolean force) {
		context.saveGame(levelIndex, message, col, fade, force);
	}
	
	/**
	 * Load a given map and all items on it
	 * 
	 * @param ref The reference to the level
	 * @return The loaded map
	 */
	public LoadedMap loadMap(String ref) {
		return context.loadMap(ref);
	}

	/**
	 * Notification that a dungeon event happened
	 */
	public void dungeonEventOccured() {
		getPlayer().setTarget(null);
		context.dungeonEventOccured();
	}
	
	/**
	 * Notification that the inventory has changed
	 */
	public void inventoryEventOccured() {
		context.inventoryEventOccured();
	}
	
	/**
	 * Get the map index of the map being played on.
	 * 
	 * @return The map index of the map being played on
	 */
	public int getMapIndex() {
		return levelIndex;
	}
	
	/**
	 * Get the version of the data being used
	 * 
	 * @return The version of the data being used
	 */
	public long getVersion() {
		return version;
	}
	
	/**
	 * Set the version of the data being played with
	 * 
	 * @param version The version of the data being played with
	 */
	public void setVersion(long version) {
		this.version = version;
	}
	
	/**
	 * Check and execute the quest dialogs
	 * 
	 * @param name The name of the quest giver
	 * @param portrait The portrait to display to the user
	 */
	public void showQuestsDialog(String name, int portrait) {
		Quest currentQuest = getCurrentQuestByID();
		Quest quest = Quests.getNextQuest(player.getSession(), this);
		
		if (currentQuest != null) {
			// While on a quest, the quest gets the chance to handle the visit first. If it does,
			// no dialog is shown.
			if (fireEvent(EVENT_QUEST, getOverlandMap().getID())) {
				return;
			}
			
			String msg = "You already seem to be on a quest, come back later.";
			if (quest == null) {
				msg = "I have no tasks for you, good luck with your quest!";
			} else {
				if (getPlayer().getStats().getLevel() < quest.getLevel()) {
					msg = "Once you're done with your quest, come back and see me!";
				}
			}
			context.showDialog(new Dialog(name,msg,"ok",portrait));
			return;
		}
		
		if (quest == null) {
			String msg = "Sorry I have no tasks for you right now.";
			context.showDialog(new Dialog(name,msg,"ok",portrait));
			return;
		}
		
		if (getPlayer().getStats().getLevel() < quest.getLevel()) {
			String msg = "You seem a little in-experienced, come back when you are level "+quest.getLevel();
			context.showDialog(new Dialog(name,msg,"ok",portrait));
			return;
		}
		
		quest.getStartScript().run(context, this, null);
	}
	
	/**
	 * Get the current active quest from the current session
	 * 
	 * @return The active quest for the current session
	 */
	private Quest getCurrentQuestByID() {
		return Quests.getByID(player.getSession().getActiveQuestID());
	}
	
	/**
	 * Get the currently active quest
	 * 
	 * @return The currently active quest or null if there's none
	 */
	public Quest getCurrentQuest() {
		return currentQuest;
	}
	
	/**
	 * Start the current quest
	 */
	public void startQuest() {
		currentQuest = getCurrentQuestByID();
		// There must be an active quest ID in the session that resolves to a quest.
		currentQuest.enableAll();
	}
	
	/**
	 * Give up the current quest
	 */
	public void giveUpQuest() {
		Quest currentQuest = getCurrentQuest();
		if (currentQuest != null) {
			// The cancel script runs before the session entry is cleared, and the save is forced.
			Script cancel = currentQuest.getCancel();
			if (cancel != null) {
				cancel.run(context, this, null);
			}
			player.getSession().clear(currentQuest.getID());
			this.currentQuest = null;
			save("Gave up Quest", ModelContext.WHITE, false, true);
		}
	}

	/**
	 * Reject the current quest
	 */
	public void rejectQuest() {
		Quest currentQuest = getCurrentQuest();
		if (currentQuest != null) {
			player.getSession().reject(currentQuest.getID());
			this.currentQuest = null;
			save("Quest Rejected - Saved", ModelContext.YELLOW, false, true);
		}
	}
	
	/**
	 * Complete the current quest
	 */
	public void completeCurrentQuest() {
		Quest currentQuest = getCurrentQuest();
		if (currentQuest != null) {
			player.getSession().deactivate(currentQuest.getID());
			this.currentQuest = null;
			save("Quest Completed - Saved", ModelContext.YELLOW, false, true);
		}
	}

	/**
	 * Fire a given quest event 
	 * 
	 * @param eventName The name of the event that occured
	 * @param param A parameter attached to the event identifying the specific event maybe null
	 * @return True if the event fired some action
	 */
	public boolean fireEvent(String eventName, String param) {
		// Actor types always receive the event. The quest receives it only if the name differs
		// from the last event in this update; otherwise false is returned.
		ActorTypes.event(this, player, eventName );
		
		if (currentQuest != null) {
			if (!eventName.equals(lastEvent)) {
				lastEvent = eventName;
				return currentQuest.fireEvent(context, this, eventName, param);
			}
		}
		
		return false;
	}

	/**
	 * Get the item selection listener currently in play
	 * 
	 * @return The item selection listener currently in play
	 */
	public ItemSelectionListener getItemSelectionListener() {
		return itemSelectionListener;
	}

	/**
	 * Set the item selection listener
	 * 
	 * @param listener The listening class to receive item selection
	 */
	public void setItemSelectionListener(ItemSelectionListener listener) {
		// Only one selection listener is active at a time; setting one clears the other.
		targetSelectionListener = null;
		
		itemSelectionListener = listener;
	}

	/**
	 * Get the target selection listener currently in play
	 * 
	 * @return The target selection listener currently in play
	 */
	public TargetSelectionListener getTargetSelectionListener() {
		return targetSelectionListener;
	}

	/**
	 * Set the target selection listener
	 * 
	 * @param listener The listening class to receive target selection
	 */
	public void setTargetSelectionListener(TargetSelectionListener listener) {
		itemSelectionListener = null;
		
		targetSelectionListener = listener;
	}
	
	/**
	 * Check if the player has tripped a trap
	 * 
	 * @return True if player has tripped a trap
	 */
	public boolean checkTrap() {
		// The trap type is rolled before the disarm attempt.
		int type = random.nextInt(5);

		if (player.getType().canDisarm()) {
			// Disarming gets zen/5 + 1 attempts, each with a 1 in 20 chance. For example, zen 12
			// gives 3 attempts, about 14%.
			int count = ((player.getStats().getZen() / 5) + 1);
			for (int i=0;i<count;i++) {
				if (random.nextInt(20) == 0) {
					showMessage("Player disarmed a trap!", ModelContext.YELLOW, true);
					return true;
				}
			}
		}
		
		switch (type) {
		case 0:
			showMessage("Sprung a Dart Trap!", ModelContext.RED, true);
			player.damage(null,null,5,false,false);
			
			break;
		case 1:
			showMessage("Sprung a Spike Trap!", ModelContext.RED, true);
			player.damage(null,null,10,false,false);
			
			break;
		case 2:
			showMessage("Sprung a Whip Trap!", ModelContext.RED, true);
			player.damage(null,null,15,false,false);
			
			break;
		case 3:
			// The teleport trap works only above level 20, and only if the teleport succeeds.
			// Otherwise it acts as a spike trap.
			if (player.getStats().getLevel() > 20) {
				if (map.randomTeleport(player)) {
					player.damage(player, null, 0, true, false);
					showMessage("Sprung a Teleport Trap!", ModelContext.RED, true);
					return false;
				}
			}
			showMessage("Sprung a Spike Trap!", ModelContext.RED, true);
			player.damage(null,null,10,false,false);
			
			break;
		case 4:
			showMessage("Sprung a Poison Trap!", ModelContext.RED, true);
			player.damage(null,null,10,false,false);
			player.poison(3);
			
			break;
		}
		
		// This returns true when the trap was disarmed or sprung, and false only after a teleport.
		return true;
	}

	/**
	 * Show the upgrade dialog for the user to choose a class
	 * 
	 * @param listener The listener to handle the responses of the dialog
	 */
	public void showUpgradeDialog(DialogListener listener) {
		// The first stat the player has picks the dialog. With none, no dialog is shown and the
		// listener is never called.
		if (player.getStats().hasCharge()) {
			context.showDialog(new Dialog("Kayla","Well done Wizard! Now, what other path will you start on?",new String[] {"Archer", "Warrior"},193,listener));
		} else if (player.getStats().hasZen()) {
			context.showDialog(new Dialog("Kayla","Well player Archer! Now, you may choose another path?",new String[] {"Mage", "Warrior"},193,listener));
		} else if (player.getStats().hasRage()) {
			context.showDialog(new Dialog("Kayla","Good work Warrior! You can now choose another path?",new String[] {"Mage", "Archer"},193,listener));
		}
	}

	/**
	 * Get the number of player turns taken
	 * 
	 * @return The number of player turns taken
	 */
	public int getTurn() {
		return turnCount;
	}

	/**
	 * Check if the game is configured to stop on hit
	 * 
	 * @return True if the game is configured to stop on hit
	 */
	public boolean shouldStopOnHit() {
		return context.shouldStopOnHit();
	}
	
	/**
	 * Report that a pop occured at a given position
	 * 
	 * @param x The x location of the pop
	 * @param y The y location of the pop
	 */
	public void reportPop(int x, int y) {
		context.popOccured(x, y);
	}

	/**
	 * Check if the game is configured to ignore junk
	 * 
	 * @return True if the game is configured to ignore junk
	 */
	public boolean ignoreJunkItems() {
		return context.ignoreJunkItems();
	}

	/**
	 * Report that a specified effect has started on the game board
	 * 
	 * @param effect The effect that's started
	 * @param x1 The start x location of the effect
	 * @param y1 The start y location of the effect
	 * @param x2 The end x location of the effect
	 * @param y2 The end y location of the effect
	 */
	public void effectOccured(int effect, int x1, int y1, int x2, int y2) {
		context.effectOccured(effect, x1, y1, x2, y2);
	}
}
