package org.newdawn.touchquest.data.common;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchapi.Image;
import org.newdawn.touchquest.data.ItemSets;
import org.newdawn.touchquest.data.Location;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.TargetSelectionListener;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.Path;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Session;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.Images;
import org.newdawn.touchquest.game.Sounds;

/**
 * Defines any uninanimte thing that exsits on a map - this may be a single 
 * NPC or the player. 
 * 
 */
public class Actor {
	/** Flag to indicate if big stashes are enabled */
	public static final boolean BIG_STASH_ENABLED = false;
	/** Flag to identify rare session records */
	public static final String RARE_SESSION_ID = "rare";
	/** The rate at which stealth drains zen per turn */
	public static final int STEALTH_ZEN_PER_TURN = 12;
	
	/** Identifier for an effect of freeze ie. stunned  */
	public static int EFFECT_FREEZE = 1;
	/** Identifier for an effect of being on low health */
	public static int EFFECT_LOW_HEALTH = 2;
	/** Identifier for an effect of being on a specific aura */
	public static int EFFECT_AURA_1 = 103;
	/** Identifier for an effect of being on a specific aura */
	public static int EFFECT_AURA_2 = 104;
	/** Identifier for an effect of being on a specific aura */
	public static int EFFECT_AURA_3 = 105;
	
	/** Indicates that these bytes take precidence */
	public static final int ALWAYS_EFFECT = 100;
	
	/** The multiplier for trapped damage */
	public static float TRAPPED_EXTRA_DAMAGE = 1.5f;
	/** The maximum search distance an actor will use for any AI path */
	public static int MAX_SEARCH_DISTANCE = 18;
	/** The number of slots in the players inventory */
	public static final int PLAYER_INVENT_SIZE = 48;
	/** The number of slots in the players stash */
	public static final int PLAYER_STASH_SIZE = 48;
	
	/** Next unique identifier to allocate */
	private static int nextId = 1;
	
	/** The x position the actor is on the current map */
	private int x;
	/** The y position the actor is on the current map */
	private int y;
	
	/** Type information on this actor */
	protected ActorType type;
	/** The map the actor is currently on */
	protected Map map;
	/** The primary identifier for this actor */
	private int identifier;

	/** The event that should fire for the current actor once the turn count exceeded */
	protected Event nextEvent;
	/** The number of turns remaining to fire the next event */
	protected int eventTurnCount = -1;
	/** The current path being followed by this actor */
	private Path path;
	/** The step along the path the actor is following */
	private int step;
	/** The actor that this actor is targeting, be it an attack or a follow */
	private Actor target;
	/** True if this actor is a player */
	private boolean player;
	
	/** The last last damage that was used to render damage numbers */
	private int lastDamage = 22;
	/** The system timout for damage numbers */
	private long damageTimeout = 0;
	/** The model that this actor exists within */
	protected Model model;
	/** The statistics for this game actor */
	private Statistics stats;
	/** The inventory for this game actor */
	protected Inventory inventory = new Inventory(PLAYER_INVENT_SIZE,true);
	/** The stash for the player. */
	protected Inventory stash;
	/** The spell book for the player. */
	protected Inventory spellbook;
	/** The skill set for the player. */
	protected Inventory skillset;
	
	/** True if this actor is waiting */
	private boolean waiting = false;
	/** The specific x position that this actor is attacking, used for AOE attacks */
	private int attackTargetX;
	/** The specific y position that this actor is attacking, used for AOE attacks */
	private int attackTargetY;
	/** True if the actor has been rotated - there are more efficient ways of doing this! */
	private boolean rotated = false;
	/** True if this actor is busy running away */
	private boolean runAway = false;
	/** The distance to search for a path to a target */
	private int searchDistance = MAX_SEARCH_DISTANCE;
	/** True if this actor is currently wondering, ie. no longer interested in the target*/
	protected boolean wandering = false;
	/** The cool off timer for cooling of rage */
	private int rageCoolOff;
	/** The last known path information in the form, PATH_SIZE, XY tuple */
	private int[][] lastPath = new int[2][2];
	
	/** The number of turns between act intervals */
	private int actInterval = 1;
	/** The number of turns till the next act */
	private int actCounter;
	/** The multipler of actor interval, this comes into play when the player has a higher multiplier */
	private int speed = 1;
	/** The very last damage taken was dealt with special damage */
	private boolean lastDamageSpecial;
	/** The very last damage taken was poison related */
	private boolean lastDamagePoison;
	/** The very last damage taken was enough to kill the actor */
	private boolean lastDamageKill;
	/** The session for this actor - only valid for the player */
	private Session session;
	
	/** The number of turns this actor has been paused for - the actor won't be able to act */
	private int paused;
	/** The code indicating the current effect this actor is under */
	private int specialEffect;
	
	/** True if the aura overrides any other aura */
	private boolean auraOverride;
	/** The timer for an aura */
	private int auraTimer;
	/** The timer for an aura */
	private int auraTimerMax;
	/** The currently active aura name */
	private String auraName;
	/** The last used effect - used to put the special effect back into order after it has been used */
	private int lastEffect = 0;
	
	/** The upgrades from the store */
	private int upgrade = 0;
	/** If we're currently invisible thanks to an aura */
	private boolean hiddenAura = false;
	/** If we're currently stealth from a skill */
	private boolean hiddenSkill = false;
	/** True if this actor has a target set */
	private boolean hasTarget = false;
	/** Attack modifier */
	private int attackMod;
	/** Defence modifier */
	private int defenceMod;
	/** Set to true if this actor is being aggressive */
	private boolean aggro;
	/** The pet of this ghame actor */
	private Actor pet;
	/** The owner of this pet */
	private Actor owner;
	/** True if this actor is a pet */
	private boolean isPet;
	/** The type information of the pet */
	private PetType petType;
	/** The name of the pet */
	private String petName;
	/** The recovery credit for the pet */ 
	private float petRecover;
	/** True if the pet is waiting */
	private boolean petWait;
	/** The stable of pets */
	private ArrayList<Actor> stable;
	
	/**
	 * Create a generic empty actor
	 */
	protected Actor() {
		identifier = nextId++;
		damageTimeout = System.currentTimeMillis();
	}
	
	/**
	 * Create a new game actor
	 * 
	 * @param model The model this actor is part of
	 * @param type The type of this actor
	 * @param player True if this actor is a player
	 */
	public Actor(Model model, ActorType type, boolean player) {
		// The type may be swapped for its rare variant, and everything below uses the swapped
		// type.
		type = ActorTypes.getRare(type);
		
		this.model = model;
		
		// Types without stats get fixed defaults.
		if (type.getStats() == null) {
			// TODO - Put in some generic defaults
			stats = new Statistics(100,100,1,5,5,0,0);
		} else {
			stats = type.getStats().copy();
		}
		
		this.type = type;
		this.damageTimeout = System.currentTimeMillis();
		identifier = nextId++;
		
		this.player = player;
		
		// Only players get a session, stable, stash, spellbook and skill set. For everyone else
		// these stay null.
		if (player) {
			session = new Session();
			stable = new ArrayList<Actor>();
			stash = new Inventory(PLAYER_STASH_SIZE,true);
			spellbook = new Inventory(PLAYER_STASH_SIZE,false);
			skillset = new Inventory(PLAYER_STASH_SIZE,false);
		}
		
		type.addPredefined(new Random(), inventory, spellbook, skillset);
		
		actInterval = type.getUpdateInterval();
		// Large types search 30 cells and players 36. The player check comes last, so it wins.
		if ((type.getDefaultWidth() > 1) && (type.getDefaultHeight() > 1)) {
			searchDistance = 30;
		}
		if (player) {
			searchDistance = 36;
		}
	}
	
	/**
	 * Get the class to stable created pets for re-use
	 * 
	 * @return The stable to retrieve pets from
	 */
	public ArrayList<Actor> getStable() {
		return stable;
	}
	
	/**
	 * Get the maxhatten distance between this actor and another
	 * 
	 * @param actor The other actor to find the distance to
	 * @return The manhatten distance
	 */
	public int manhattan(Actor actor) {
		return manhattan(actor.getX(), actor.getY());
	}
	
	/**
	 * Get the maxhatten distance between this actor and some coordinate
	 * 
	 * @param x The x coordinate to compare from
	 * @param y The y coordinate to compare to
	 * @return The manhatten distance
	 */
	public int manhattan(int x, int y) {
		// Only the top-left cells are compared: (2,3) to (5,1) is 3+2 = 5.
		return Math.abs(x - getX()) + Math.abs(y - getY());
	}
	
	/**
	 * Get the type information on the pet
	 * 
	 * @return The type information on the pet
	 */
	public PetType getPetType() {
		return petType;
	}
	
	/**
	 * Get the the pet of this actor
	 * 
	 * @return The pet of this actor
	 */
	public Actor getPet() {
		return pet;
	}
	
	/**
	 * Check if this pets wait is set
	 * 
	 * @return True if the pet is set to wait
	 */
	public boolean isPetWaiting() {
		return petWait;
	}
	
	/**
	 * Check that this actor is a pet
	 * 
	 * @return True if this actor is a pet
	 */
	public boolean isPet() {
		return isPet;
	}
	
	/**
	 * Get the owner of this game actor - this is only valid for pets
	 * 
	 * @return The owner of this actor
	 */
	public Actor getOwner() {
		return owner;
	}
	
	/**
	 * Check if this actor is in aggro mode (default false)
	 * 
	 * @return True if this actor is in aggro mode
	 */
	public boolean isAggro() {
		return aggro;
	}
	
	/**
	 * Set if we should be in aggresive mode
	 * 
	 * @param aggressive True if we should be in aggresive mode
	 */
	public void setAggro(boolean aggressive) {
		aggro = aggressive;
	}
	
	/**
	 * Add an event to be fired when this actors turn count exceeds a certain value
	 * 
	 * @param turns The number of turns to wait for
	 * @param event The event to fire
	 */
	public void addEvent(int turns, Event event) {
		this.eventTurnCount = turns;
		this.nextEvent = event;
	}
	
	/**
	 * Set the current effect this actor is suffering
	 * 
	 * @param effect The code indicating the effect
	 */
	public boolean setAura(String name, Modifier aura, int duration, int effect, boolean canOverride) {
		// A running aura can only be replaced if it was set with canOverride. The flag passed in
		// governs whether this new aura can later be replaced.
		if (this.auraTimer > 0) {
			if (!this.auraOverride) {
				return false;
			}
		}

		if (aura != null) {
			inventory.setAura(aura);
		} else {
			// With no modifier, only the name "Invisibility" has an effect, hiding the actor. Name
			// must be non-null here.
			if (name.equals("Invisibility")) {
				hiddenAura = true;
			}
		}
		
		this.auraOverride = canOverride;
		this.auraTimerMax = duration;
		this.auraTimer = duration;
		this.specialEffect = effect;
		this.auraName = name;
		
		return true;
	}
	
	/**
	 * Get the name of the aura currently being suffered
	 * 
	 * @return The name of the aura being suffered
	 */
	public String getAuraName() {
		return auraName;
	}
	
	/**
	 * Get the time remaining on the current aura
	 * 
	 * @return The time remaining on the current aura
	 */
	public int getAuraTime() {
		return auraTimer;
	}
	
	/**
	 * Get the maximum time the current aura was set for
	 * 
	 * @return The maximum time the current aura was set for
	 */
	public int getAuraTimeMax() {
		return auraTimerMax;
	}
	
	/**
	 * Get the session, if this is a player, for any statistical 
	 * information
	 * 
	 * @return The session containing statistics for this player
	 */
	public Session getSession() {
		return session;
	}
	
	/**
	 * Get the mode the actor lives on
	 * 
	 * @return The model the actor lives on
	 */
	public Model getModel() {
		return model;
	}
	
	/**
	 * Get the speed multipler for this game actor
	 * 
	 * @return The speed multipler for this game actor
	 */
	public int getSpeed() {
		// Speed is the base multiplier plus the inventory modifier, or 1 without an inventory.
		if (inventory == null) {
			return 1;
		}
		return this.speed + inventory.getSpeedMod();
	}
	
	/**
	 * Set the distance this actor will search for any path
	 * 
	 * @param distance The distance this actor will search for a path
	 */
	public void setSearchDistance(int distance) {
		searchDistance = distance;
	}
	
	/**
	 * Set the wandering state for this actor
	 * 
	 * @param wandering True if this actor should be wandering
	 */
	public void setWandering(boolean wandering) {
		this.wandering = wandering;
	}
	
	/**
	 * Get the inventory for this actor
	 * 
	 * @return The inventory for this actor
	 */
	public Inventory getInvent() {
		return inventory;
	}
	
	/**
	 * Create a new game actor
	 *  
	 * @param context The model that the actor will go on
	 * @param type The type of the actor to be created
	 */
	public Actor(Model context, ActorType type) {
		this(context, type, false);
		this.damageTimeout = System.currentTimeMillis();
	}
	
	/**
	 * Create a new game actor
	 *  
	 * @param type The type of the actor to be created
	 * @param invent The inventory this actor will have
	 * @param stats The statistics this actor has
	 */
	public Actor(ActorType type, Inventory invent, Statistics stats) {
		// This constructor always builds a player. It assigns no identifier, model, spellbook or
		// skill set, and its search distance always ends at 36.
		type = ActorTypes.getRare(type);
		
		this.damageTimeout = System.currentTimeMillis();
		this.type = type;
		this.stats = stats;
		this.inventory = invent;
		this.player = true;
		
		if (player) {
			session = new Session();
			stable = new ArrayList<Actor>();
			stash = new Inventory(PLAYER_STASH_SIZE,true);
		}
		
		actInterval = type.getUpdateInterval();
		if ((type.getDefaultHeight() > 1) && (type.getDefaultHeight() > 1)) {
			searchDistance = 30;
		}
		if (player) {
			searchDistance = 36;
		}
	}
	
	/**
	 * Set the model this actor exists within
	 * 
	 * @param model The model this actor exists within
	 */
	public void setModel(Model model) {
		// Pets and stabled pets are moved to the same model along with their owner.
		this.model = model;
		
		// DANGER - kludge to fix sharing
		if (pet != null) {
			pet.setModel(model);
		}
		if (stable != null) {
			for (int i=0;i<stable.size();i++) {
				stable.get(i).setModel(model);
			}
		}
	}
	
	/**
	 * Get the type information about this game actor
	 * 
	 * @return The ID of this game actor type
	 */
	public ActorType getType() {
		return type;
	}
	
	/**
	 * Set the map this actor exists on
	 * 
	 * @param map The map this actor exists on
	 */
	public void setMap(Map map) {
		// Leaving a map removes the actor from both the cells and the actor list. The move history
		// is wiped so old coordinates cannot match on the new map.
		if (this.map != null) {
			removeFromMap(true);
		}
		
		this.map = map;
		clearPastPath();
	}
	
	/**
	 * Get the x position of this actor
	 * 
	 * @return The x position of this actor
	 */
	public int getX() {
		return x;
	}

	/**
	 * Get the y position of this actor
	 * 
	 * @return The y position of this actor
	 */
	public int getY() {
		return y;
	}

	/**
	 * Rotate the thgame actor
	 */
	private void rotate() {
		// Own cells are cleared first so the actor does not block its own new orientation.
		removeFromMap(false);
		
		// Four placements are tried in turn: swapped in place, then three shifted positions. Each
		// failed try restores the original orientation and position before the next.
		boolean original = rotated;
		rotated = !rotated;
		boolean blocked = false;
		if (map.blocked(this,null,x,y,false)) {
			rotated = original;
			blocked = true;
		}
		
		// blocked, try moving left/right
		if (blocked) {
			int originalx = x;
			int originaly = y;
			blocked = false;
			
			if (!rotated) {
				x++;
			} else {
				x--;
			}
			rotated = !rotated;
			
			if (map.blocked(this,null,x,y,false)) {
				rotated = original;
				x = originalx;
				y = originaly;
				blocked = true;
			}
		}

		// blocked, try moving up/left
		if (blocked) {
			int originalx = x;
			int originaly = y;
			blocked = false;

			if (!rotated) {
				x++;
				y--;
			} else {
				y++;
			}
			rotated = !rotated;
			
			if (map.blocked(this,null,x,y,false)) {
				rotated = original;
				x = originalx;
				y = originaly;
				blocked = true;
			}
		}
		
		// blocked, try moving down/right
		if (blocked) {
			int originalx = x;
			int originaly = y;
			blocked = false;
			
			if (!rotated) {
				y--;
			} else {
				x--;
				y++;
			}
			rotated = !rotated;
			
			if (map.blocked(this,null,x,y,false)) {
				rotated = original;
				x = originalx;
				y = originaly;
				blocked = true;
			}
		}		
		
		// The cells are re-registered with whatever orientation and position won. If every try was
		// blocked, that is the unchanged original.
		for (int xs=0;xs<getWidth();xs++) {
			for (int ys=0;ys<getHeight();ys++) {
				map.setActor(x+xs,y+ys,this);
			}
		}
	}
	
	/**
	 * Set the location of the current game actor
	 * 
	 * @param x The x position to place this actor at
	 * @param y The y position to place this actor at
	 */
	public void setLocation(int x, int y) {
		setLocation(x,y,false);
	}
	
	/**
	 * Set the location of the current game actor
	 * 
	 * @param x The x position to place this actor at
	 * @param y The y position to place this actor at
	 * @param init True if this pet location is from the map init 
	 */
	public void setLocation(int x, int y, boolean init) {
		int oldx = this.x;
		int oldy = this.y;
		
		// An invalid location is not refused. The actor is moved to the map's start position
		// instead.
		if (!map.validLocation(x,y)) {
			System.out.println("Attempt to place actor at invalid location: "+x+","+y+"  ("+map.getID()+")");
			
			x = map.getStartX();
			y = map.getStartY();
		}

		// if this actor is a player then if the location is 
		// in the last few locations that it has moved to 
		// and it's doing an action then do nothing. This prevents
		// the easy exploits of just pushing an enemy
		if (player) {
			// A player that is busy and would step back onto one of its last two positions stops
			// instead of moving. This check runs before any map state changes.
			for (int i=0;i<lastPath.length;i++) {
				if ((x == lastPath[i][0]) && (y == lastPath[i][1])) {
					if (busy()) {
						stop();
						clearPastPath();
						return;
					}
				}
			}

		}
		
		// The old cells must be cleared before x and y change, because removeFromMap uses the
		// current position and size.
		removeFromMap(false);
		this.x = x;
		this.y = y;
		
		if (player) {
			// This keeps a two-entry history, newest first. Moving to (4,5) after (3,5) leaves
			// {(4,5),(3,5)}.
			for (int i=lastPath.length-1;i>0;i--) {
				lastPath[i][0] = lastPath[i-1][0];
				lastPath[i][1] = lastPath[i-1][1];
			}
			lastPath[0][0] = x;
			lastPath[0][1] = y;
		}
		
		for (int xs=0;xs<getWidth();xs++) {
			for (int ys=0;ys<getHeight();ys++) {
				map.setActor(this.x+xs,this.y+ys,this);
				
				// Every cell of the new footprint triggers steppedOn for any object lying there.
				Actor onFloor = map.getObjectActorAt(this.x+xs,this.y+ys);
				if ((onFloor != null) && (onFloor.isObject())) {
					((ObjectActor) onFloor).steppedOn(this);
				}
			}
		}
		
		if (player && (pet != null)) {
			if (init) {
				boolean placed = false;
				// On placement, the pet takes the first unblocked cell of the 3x3 around the
				// player's top-left, scanning x then y from -1. Setting both counters to 3 ends
				// both loops.
				for (int xp=-1;xp<2;xp++) {
					for (int yp=-1;yp<2;yp++) {
						if (!map.blocked(pet, null, x+xp, y+yp, false)) {
							if (map != pet.map) {
								map.addActor(pet);
							}
							pet.setLocation(x+xp, y+yp);
							pet.discover();
							
							placed = true;
							xp = 3;
							yp = 3;
						}
					}
				}
				
				// With no free neighbour, the pet is placed on the player's own cell.
				if (!placed) {
					if (map != pet.map) {
						map.addActor(pet);
					}
					pet.setLocation(x, y);
					pet.discover();
				}
			} else {
				// On ordinary moves, a pet standing where the player arrived is swapped into the
				// player's old cell.
				if ((pet.getX() == x) && (pet.getY() == y)) {
					pet.setLocation(oldx, oldy);
				}
			}
		}
	}
	
	/**
	 * Clear the last known path this actor has walked along
	 */
	private void clearPastPath() {
		for (int i=0;i<lastPath.length;i++) {
			lastPath[i][0] = -1;
			lastPath[i][1] = -1;
		}
	}
	
	/**
	 * Set the target this actor should move towards. If the 
	 * tarrget is null then the target will be cleared. Calling this
	 * method will clear any results from a previous call 
	 * to setTarget(Actor)
	 * 
	 * @param tx The x position of the target this actor is trying to move to
	 * @param ty The y position of the target this actor is trying to move to
	 */
	public void setTarget(int tx, int ty) {
		if (isDead()) {
			return;
		}
		if (this.map == null) {
			return;
		}
		
		// A player with a selection listener hands the coordinate to the listener, and no path is
		// computed.
		if (player) {
			TargetSelectionListener listener = model.getTargetSelectionListener();
			if (listener != null) {
				listener.targetSelected(tx, ty);
				return;
			}
		}
		
		clearPastPath();
		// Step 1 skips the start cell. A failed search leaves path null, but hasTarget is still
		// set.
		path = map.findPath(this, tx, ty,searchDistance,false, false);
		step = 1;
		target = null;
		hasTarget = true;
	}
	
	/**
	 * Set the target this actor should move towards. Calling this method
	 * will clear the results of any previous call to setTarget(int, int)
	 * 
	 * @param target The target this actor is trying to move towards 
	 */
	public void setTarget(Actor target) {
		if (isDead()) {
			return;
		}
		if (this.map == null) {
			return;
		}
		// A pet never gets a null target here. It falls back to its owner.
		if (isPet && (target == null)) {
			target = owner;
			System.out.println("Pet target set: "+owner);
		}
		
		if (player && (target != null)) {
			TargetSelectionListener listener = model.getTargetSelectionListener();
			if (listener != null) {
				listener.targetSelected(target.getX(), target.getY());
				return;
			}
		}
		
		this.target = target;
		this.path = null;
		clearPastPath();
		hasTarget = true;
	}
	
	/**
	 * Update this actor if it's not currently visible. Be careful
	 * doing this from the implementation since it could easily
	 * screw up the game. 
	 * 
	 * @return True if game on 
	 */
	public boolean offscreenAct() {
		if (!player) {
			actCounter++;
			// Non-players act once every actInterval times the player's speed calls. An interval
			// of 2 with speed 3 means one act in six.
			if (actCounter < (actInterval * model.getPlayer().getSpeed())) {
				return false;
			}
			actCounter = 0;
		}		
		
		if (isDead()) {
			return false;
		}
		
		if (map == null) {
			return false;
		}
		
		// Idle non-players without a target only act while wandering.
		if (!((hasTarget) || (player) || (isPet)) && !wandering) {
			return false;
		}
		if (target != null) {
			// Non-player, non-pet actors cannot act against an invisible target.
			if (!player && !isPet && !target.isVisible()) {
				return false;
			}
		}
		// A pause only counts down on calls that reached this point.
		if (paused > 0) {
			paused--;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Update the location of this actor
	 * 
	 * @return True if the actor performed an action
	 */
	public boolean act() {
		// The throttling, death, idle, visibility and pause checks are shared with offscreen
		// updates. Only on-screen actors continue past this point.
		if (!offscreenAct()) {
			return false;
		}
		// A stop() on an idle actor sets waiting, so the next act is consumed without doing
		// anything.
		if (waiting) {
			waiting = false;
			return false;
		}
		
		// Effects below ALWAYS_EFFECT last a single act before the saved effect returns. The aura
		// codes 103 to 105 are at or above it and persist until the aura is released.
		if (specialEffect < ALWAYS_EFFECT) {
			specialEffect = lastEffect;
			lastEffect = 0;
		}
		if (specialEffect == EFFECT_FREEZE) {
			specialEffect = 0;
		}
		
		if (isPet()) {
			// Fractional healing is carried over between acts. With a recover rate of 0.4, the pet
			// heals 1 HP on every second or third act and keeps the remainder.
			petRecover += petType.getRecover();
			int heal = (int) petRecover;
			getStats().adjustHP(heal);
			petRecover -= heal;
			
			if (target != null) {
				if (target != owner) {
					// A pet drops any non-owner target that has moved at least its search distance
					// away.
					if (target.manhattan(this) >= petType.getSearchDistance()) {
						target = null;
					}
				}
			}
			
			// A pet only looks for new enemies while following its owner and within wander
			// distance of it. Otherwise it keeps its current target.
			if (((target == null) || (target == owner)) && (manhattan(owner) <= petType.getWanderDistance())) {
				int closest = petType.getSearchDistance();
				Actor newTarget = null;
				
				for (int i=0;i<map.getActorCount();i++) {
					Actor actor = map.getActor(i);
					if (actor.isObject()) {
						continue;
					}
					if (actor == owner) {
						continue;
					}
					
					// Candidates must be non-object, evil, attackable, on a discovered cell,
					// nearer than the pet's search distance, and reachable by a path within 20
					// steps. If none qualify, the pet goes back to following its owner.
					if (actor.manhattan(this) < closest) {
						if (actor.isEvil()) {
							if (actor.isAttackable()) {
								if (map.discovered(actor.getX(), actor.getY())) {
									int distance = actor.manhattan(this);
									if (distance < closest) {
										Path path = map.findPath(this, actor.getX(), actor.getY(), 20, true, false);
										if (path != null) {
											newTarget = actor;
											closest = distance;
										}
									}
								}
							}
						}
					}
				}
				
				if (newTarget != null) {
					target = newTarget;
				} else {
					target = owner;
				}
			}
		}
		
		if (pet != null) {
			// An owner that ends up targeting its own pet walks to the pet's cell instead of
			// attacking it.
			if (target == pet) {
				setTarget(target.getX(), target.getY());
				target = null;
			}
			// A pet whose target is gone or dead falls back to following this owner.
			if ((pet.target == null) || (pet.target.isDead())) {
				pet.target = this;
			}
		}

		if (path != null) {
			// Path index 0 is the starting cell, so walking begins at step 1. Each act moves one
			// step along the path.
			if (step < path.getLength()) {
				int mx = path.getX(step);
				int my = path.getY(step);
				
				if (!map.blocked(this,null,mx,my,false)) {
					setLocation(mx,my);
					step++;
					
					return true;
				} else {
					// A blocked step abandons both the path and the target rather than waiting for
					// the cell to clear.
					path = null;
					setTarget((Actor) null);
					return false;
				}
			} else {
				// Only a path that actually moved the actor, one longer than a single cell,
				// reports finished movement.
				if (path.getLength() > 1) {
					model.actorFinishedMoving(this, getX(), getY());
				}
				path = null;
				setTarget((Actor) null);
			}
		}
		
		path = null;
		if (type.getWimpOut() > 0) {
			// Once HP is at or below the wimp-out threshold, the actor's pathfinding is asked to
			// run away.
			runAway = getStats().getHP() <= type.getWimpOut();
		}
		
		// Non-players tick here once per act. Players tick from stop() and before each of their
		// attacks.
		if (!player) {
			tick(false,false);
		}
		
		if (target == null && !wandering) {
			return false;
		}

		if (canAttack(target) && !wandering) {
			if (player) {
				tick(false,!target.isObject());
			}
			attack(target);
			
			return true;
		}
		
		if (type.getActorEventOptions().isStatic() || petWait) {
			return false;
		}
		
		// An actor at or below its heal threshold spends the whole act healing 1 HP instead of
		// moving.
		if ((type.getHealAt() > 0) && (getStats().getHP() <= type.getHealAt())) {
			getStats().adjustHP(1);
			
			model.showMessage(type.getName()+" heals!", 0xFFFFFF, true);
			return true;
		}
		
		Path path = null;
		int moves = 0;
		
		// Teleporting types get up to three movement passes per act.
		int n = 1;
		if (type.getActorEventOptions().canTeleport()) {
			n = 3;
		}
		
		for (int i=0;i<n; i++) {
			int mx = getX();
			int my = getY();
			
			if (target != null) {
				int manhattan = Math.abs(mx - target.getX()) + Math.abs(my - target.getY());
				
				// A wandering actor only re-engages if it is evil and the target is within search
				// distance. A direct line of movement ends the wandering.
				if (!wandering || ((manhattan < searchDistance) && isEvil())) {
					if (map.hasLOM(this, target, mx, my, target.getX(), target.getY())) {
						if (wandering && isEvil()) {
							wandering = false;
							// TODO - Display message (dynamic texts)
						}
					} else {
						int bestLength = Integer.MAX_VALUE;
						
						// Every cell of a multi-cell target is tried, and the shortest path found
						// is kept. Only its first step is taken this pass.
						for (int xs=0;xs<target.getWidth(); xs++) {
							for (int ys=0; ys<target.getHeight();ys++) {
								Path possible = map.findPath(this, target.getX()+xs,target.getY()+ys,searchDistance,true,runAway);
								if (possible != null) {
									if (possible.getLength() < bestLength) {
										bestLength = possible.getLength();
										path = possible;
									}
								}
							}
						}
						
						if (path != null) {
							if (path.getLength() > 1) {
								mx = path.getX(1);
								my = path.getY(1);
								wandering = false;								
							}
						}
					}
				}
			}
			
			if (path == null) {
				if (wandering) {
					// Wandering picks at random among the four orthogonal neighbours that are
					// unblocked, hold no object and pass validLocation. With none available, the
					// actor stays put.
					ArrayList<Location> options = new ArrayList<Location>();
					for (int dx=-1;dx < 2;dx++) {
						for (int dy=-1;dy<2;dy++) {
							if ((dx == 0) || (dy == 0)) {
								if (!((dx == 0) && (dy == 0))) {
									int nx = getX()+dx;
									int ny = getY()+dy;
									if (!map.blocked(this, null, nx, ny, false)) {
										if (map.getObjectActorAt(nx, ny) == null) {
											if (validLocation(nx, ny)) {
												options.add(new Location(nx, ny));
											}
										}
									}
								}
							}
						}
					}
					
					if (options.size() > 0) {
						Random random = new Random();
						Location loc = options.get(random.nextInt(options.size()));
						mx = loc.getX();
						my = loc.getY();
					}
				} else {
					if (target != null) {
						int dx = target.getX() - getX();
						int dy = target.getY() - getY();
						
						// The x step is tried first, then the y step only replaces it if it is
						// strictly closer in straight-line distance. From (0,0) toward (3,1), the
						// x step lands about 2.24 away and the y step 3, so x is kept.
						if (dx != 0) {
							int nx = getX();
							int ny = getY();
							
							if (dx > 0) {
								nx = getX() + 1;
							} else if (dx < 0) {
								nx = getX() - 1;
							}
							
							if (!map.blocked(this, null, nx, ny, false)) {
								if (closer(target.getX(), target.getY(), nx, ny, mx, my)) {
									mx = nx;
									my = ny;
								}
							}
						}
						
						if (dy != 0) {
							int nx = getX();
							int ny = getY();
							
							if (dy > 0) {
								ny = getY() + 1;
							} else if (dy < 0) {
								ny = getY() - 1;
							}
							
							if (!map.blocked(this, null, nx, ny, false)) {
								if (closer(target.getX(), target.getY(), nx, ny, mx, my)) {
									mx = nx;
									my = ny;
								}
							}
						}
					}
				}
			}

			if (map != null) {
				if (!map.blocked(this,null,mx,my,false)) {
					if (validLocation(mx, my)) {
						// No move was chosen. A pet returns to its owner, and everything else
						// tries smashing, killing or rotating its way out.
						if ((mx == getX()) && (my == getY())) {
							if (isPet()) {
								setTarget(owner);
							} else {
								alternateMovementWhenBlocked();
							}
						} else {
							setLocation(mx,my);
						
							// Every move past the first in one act calls damage with 0 on this
							// actor. That refreshes the damage display and rage without touching
							// HP.
							if (++moves > 1) {
								damage(this, null, 0, true, false);
							}
							
							// Only the final pass returns early. Earlier passes loop on so
							// teleporters can keep moving.
							if (i == n-1) {
								return true;
							}
						}
					}
				}
			}
		}
		
		if (moves > 1) {
			damage(this, null, 0, true, false);
		}
		// A player that could not move loses its target, so it does not retry the same blocked
		// move.
		if (player) {
			setTarget((Actor) null);
		}
		
		return false;
	}
	
	/**
	 * Check if this location is valid given some overridden criteria
	 * 
	 * @param x The x position requested
	 * @param y The y position requested
	 * @return True if the location requested is valid
	 */
	protected boolean validLocation(int x, int y) {
		// this can be overridden to check for special behaviours
		// stopping movement
		
		return true;
	}
	
	/**
	 * Consider whether a non-blocking tile is accessed and then
	 * smash the wall down if it's appropriate 
	 * 
	 * @param x The x location of the tile to check
	 * @param y The y location of the tile to check
	 */
	private void considerWallSmash(int x, int y) {
		int xp,yp;
		
		// This covers the 3x3 around the cell. Tiles of value 0 become 5, and every cell is
		// discovered.
		for (xp=x-1;xp<x+2;xp++) {
			for (yp=y-1;yp<y+2;yp++) {
				if (map.getTile(xp, yp) == Map.EMPTY) {
					map.setTile(xp, yp, Map.WALL);
				}
				map.discover(xp, yp);
			}
		}
	}

	/**
	 * Smart AI smashing objects causing damage to them and performing an AOE 
	 * attack if nessecary
	 * 
	 * @param x The x location of the target
	 * @param y The y location of the target
	 */
	private boolean considerObstacleKill(int x, int y) {
		Actor actor = map.getActorAt(x, y);
		
		if (actor == null) { return false; }
		// Players and pets are never removed this way.
		if (actor.isPlayer() | actor.isPet()) { return false; }
		
		if (actor.isObject()) {
			((ObjectActor)actor).die();
			map.setTile(x,y,Map.RUBBLE);
			
			return true;
		}

		// Any actor one cell wide or tall dies outright from HP+1 damage. The smasher then heals
		// 10, because negative damage raises HP.
		if ((actor.getWidth() == 1) || (actor.getHeight() == 1)) {
			actor.damage(this, null, actor.getStats().getHP()+1, false, false);
			damage(null,null,-10,false,false);
			
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Smart AI smashing objects but without causing any damage to them
	 * 
	 * @param x The x location of the target
	 * @param y The y location of the target
	 */
	private boolean considerObstacleSmash(int x, int y) {
		boolean result = false;
		
		Actor object = map.getObjectActorAt(x, y);
		// A blocking object is destroyed first and ends the smash for this cell.
		if (object != null) {
			if (object.blocksMovement()) {
				((ObjectActor)object).die();
				map.setTile(x,y,Map.RUBBLE);
				
				return true;
			}
		}
		
		if (map.getTile(x, y) == Map.WALL) {
			map.setTile(x, y, Map.RUBBLE);
			considerWallSmash(x,y);
			return true;
		}
		
		boolean smash = false;
		smash |= (map.getTile(x,y) == Map.OPEN_DOOR);
		smash |= (map.getTile(x,y) == Map.CLOSED_DOOR);
		smash |= (map.getTile(x,y) == Map.CRACKED_WALL);
		
		if ((map.getTile(x, y) == Map.FLOOR) || (map.getTile(x, y) == Map.RUBBLE)) {
			if ((map.getTile(x, y-1) == Map.WALL) && (map.getTile(x, y+1) == Map.WALL)) {
				smash = true;
			}
			if ((map.getTile(x-1, y) == Map.WALL) && (map.getTile(x+1, y) == Map.WALL)) {
				smash = true;
			}
		}
		
		// A smash rewrites the whole 3x3 around the cell, and each rewritten cell spreads to its
		// own neighbours through considerWallSmash.
		if (smash) {
			for (int xp=x-1;xp<x+2;xp++) {
				for (int yp=y-1;yp<y+2;yp++) {
					map.setTile(xp, yp, Map.RUBBLE);
					result = true;
					considerWallSmash(xp, yp);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Provide an alternative movement pattern when the actor we're 
	 * following is blocked off
	 */
	private void alternateMovementWhenBlocked() {
		// Only types wider and taller than 1 smash or kill. They test the ring of cells just
		// outside the footprint, which is 12 cells for a 2x2 type.
		if ((type.getDefaultWidth() > 1) && (type.getDefaultHeight() > 1)) {
			boolean smashed = false;
			for (int x=-1;x<type.getDefaultWidth()+1;x++) {
				for (int y=-1;y<type.getDefaultHeight()+1;y++) {
					if ((x < 0) || (y < 0) || (x >= type.getDefaultWidth()) || (y >= type.getDefaultHeight())) {
						smashed |= considerObstacleSmash(getX()+x, getY()+y);
					}
				}
			}
			
			// Killing is only tried when nothing was smashed. Setting x and y to 100 stops after
			// the first kill, since 100 exceeds any loop bound here below 99.
			if (smashed) {
				model.shakeWorld();
			} else {
				for (int x=-1;x<type.getDefaultWidth()+1;x++) {
					for (int y=-1;y<type.getDefaultHeight()+1;y++) {
						if ((x < 0) || (y < 0) || (x >= type.getDefaultWidth()) || (y >= type.getDefaultHeight())) {
							if (considerObstacleKill(getX()+x, getY()+y)) {
								x = 100;
								y = 100;
							}
						}
					}
				}
			}
		} else if ((type.getDefaultWidth() == 2) && (type.getDefaultHeight() == 1)) {
			rotate();
		}
	}
	
	/**
	 * Check the second position is closer to the source position than the 
	 * third position
	 * 
	 * @param sx The x position of the first position
	 * @param sy The y position of the first position
	 * @param x1 The x position of the second position to check
	 * @param y1 The y position of the second position to check
	 * @param x2 The x position of the third position to check
	 * @param y2 The y position of the third position to check
	 * @return True if the second position is closer than the third
	 */
	private boolean closer(float sx, float sy, float x1, float y1, float x2, float y2) {
		float dx = x1 - sx;
		float dy = y1 - sy;
		// Distances are straight-line and strict, so ties return false.
		float len1 = (float) Math.sqrt((dx * dx) + (dy * dy));
		
		dx = x2 - sx;
		dy = y2 - sy;
		float len2 = (float) Math.sqrt((dx * dx) + (dy * dy));
		
		return len1 < len2;
	}
	
	/**
	 * Check if this actor is busy doing an action
	 * 
	 * @return True if this actor is doing an action
	 */
	public boolean busy() {
		return ((path != null) || (target != null));
	}
	
	/**
	 * Release the current aura if any
	 */
	private void releaseAura() {
		// Releasing always clears the modifier and the aura invisibility, and it always shows the
		// message, including for poison.
		specialEffect = -1;
		inventory.setAura(null);
		hiddenAura = false;
		
		auraTimer = 0;
		model.showMessage("Aura Disapates", 0xFFFFFF, true);
	}
	
	/**
	 * Take a period of time where the thread is asleep to allow
	 * normal regen/poison stuff to occur
	 * 
	 * @param onWait True if the player is stopping this turn 
	 * @param attack True if the player is attacking
	 */
	public void tick(boolean onWait, boolean attack) {
		// The aura countdown runs even for dead actors. The aura is released on the tick that
		// reaches 0.
		if (this.auraTimer > 0) {
			this.auraTimer--;
			
			if (this.auraTimer <= 0) {
				releaseAura();
			}
		}

		if (!isDead()) {
			// Events fire once, on the tick that counts down to 0, and then disarm to -1. A count
			// of 0 or less given to addEvent never fires.
			if (eventTurnCount > 0) {
				eventTurnCount--;
				if (eventTurnCount == 0) {
					eventTurnCount = -1;
					if (nextEvent != null) {
						nextEvent.run(model,this);
					}
				}
			}
		}
		
		// Rage only cools on ticks that are not attacks.
		if (!attack) {
			coolRage();
		}
		
		// Stealth costs 12 zen per tick and ends once zen reaches 0 or below.
		if (hiddenSkill) {
			getStats().adjustZen(-STEALTH_ZEN_PER_TURN);
			if (getStats().getZen() <= 0) {
				hiddenSkill = false;
			}
		}
		
		if (inventory != null && !isObject()) {
			// The per-tick HP modifier only applies on attacking ticks that are not waits.
			if ((!onWait) && (attack)) {
				getStats().adjustHP(inventory.getMods(this,"tick","hp"));
			}
			
			Modifier aura = inventory.getAura();
			if (aura != null) {
				if (aura.getType() == Modifier.toTypeCode("tick")) {
					if (aura.getAmount() < 0) {
						if (aura.getAttribute() == Modifier.toAttributeCode("hp")) {
							// A negative HP tick aura is applied as poison damage, so pets ignore
							// it.
							damage(null, null,-aura.getAmount(), false, true);
						}
						if (aura.getAttribute() == Modifier.toAttributeCode("zen")) {
							getStats().adjustZen(aura.getAmount());
						}
						if (aura.getAttribute() == Modifier.toAttributeCode("rage")) {
							getStats().adjustRage(aura.getAmount());
						}
						if (aura.getAttribute() == Modifier.toAttributeCode("def")) {
							getStats().adjustDefence(aura.getAmount());
						}
					}
				}
			}
			
			if (stats.hasRage()) {
				getStats().adjustRage(inventory.getMods(this, "tick", "rage"));
			}
			// Zen and charge only regenerate on non-wait ticks. Zen is held back while stealthed,
			// and charge while aura-hidden.
			if (!onWait) {
				if (stats.hasZen() && (!hiddenSkill)) {
					getStats().adjustZen(inventory.getMods(this, "tick", "zen"));
				}
				if (stats.hasCharge() && (!hiddenAura)) {
					getStats().adjustCharge(inventory.getMods(this, "tick", "charge"));
				}
			}
		}
	}

	/**
	 * Interrupt zenning
	 */
	private void interruptZen() {
		if (stats.hasZen()) {
			// The zen penalty shrinks with level: -8 at level 40, and zero at level 200.
			getStats().adjustZen(-10+(getStats().getLevel()/20));
		}
	}
	
	/**
	 * Cool of a player who is attacking, this is called when an attack happens
	 */
	private void coolRage() {
		// Rage cools on every fourth call. It loses rage/80+1, so 200 rage drops by 3.
		rageCoolOff = (rageCoolOff + 1) % 4;

		if ((stats.hasRage()) && (rageCoolOff == 0)) {
			getStats().adjustRage(-((getStats().getRage() / 80)+1));
		}
	}
	
	/**
	 * Stop an actor in it's current tracks
	 */
	public void stop() {
		// An idle stop is a real turn. It ticks as a wait, advances the player turn, and skips the
		// next act.
		if (!busy()) {
			waiting = true;
			tick(true,false);
			model.takePlayerTurn(false);
			model.actorFinishedMoving(this, getX(), getY());
			if (player) {
				if (stats.hasCharge() && (!hiddenAura) && (!hiddenSkill)) {
					if (stats.getCharge() < getStats().getMaxCharge()) {
						model.showMessage("Meditating", 0xFFFFFF, true);
						// Meditating restores a fifteenth of max charge, 6 of 90. The pet gains
						// the same amount, computed from the owner's max charge.
						getStats().adjustCharge(getStats().getMaxCharge() / 15);
						if (pet != null) {
							pet.getStats().adjustCharge(getStats().getMaxCharge() / 15);
						}
					}
				}
			}
			
			if (!hiddenSkill) {
				if (stats.hasZen() && (!hiddenAura)) {
					// Focusing restores 1 + max zen/10, so 100 max zen gives 11.
					getStats().adjustZen(1+(getStats().getMaxZen() / 10));
					model.showMessage("Focusing", 0xFFFFFF, true);
				} else {
					model.showMessage("Skipped", 0xFFFFFF, true);
				}
			}
		} else {
			// A busy stop only cancels the current path and target.
			path = null;
			setTarget((Actor) null);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getType().getName()+"("+identifier+" - "+getX()+","+getY()+")";
	}
	
	/**
	 * Check if some damage is current being shown
	 * 
	 * @return True of some damage is current being shown
	 */
	public boolean showDamage() {
		return (damageTimeout > System.currentTimeMillis());
	}
	
	/**
	 * Get the last damage that was registered 
	 * 
	 * @return The last damage that was registered
	 */
	public int getLastDamage() {
		return lastDamage;
	}
	
	/**
	 * Checks if the very last damage was special/unblockable, if poison then false is
	 * always returned. For poison, check getLastDamagePoison()
	 * 
	 * @return True if the last damage was special
	 */
	public boolean getLastDamageSpecial() {
		return lastDamageSpecial;
	}
	
	/**
	 * Get the current special effect this player is suffering from
	 * 
	 * @return The current special effect this player is suffering from
	 */
	public int getSpecialEffect() {
		return specialEffect;
	}
	
	/**
	 * Check of the last damage dealt to this actor was enough to kill them
	 * 
	 * @return True if the last damage dealt to this enemy was enough to kill them
	 */
	public boolean getLastDamageKill() {
		return lastDamageKill;
	}
	
	/**
	 * Add some poison to this actor
	 * 
	 * @param power The power of the poison
	 */
	public void poison(int power) {
		Modifier modifier = new Modifier("tick", "hp", -power, false);
		// Poison is a 15-turn aura losing power HP per tick. It cannot replace a running
		// non-overridable aura, and cannot be replaced by another aura until it ends.
		setAura("Poison", modifier, 15, -1, false);
	}
	
	/**
	 * Interact with this actor, such as attack or activate
	 * 
	 * @param attacker The enemy attacking the actor
	 * @param dmg The base damage done by the attacker (not any weapon etc)
	 * @param special True if this damage is special and not blockable
	 * @param poison True if this is poison damage
	 * @return True if the actor is moving
	 */
	public boolean damage(Actor attacker, Item weapon, int dmg, boolean special, boolean poison) {
		// Damage against a dead actor is ignored, but the call still reports true. Every path
		// through this method returns true.
		if (isDead()) {
			return true;
		}
		
		// Pets ignore hits from their owner and from a null attacker. That includes poison aura
		// ticks and the poison-blood step event, which both pass null.
		if (isPet()) {
			if (attacker == owner) {
				return true;
			}
			if (attacker == null) {
				return true;
			}
		}
		
		if (dmg > 0) {
			if (stats.hasZen()) {
				interruptZen();
			}
		}
		
		// Each point of spell resist removes 5 damage: resist 3 cuts a 20-point spell to 5. A
		// resist larger than the damage makes dmg negative, which then raises HP at the adjustHP
		// call below.
		if ((weapon != null) && ("spell".equals(weapon.getType().getSlot()))) {
			int resist = getInvent().getMods(this,"resist",null);
			if (resist > 0) {
				resist = resist * 5;
				dmg = dmg - resist;
			}
		}
		
		// Rage gain, drain and poison only happen for zero or positive damage. A negative value is
		// a heal and skips all of them.
		if (dmg >= 0) {
			if (attacker != null) {
				if (getType().getActorEventOptions().drainOnAttack()) {
					if (attacker.getStats().hasRage()) {
						model.showMessage(type.getName()+" DRAINS RAGE",0xFF0000, true);
						attacker.getStats().adjustRage(-(dmg/2));
					}
					if (attacker.getStats().hasZen()) {
						model.showMessage(type.getName()+" DRAINS ZEN",0xFF0000, true);
						attacker.getStats().adjustZen(-(dmg/2));
					}
				}
			}
			
			if (stats.hasRage()) {
				if (dmg == 0) {
					getStats().adjustRage((getStats().getMaxRage() / 90)+1);
				} else {
					// Small hits give a share of the full rage gain. With max rage 100, a 4-point
					// hit gives (100/50)*0.5+1 = 2. Any hit over 8 gives 100/50+1 = 3.
					float scale = (dmg > 8) ? 1 : (dmg / (float) 8);
					getStats().adjustRage(((int) ((getStats().getMaxRage() / 50) * scale))+1);
				}
			}
			
			if (attacker != null) {
				Random random = new Random();
				// getPoisonChance is a percentage compared against 0..99, so 25 poisons on roughly
				// a quarter of hits.
				if (attacker.getType().getPoisonChance() > random.nextInt(100)) {
					poison(attacker.getType().getPoisonPower());
				}
			}
		}
		
		// The compound assignment casts back to int, so a trapped 7-point hit becomes 10, not
		// 10.5.
		if ((dmg > 0) && (paused > 0)) {
			dmg *= TRAPPED_EXTRA_DAMAGE;
		}
		
		stats.adjustHP(-dmg);
		if (stats.isLowHP() && player) {
			// The previous effect is saved so act() can restore it once the low-health effect,
			// which is below ALWAYS_EFFECT, expires.
			lastEffect = specialEffect;
			specialEffect = EFFECT_LOW_HEALTH;
		}
		lastDamageSpecial = special;
		lastDamagePoison = poison;
		lastDamageKill = false;
		lastDamage = dmg;
		// showDamage() reports true for 100 ms after this call.
		damageTimeout = System.currentTimeMillis() + 100;
		
		if (dmg > 0) {
			applyWeapon(attacker, weapon, dmg);
			if (weapon != null) {
				// A non-null weapon is assumed to come with a non-null attacker, since the
				// attacker is asked for ammo.
				Item ammo = attacker.getAmmo(weapon);
				if (ammo != null) {
					applyWeapon(attacker, ammo, dmg);
				}
			}
		}
		
		if (stats.getHP() <= 0) {
			lastDamageKill = true;
			
			Sounds.playSound(Sounds.DIE);
			
			if (attacker != null) {
				// Experience, kill events and death effects only follow kills by a player or a
				// pet.
				if (attacker.isPlayer() || attacker.isPet() || (attacker == null)) {
					model.fireEvent("kill", type.getName());
					boolean canGain = true;
					// A pet already at its type's max level gains no experience. It still runs the
					// death effects.
					if (attacker.isPet() && (attacker.getStats().getLevel() >= attacker.petType.getMaxLevel())) {
						canGain = false;
					}
					
					if (canGain) {
						// The exp mod is a percentage bonus: a base of 50 with a +20 mod gives 60.
						// Pets then get a flat 1000 on top.
						int expGain = (int) (type.getExp() * (1+(attacker.getInvent().getMods(attacker, "", "exp") / 100f)));
						if (attacker.isPet) {
							expGain += 1000;
						}
						int xp = attacker.getStats().adjustExp(expGain);
						
						model.showMessage(type.getName()+" IS SLAIN ("+xp+" XP)", 0xFF0000, true);
					}
					doDeathEffects(attacker);
				}
			}
		} else {
			if (dmg > 0) {
				Sounds.playSound(Sounds.HIT);
			}
		}
		
		// A player hit by anything but poison abandons its path and target when the model asks to
		// stop on hit.
		if (player && (!poison) && model.shouldStopOnHit()) {
			setTarget((Actor) null);
			this.path = null;
		}
		
		return true;
	}
	
	/**
	 * Place some blood on the floor as obscure
	 * 
	 * @param x The x position to place the blood on
	 * @param y The y position to place the blood on
	 */
	private void placeBlood(int x, int y) {
		// Blood only goes on cells that can be obscured, hold no object, and are unblocked.
		if (!map.canObscure(x, y)) { return; }
		if (map.getObjectActorAt(x, y) == null) {
			if (!map.blocked(this, null, x, y, false)) {
				ObjectActor bloodActor = new ObjectActor(model, ActorTypes.getByName("Blood Splat"));
				model.getMap().addActor(bloodActor);
				bloodActor.setLocation(x, y);
			}
		}
	}
	
	/**
	 * Get any special effects that should be performed for enemies death
	 * 
	 * @param attacker The attacking actor
	 */
	private void doDeathEffects(Actor attacker) {
		if (attacker == null) { return; }
		
		if (attacker.isPlayer()) {
			ActorTypes.killed(model, attacker, type);
			int legendIndex = ActorTypes.getLegendID(type);
			
			// Legend kills are tracked as bits in session property 1, and rare kills in property
			// 0. Index n sets bit n-1, so index 3 sets value 4, and a negative stored value counts
			// as 0.
			if (legendIndex > 0) {
				int value = attacker.getSession().getProperty(RARE_SESSION_ID, 1);
				if (value < 0) {
					value = 0;
				}

				int bitValue = 1 << (legendIndex-1);
				if ((value & bitValue) == 0) {
					value = value | bitValue;
					attacker.getSession().setProperty(RARE_SESSION_ID, 1, value);
				}
			}
			
			
			int rareIndex = ActorTypes.getRareIndex(type);
			if (rareIndex > 0) {
				int value = attacker.getSession().getProperty(RARE_SESSION_ID, 0);
				if (value < 0) {
					value = 0;
				}
				
				int bitValue = 1 << (rareIndex-1);
				// The session is only saved the first time each rare type is slain.
				if ((value & bitValue) == 0) {
					value = value | bitValue;
					attacker.getSession().setProperty(RARE_SESSION_ID, 0, value);
					model.save("Rare monster slain!", 0xFFFFFF, false, true);
				}
			}
		}
		
		if (getType().getActorEventOptions().explodeOnDeath()) {
			model.showMessage(type.getName()+" EXPLODES", 0xFF0000, true);
			// Explosions on death use fixed damage 25, so each neighbour takes 12, players and
			// pets included.
			doExplosionDamage(null, 25, true);
		
			placeBlood(getX(), getY());
			placeBlood(getX(), getY()-1);
			placeBlood(getX(), getY()+1);
			placeBlood(getX()-1, getY());
			placeBlood(getX()+1, getY());
		}
		
		if (getType().getActorEventOptions().spawnPoisonBlood()) {
			boolean bleed = false;
			Random random = new Random();
			// Poison blood spawns on one death in four, and the inventory is replaced with an
			// empty one of size 0.
			if (random.nextInt(4) == 0) {
				inventory = new Inventory(0,false);
				
				for (int xp=0;xp<getWidth(); xp++) {
					for (int yp=0; yp<getHeight();yp++) {
						if (map.canObscure(getX()+xp, getY()+yp)) {
							if (map.getObjectActorAt(getX()+xp, getY()+yp) == null) {
								bleed = true;
								addPoison(getX()+xp, getY()+yp);
							}
						}
					}
				}
			}
			
			if (bleed) {
				model.showMessage(type.getName()+" BLEEDS POISON", 0xFF0000, true);
			}
		}
		
		ActorType spawn = getType().getActorEventOptions().getSpawn();
		if (spawn != null) {
			model.showMessage(type.getName()+" SPAWNS", 0xFF0000, true);
			// One spawn is created per footprint cell, and each is aimed at the killer.
			for (int xp=0;xp<getWidth(); xp++) {
				for (int yp=0; yp<getHeight();yp++) {
					Actor actor = map.createActor(new Random(), spawn);
					map.addActor(actor);
					actor.setLocation(getX()+xp, getY()+yp);
					
					actor.setTarget(attacker);
				}
			}
		}

	}
	
	/**
	 * Add some poison blood to the map at the given place
	 * 
	 * @param px The x position
	 * @param py The y position
	 */
	private void addPoison(int px, int py) {
		final ObjectActor bloodActor = new ObjectActor(model, ActorTypes.getByName("Poison Blood"));
		model.getMap().addActor(bloodActor);
		bloodActor.setLocation(px, py);

		bloodActor.addStepEvent(new Event() {
			public void run(Model model, Actor source) {
				int x = bloodActor.getX();
				int y = bloodActor.getY();
				
				Actor actor = model.getMap().getActorAt(x, y);
				if (!actor.isObject()) {
					// Stepping on poison blood deals 10 damage and poison of power 2 to
					// non-objects, then removes the event's source from the map.
					actor.damage(null, null, 10, false, false);
					actor.poison(2);
					
					source.removeFromMap(true);
				}
			}
		});
	}
	
	/**
	 * Check of the actor can attack the specified target
	 * 
	 * @param target The target to be tested
	 * @return True if the actor can attack the specified target
	 */
	public boolean canAttack(Actor target) {
		if (target == null) { return false; }
		if (!target.isAttackable()) { return false; }
		if (isPet) {
			if (target == owner) {
				return false;
			}
		}

		// Besides answering, this stores in attackTargetX and attackTargetY the target cell
		// nearest to the attacking cell. attack() and resolveCombat rely on those values, so
		// attack must follow a successful canAttack for the same target.
		boolean foundTarget = false;
		for (int sx=0;sx<getWidth();sx++) {
			for (int sy=0;sy<getHeight();sy++) {
				for (int xs=0;xs<target.getWidth();xs++) {
					for (int ys=0;ys<target.getHeight();ys++) {
						if (canAttackImpl(getX()+sx, getY()+sy, target.getX()+xs, target.getY()+ys,target)) {
							if (!foundTarget) {
								foundTarget = true;
								attackTargetX = target.getX()+xs;
								attackTargetY = target.getY()+ys;
							} else {
								int possibleTargetX = target.getX()+xs;
								int possibleTargetY = target.getY()+ys;
								
								int dis1 = Math.abs((getX()+sx)-attackTargetX) + Math.abs((getY()+sy)-attackTargetY);
								int dis2 = Math.abs((getX()+sx)-possibleTargetX) + Math.abs((getY()+sy)-possibleTargetY);
								
								// Ties keep the first cell found, scanning this actor's cells then
								// the target's cells in x-then-y order.
								if (dis2 < dis1) {
									attackTargetX = possibleTargetX;
									attackTargetY = possibleTargetY;
								}
							}
						}
					}
				}
			}
		}
		
		return foundTarget;
	}
	
	/**
	 * Check if this actor is attackable
	 * 
	 * @return True if the actor is attackable
	 */
	public boolean isAttackable() {
		return true;
	}
	
	/**
	 * Get any ammo required for the weapon specified
	 * 
	 * @param weapon The weapon that requires ammo
	 * @return The ammo or null if there isn't enough ammo
	 */
	public Item getAmmo(Item weapon) {
		if (weapon.getType().isRanged()) {
			// Charge-using ranged weapons need no ammo. Ammo is read from the "shield" slot, and
			// any non-ammo item there means none.
			if (weapon.getType().getChargeUsage() > 0) { return null; }
			
			Item ammo = inventory.getItemInSlot("shield");
			if (ammo != null && (!ammo.getType().isAmmo())) { return null; }
			
			return ammo;
		} else { 
			return null;
		}
	}
	
	/**
	 * Get the weapon that should be used in the current attack. Weapon
	 * are retrieved primarily from the inventory, spells are selected 
	 * depending on distance only if the inventory is blank.
	 * 
	 * @param target The target enemy being attacked
	 * @return The item to use as the weapon
	 */
	public Item getWeapon(Actor target) {
		// Weapon priority is the inventory spell, then the spellbook spell, then the ranged slot,
		// then hands. A spell needs enough charge, and ranged items are skipped when the target is
		// adjacent.
		Item spell = inventory.getItemInSlot("spell");
		if ((spell != null) && (!spell.getType().isRanged() || !isCloseRange(target))) {
			if (getStats().getCharge() >= spell.getType().getChargeUsage()) {
				return spell;
			}
		}
		if (spellbook != null) {
			spell = spellbook.getItemInSlot("spell");
			if ((spell != null) && (!spell.getType().isRanged() || !isCloseRange(target))) {
				if (getStats().getCharge() >= spell.getType().getChargeUsage()) {
					return spell;
				}
			}
		}
		
		Item ranged = inventory.getItemInSlot("ranged");
		if ((ranged != null) && (!ranged.getType().isRanged() || !isCloseRange(target))) { return ranged; }
		Item hands = inventory.getItemInSlot("hands");
		if (hands != null) {
			return hands;
		}
		
		if (isCloseRange(target)) {
			return null;
		}
		
		return ranged;
	}
	
	/**
	 * Check if the other actor is at close range
	 * 
	 * @param other The other actor
	 * @return True if we're in close range of the other actor
	 */
	public boolean isCloseRange(Actor other) {
		if (other == null) { return false; }
		
		for (int sx=0;sx<getWidth();sx++) {
			for (int sy=0;sy<getHeight();sy++) {
				for (int xs=0;xs<other.getWidth();xs++) {
					for (int ys=0;ys<other.getHeight();ys++) {
						int dx = (other.getX()+xs) - (getX()+sx);
						int dy = (other.getY()+ys) - (getY()+sy);
						
						// Close range means some cell of each actor is orthogonally adjacent to
						// the other. Diagonal cells do not count.
						if (Math.abs(dx)+Math.abs(dy) == 1) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Get the activate range for this actor
	 * 
	 * @return The activation range for this actor
	 */
	public int getActivateRange() {
		return 1;
	}
	
	/**
	 * Internal call back from canAttack. This might be overriden 
	 * but dont try and shortcut this code directly and instead
	 * override canAttack(). To override this method absolutely also override
	 * attack
	 * 
	 * @param sx The x position of this actor
	 * @param sy The y position of this actor
	 * @param xt The x position of the target's current location
	 * @param yt The y position of the target's current location
	 * @param target The target enemy being attacked
	 * @return True if the actor can attack the specified target from the specified location
	 */
	protected boolean canAttackImpl(int sx, int sy, int xt, int yt, Actor target) {
		int dx = (xt - sx);
		int dy = (yt - sy);
		
		if (target == null) { return false; }
		// Objects can be used from within their activate range, and any target can be reached when
		// orthogonally adjacent. Anything further away needs a ranged weapon and line of sight.
		if (target.isObject() && (Math.abs(dx)+Math.abs(dy) <= target.getActivateRange())) {
			return true;
		}
		
		if (Math.abs(dx)+Math.abs(dy) == 1) {
			return true;
		} 
		if (!target.isObject()) {
			Item weapon = getWeapon(target);
			if (weapon != null) {			
				if (map.hasLOS(null, sx, sy, xt, yt)) {
					// Static actors only fire along their own row or column, never diagonally.
					if (type.getActorEventOptions().isStatic()) {
						if ((xt!=sx) && (yt!=sy)) {
							return false;
						}
					}
					
					return weapon.getType().isRanged();
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Check if this actor is dead
	 * 
	 * @return True if this actor is dead
	 */
	public boolean isDead() {
		return stats.getHP() <= 0;
	}
	
	/**
	 * Perform an attack of some description on this actor
	 */
	protected void attack(Actor target) {
		// Attacking breaks both aura invisibility and skill stealth.
		if (hiddenAura) {
			releaseAura();
		}
		
		hiddenAura = false;
		hiddenSkill = false;
		
		Item weapon = getWeapon(target);
		CombatResult result = model.resolveCombat(this, target, attackTargetX, attackTargetY);
		
		if (target != null) {
			target.damage(this, weapon, result.getHit(), result.isSpecial(), false);
			model.combatFeedback(this, target, weapon, attackTargetX, attackTargetY, target.getLastDamage(), result.getMessage());
			
			// A struck non-player stops wandering and turns on its attacker. When a pet struck it,
			// it goes for the owner instead if it can attack the owner.
			if (!target.player) {
				target.wandering = false;
				if (target.getTarget() != this) {
					target.setTarget(this);
					if (isPet()) {
						if (target.canAttack(owner)) {
							target.setTarget(owner);
						}
					}
				}
			}
		}
		
		// A player's target is cleared after every attack, so each player attack is a single
		// action.
		if (player) {
			this.target = null;
		}
	}
	
	/**
	 * Get the statistics for this actor
	 * 
	 * @return The statistics for this actor
	 */
	public Statistics getStats() {
		return stats;
	}
	
	/**
	 * Remove this actor from the map it's currently on
	 * 
	 * @param removeFromList True if the actor should be removed from the map too
	 */
	public void removeFromMap(boolean removeFromList) {
		if (map == null) { return; }
		
		// Cells are cleared using the current position and size. Position or orientation must not
		// change before this call.
		for (int xs=0;xs<getWidth();xs++) {
			for (int ys=0;ys<getHeight();ys++) {
				map.removeActor(x+xs,y+ys,this);
			}
		}
		
		if (removeFromList) {			
			map.removeActorFromList(this);
		}
	}
	
	/**
	 * Check if this actor can be regarded as a game object - ie physical
	 * static actors in the world
	 * 
	 * @return True if this actor is a game object
	 */
	public boolean isObject() {
		return false;
	}

	/**
	 * Get the target of this actor
	 * 
	 * @return The actor to target
	 */
	public Actor getTarget() {
		return target;
	}
	
	/**
	 * Get the image width of this actor
	 * 
	 * @return The image width
	 */
	public int getImageWidth() {
		// Three-cell types use a 128-pixel image and others 32 per cell, so width 2 gives 64.
		if (type.getDefaultWidth() == 3) {
			return 32*4;
		}

		return type.getDefaultWidth() * 32;
	}
	
	/**
	 * Get the image heightof this actor
	 * 
	 * @return The image height
	 */
	public int getImageHeight() {
		if (type.getDefaultHeight() == 3) {
			return 32*4;
		}

		return type.getDefaultHeight() * 32;
	}
	
	/**
	 * Get a image that can be used to display this actor
	 * 
	 * @return The image that represents this actor
	 */
	public Image getImage() {
		return Images.CHARS.getImage(getTypeTile());
	}
	
	/**
	 * Check if this actor blocks movement
	 * 
	 * @return True if this actor blocks movement
	 */
	public boolean blocksMovement() {
		return true;
	}
	
	/**
	 * Get the defence dice that this actor will
	 * roll
	 * 
	 * @param attacker The attacker that the actor is defending against
	 * @return The defence dice this actor will roll
	 */
	public int getDefenceDice(Actor attacker) {
		int defence = stats.getDefenceDice();
		
		defence += defenceMod;
		defence += inventory.getDefenceMod(attacker, this);
		if (spellbook != null) {
			defence += spellbook.getDefenceMod(attacker, this);
		}
		// The clamp applies before the upgrade, so the upgrade is always added in full.
		if (defence < 0) {
			defence = 0;
		}
		
		return defence + upgrade;
	}
	
	/**
	 * Get the width taken up by this actor on the map
	 * 
	 * @return The width taken up by this actor on the map
	 */
	public int getWidth() {
		return rotated ? type.getDefaultHeight() : type.getDefaultWidth();
	}

	
	/**
	 * Get the height taken up by this actor on the map
	 * 
	 * @return The height taken up by this actor on the map
	 */
	public int getHeight() {
		return rotated ? type.getDefaultWidth() : type.getDefaultHeight();
	}

	/**
	 * Check if this actor is in some set of options. This give a means to 
	 * not only as is this actor in the set but check that it's this actor 
	 * from some set of actor types.
	 * 
	 * Note: This is not a case sensitive search
	 * 
	 * @param list The set of valid options
	 * @return True if this actor is in the set provided
	 */
	public boolean isSecondaryClass(String list) {
		// The list is lowercased but the secondary class is not, and matching is by substring.
		return list.toLowerCase().indexOf(stats.getSecondaryClass()) >= 0;
	}
	
	/**
	 * Check if this actor is in some set of options. This give a means to 
	 * not only as is this actor in the set but check that it's this actor 
	 * from some set of actor types.
	 * 
	 * Note: This is not a case sensitive search
	 * 
	 * @param list The set of valid options
	 * @return True if this actor is in the set provided
	 */
	public boolean isInList(String list) {
		// This is a substring match, so a short type name matches any longer entry containing it.
		return list.toLowerCase().indexOf(type.getName().toLowerCase()) >= 0;
	}

	/**
	 * Set the attack mod for this actor
	 * 
	 * @param mod The modifications for this actor as they unfold
	 */
	public void setAttackMod(int mod) {
		this.attackMod = mod;
	}
	
	/**
	 * Set the defence mod for this actor
	 * 
	 * @param mod The modifications for this actor as they unfold
	 */
	public void setDefenceMod(int mod) {
		this.defenceMod = mod;
	}

	/**
	 * Get the attack dice that this actor will roll
	 * 
	 * @param weapon The weapon being used
	 * @param target The target being attacked
	 * 
	 * @return The attack dice this actor will roll
	 */
	public int getAttackDice(Item weapon, Actor target) {
		int attack = stats.getAttackDice();

		attack += attackMod;
		attack += inventory.getAttackMod(weapon, target, this, false);
		if (spellbook != null) {
			attack += spellbook.getAttackMod(weapon, target, this, false);
		}
		
		if (weapon != null && weapon.getType().getSlot().equals("spell")) {
			attack += inventory.getMods(this, "magic", null);
		}
		
		if (attack < 0) {
			attack = 0;
		}
		
		return attack + upgrade;
	}
	
	/**
	 * Apply a weapon effect to this actor
	 * 
	 * @param attacker The actor using the weapon
	 * @param weapon The weapon being used
	 * @param damage The previous damage
	 */
	public void applyWeapon(Actor attacker, Item weapon, int damage) {
		if (weapon == null) { return; }

		Random random = new Random();
		boolean failed = random.nextInt(100) < weapon.getType().getFailChance();
		
		if (random.nextInt(100) < 15) {
			// A weapon's poison, plus any poison set bonus, is only applied on a 15% roll,
			// independent of the fail roll above.
			int poison = weapon.getMods("poison",null);
			if (attacker.inventory != null) {
				Modifier set = attacker.inventory.getSetModifier();
				if (set != null) {
					if (set.getType() == Modifier.toTypeCode("poison")) {
						poison = poison + set.getAmount();
					}
				}
			}
			if (poison > 0) {
				poison(poison);
				model.showMessage(getTypeName()+" poisoned!", 0xFFFFFF, true);
			}
		}
		
		ItemType type = weapon.getType();
		if (type.getName().equals("Flashbang")) {
			if (failed) {
				model.showMessage("No stun!!", 0xFFFFFF, true);
			} else {
				lastEffect = specialEffect;
				specialEffect = EFFECT_FREEZE;
				// Stuns and freezes pause the target for a fixed number of acts: 3 for Flashbang,
				// 6 for Freeze, 4 for Freeze Arrow.
				paused = 3;
				model.showMessage(getType().getName()+" is stunned!", 0xFFFFFF, true);
			}
		}
		if (type.getName().equals("Freeze")) {
			if (failed) {
				model.showMessage("Freeze fails!", 0xFFFFFF, true);
			} else {
				lastEffect = specialEffect;
				specialEffect = EFFECT_FREEZE;
				paused = 6;
				model.showMessage(getType().getName()+" is frozen!", 0xFFFFFF, true);
			}
		}
		if (type.getName().equals("Freeze Arrow")) {
			if (failed) {
				model.showMessage("Freeze fails!", 0xFFFFFF, true);
			} else {
				lastEffect = specialEffect;
				specialEffect = EFFECT_FREEZE;
				paused = 4;
				model.showMessage(getType().getName()+" is frozen!", 0xFFFFFF, true);
			}
		}
		if (type.getName().equals("Explosion")) {
			doExplosionDamage(attacker,damage,false);
		}
		if (type.getName().equals("Explosion Arrow")) {
			doExplosionDamage(attacker,damage,false);
		}
	}
	
	/**
	 * Do some explosion damage around this actor
	 * 
	 * @param attacker The actor that cause the explosion
	 * @param damage The damage the explosion causes
	 * @param allowPlayerDamage Indicate if we should affect the player
	 */
	public void doExplosionDamage(Actor attacker, int damage, boolean allowPlayerDamage) {

		if (map == null) { return; }
		
		// Each footprint cell hits its 3x3 neighbourhood, so an actor next to several cells of a
		// large actor is hit once per cell. Each hit deals half damage, rounded down.
		for (int xp=0;xp<getWidth(); xp++) {
			for (int yp=0; yp<getHeight();yp++) {
				for (int x=-1;x<2;x++) {
					for (int y=-1;y<2;y++) {
						Actor actor = map.getActorAt(getX()+x+xp,getY()+y+yp);
						if (actor != this) {
							if (actor != null) {
								if (!actor.isObject()) {
									// allowPlayerDamage lets players and pets be hit. Without it,
									// only non-player, non-pet actors are.
									if (allowPlayerDamage || (!actor.player) && (!actor.isPet())) {
										if (actor != attacker) {
											actor.damage(attacker, null, damage/2, false, false);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stick this actor in place
	 * 
	 * @param pause The turns to stick for
	 */
	public void stick(int pause) {
		// A pause of 1 adds to the current pause. Any other value replaces it.
		if (pause == 1) {
			paused++;
		} else {
			paused = pause;
		}
	}
	
	/**
	 * Get the index of extended types - This is a kludge. In order to provide
	 * new types for the player we're going to piggy back on actor types and 
	 * use their portraits and tiles for the soldiers, archers, etc.
	 * 
	 * @return The index in the extended player types list to use, or -1 if not used
	 */
	public int getExtendedTypeIndex() {
		int index = -1;
		
		if (!player) {
			return -1;
		}
		
		// Only type IDs 0 to 2 with upgrade types -1 to -3 map to indices 0 to 5. Every other
		// combination gives -1.
		if (getStats().getUpgradeType() != Statistics.UPGRADE_NONE) {
			if (getType().getID() == 0) {
				if (getStats().getUpgradeType() == Statistics.UPGRADE_ZEN) { return 0; }
				if (getStats().getUpgradeType() == Statistics.UPGRADE_CHARGE) { return 1; }
			}
			if (getType().getID() == 1) {
				if (getStats().getUpgradeType() == Statistics.UPGRADE_RAGE) { return 4; }
				if (getStats().getUpgradeType() == Statistics.UPGRADE_CHARGE) { return 5; }
			}
			if (getType().getID() == 2) {
				if (getStats().getUpgradeType() == Statistics.UPGRADE_ZEN) { return 2; }
				if (getStats().getUpgradeType() == Statistics.UPGRADE_RAGE) { return 3; }
			}
		}
		
		return index;
	}
	
	/**
	 * Get the name to digplay for this type of actor
	 * 
	 * @return The name to diaply for this type of actor
	 */
	public String getTypeName() {
		if (petName != null) {
			return petName;
		}
		
		String title = getType().getName();
		
		if (getStats().getUpgradeType() != Statistics.UPGRADE_NONE) {
			if (title.equalsIgnoreCase("warrior")) {
				if (getStats().getUpgradeType() == Statistics.UPGRADE_ZEN) { title = "BARBARIAN"; }
				if (getStats().getUpgradeType() == Statistics.UPGRADE_CHARGE) { title = "PALADIN"; }
			}
			if (title.equalsIgnoreCase("archer")) {
				if (getStats().getUpgradeType() == Statistics.UPGRADE_RAGE) { title = "ROGUE"; }
				if (getStats().getUpgradeType() == Statistics.UPGRADE_CHARGE) { title = "MONK"; }
			}
			if (title.equalsIgnoreCase("wizard")) {
				if (getStats().getUpgradeType() == Statistics.UPGRADE_ZEN) { title = "ARCHMAGE"; }
				if (getStats().getUpgradeType() == Statistics.UPGRADE_RAGE) { title = "WARLOCK"; }
			}
		}
		
		return title;
	}
	
	/**
	 * Get the tile for the portrait of this actor
	 * 
	 * @return The tile for the portrait of this actor
	 */
	public int getPortrait() {
		int index = getExtendedTypeIndex();
		if (index >= 0) { return 224+index; }

		return type.getPortrait();
	}
	
	/**
	 * Get the tile for this actor
	 * 
	 * @return The tile for this actor
	 */
	public int getTypeTile() {
		int tile = type.getTile();
		
		if (player) {
			// Stealth overrides every other tile.
			if (hiddenSkill) {
				return 279;
			}
			
			boolean hasSet = false;
			// Sets 1 to 19 are checked, and the highest-numbered worn set decides the tile.
			for (int i=1;i<20;i++) {
				if (inventory.hasSet(i)) {
					tile = ItemSets.getTileForSet(i);
					hasSet = true;
				}
			}
			
			if (!hasSet) {
				int index = getExtendedTypeIndex();
				if (index >= 0) { tile = 240+index; }
			}
		}
		
		return tile;
	}
	
	/**
	 * Check if this actor is the player
	 * 
	 * @return True if this actor is the player
	 */
	public boolean isPlayer() {
		return player;
	}
	
	/**
	 * Get the players stash of items
	 * 
	 * @return The players stash of items
	 */
	public Inventory getStash() {
		return stash;
	}
	
	/**
	 * Get the players spell book of items
	 * 
	 * @return The players spell book of items
	 */
	public Inventory getSpellBook() {
		return spellbook;
	}
	
	/**
	 * Get the players skill sets
	 * 
	 * @return The players skills set
	 */
	public Inventory getSkillSet() {
		return skillset;
	}

	/**
	 * Set the players stash of items
	 * 
	 * @param stash The players stash of items
	 */
	public void setStash(Inventory stash) {
		this.stash = stash;
	}
	
	/**
	 * Set the acton type
	 * 
	 * @param type The new acton type
	 */
	public void setType(ActorType type) {
		this.type = type;
	}
	
	/**
	 * Check if this monster is evil
	 * 
	 * @return True if this monster is evil
	 */
	public boolean isEvil() {
		return type.isEvil() && !isPet;
	}
	
	/**
	 * Upgrade this actor with a base amount of bonus
	 * 
	 * @param up The bonus to apply
	 */
	public void upgrade(int up) {
		this.upgrade = up;
	}
	
	/**
	 * Set the players spell book of items
	 * 
	 * @param spellbook The players spell book of items
	 */
	public void setSpellBook(Inventory spellbook) {
		this.spellbook = spellbook;
	}

	/**
	 * Set the players skill set
	 * 
	 * @param skillset The players skill set
	 */
	public void setSkillSet(Inventory skillset) {
		this.skillset = skillset;
	}
	
	/**
	 * Check if this enemy is visible to the currently player
	 * 
	 * @return True if this enemy is visible to the currently player
	 */
	public boolean isVisible() {
		return (!hiddenAura) && (!hiddenSkill);
	}
	
	/**
	 * Toggle the state of players state
	 * 
	 * @return True if the stealth mode was activated
	 */
	public boolean toggleStealthSkill() {
		if (hiddenSkill) {
			hiddenSkill = false;
		} else {
			// Stealth needs strictly more zen than one turn's drain of 12.
			if (getStats().getZen() <= STEALTH_ZEN_PER_TURN) {
				return false;
			}
			
			hiddenSkill = true;
		}
		
		return true;
	}
	
	/**
	 * Disocver this enemy
	 */
	public void discover() {
		hiddenSkill = false;
	}
	
	/**
	 * Check if the last damage acquired was poison related
	 * 
	 * @return True if the last damage acquired was poison related
	 */
	public boolean getLastDamagePoison() {
		return lastDamagePoison;
	}
	
	/**
	 * Remove any poison aura effect if any 
	 * 
	 * @return True if some poisno was removed
	 */
	public boolean unpoison() {
		if ((auraName != null) && (auraName.equals("Poison"))) {
			releaseAura();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Check if the current session has a rare kill
	 * 
	 * @param index The index of the rare 
	 * @return True if there is a rare kill
	 */
	public boolean hasRareKill(int index) {
		// Only valid for players, since the session is null otherwise. Index n tests bit n-1.
		int value = getSession().getProperty(RARE_SESSION_ID, 0);
		if (value < 0) {
			value = 0;
		}

		int bitValue = 1 << (index-1);
		return (value & bitValue)  != 0;
	}
	
	/**
	 * Get the ID of this actor
	 * 
	 * @return The id of this actor
	 */
	public int getID() {
		return identifier;
	}
	
	/**
	 * Set the pet for this actor
	 * 
	 * @param actor The pet for this actor
	 */
	public void setPet(Actor actor) {
		// Clearing the pet removes the old one from its map. Replacing it with another pet leaves
		// the old one in place.
		if (actor == null) {
			if (pet != null) {
				pet.removeFromMap(true);
				pet.map = null;
			}
		}
		
		this.pet = actor;
		if (map != null) {
			setLocation(getX(), getY(), true);
		}
	}
	
	/**
	 * Toggle the wait state for the pet
	 */
	public void togglePetWait() {
		petWait = !petWait;
	}
	
	/**
	 * Get the name of this pet
	 * 
	 * @return The name of this pet
	 */
	public String getPetName() {
		return petName;
	}
	
	/**
	 * Create a new pet
	 * 
	 * @param model The model to create it in
	 * @param type The type of pet
	 * @param level The level fo the pet
	 * @param exp The experience to start it with
	 * @param petName The name to give it - <0 random
	 * @param owner The owner of the pet
	 * @return The newly created pet
	 */
	public static Actor createPet(Model model, PetType type, int level, int exp, int petName, Actor owner) {
		Actor pet = new Actor(model,ActorTypes.getByName(type.getType()),false);
		if (petName >= 0) {
			pet.petName = type.getName(petName);
		} else {
			pet.petName = type.getRandomName();
		}
		// A level-0 pet is raised to level 1 before the pet type applies its level and experience.
		if (pet.getStats().getLevel() == 0) {
			pet.getStats().levelUp();
		}

		pet.petType = type;
		pet.isPet = true;
		pet.owner = owner;
		pet.target = owner;
		pet.petWait = false;
		
		type.apply(pet, level, exp);
		
		return pet;
	}
	
	/**
	 * Add a pet of a certain type to this actor - this pet will follow the actor 
	 * around as it moves the area
	 * 
	 * @param type The type of pet
	 * @param level The level to set the pet to
	 * @param exp The exp to give the pet to start with
	 * @param petName The name of the pet to create (if < 0 random)
	 */
	public void addPet(PetType type, int level, int exp, int petName) {
		this.pet = createPet(model, type, level, exp, petName, this);
		
		if (map != null) {
			setLocation(getX(), getY(), true);
		}
	}
	
	/**
	 * Set the statistics for this actor
	 * 
	 * @param stats The statistics for this actor
	 */
	public void setStatistics(Statistics stats) {
		this.stats = stats;
	}
}
