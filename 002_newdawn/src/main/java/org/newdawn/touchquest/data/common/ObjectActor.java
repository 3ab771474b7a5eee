package org.newdawn.touchquest.data.common;

import java.util.Random;

import org.newdawn.touchquest.data.DynamicLocations;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.InventoryListener;
import org.newdawn.touchquest.data.script.Script;

/**
 * An object which can be be placed in the world and have
 * some effect on the player.
 *
 */
public class ObjectActor extends Actor implements InventoryListener {
	/** The next actor type */
	private ActorType nextType;
	/** True if this object is dead */
	private boolean dead = false;
	/** True if this object blocks movement */
	private boolean blocks = true;
	/** The script related to this object */
	private Script script;
	/** The range at which the player can activate this object */
	private int activateRange = 1; 
	/** User data affixed by another system */
	private Object userData;
	/** True if this object is trapped */
	private boolean trapped;
	/** A event to trigger when the player steps on this */
	private Event stepEvent;
	/** A tile to draw in place of the default */
	private int tile = -1;
	/** True if wandering should start at next check */
	private boolean startWandering = false;
	/** True if the player should find something in here */
	private boolean hasFind = false;
	
	/**
	 * Create a new actor
	 * 
	 * @param model The model in which the actor exists
	 * @param type The type of object
	 */
	public ObjectActor(Model model, ActorType type) {
		this(model, type, null);
	}

	/**
	 * Create a new actor
	 * 
	 * @param model The model in which the actor exists
	 * @param type The type of object
	 * @param invent The inventory the object is carrying or null
	 */
	public ObjectActor(Model model, ActorType type, Inventory invent) {
		this(model, type, invent, null);
	}

	/**
	 * Create a new actor
	 * 
	 * @param model The model in which the actor exists
	 * @param type The type of object
	 * @param invent The inventory the object is carrying or null
	 * @param nextType The next type that should be set after container is opened
	 */
	public ObjectActor(Model model, ActorType type, Inventory invent, ActorType nextType) {
		super(model, type, false);
		
		this.inventory = invent;
		this.nextType = nextType;
		// Blocking is copied from the type, so it must be refreshed wherever the type is swapped
		// (see damage and open).
		this.blocks = type.blocksMovement();
		
		// Items inside a container are never left equipped. This object listens so it can mark
		// itself dead when the container is emptied.
		if (invent != null) {
			for (int i=0;i<invent.getSize();i++) {
				Item item = invent.getItem(i);

				if (item != null) {
					item.setEquipped(false);
				}
			}
			invent.setListener(this);
		} else {
			// Objects that are not containers have a 1 in 30 chance of holding a hidden find.
			hasFind = new Random().nextInt(30) == 0;
		}
	}
	
	/**
	 * Also sets startWandering, so act switches wandering on and runs the base act on later turns.
	 */
	public void setWandering(boolean wandering) {
		super.setWandering(wandering);
		
		this.startWandering = wandering;
	}
	
	public void setTrapped(boolean trapped) {
		this.trapped = trapped;
	}
	
	/**
	 * Set user data for this actor to which other systems 
	 * can attach data.
	 * 
	 * @param o The object to associate with this
	 */
	public void setUserData(Object o) {
		userData = o;
	}
	
	/**
	 * Get the user data associate with this actor
	 * 
	 * @return The user data associate with this actor
	 */
	public Object getUserData() {
		return userData;
	}
	
	/**
	 * Set the script that this object invokes when used
	 * 
	 * @param script The script to associate with the object
	 */
	public void setScript(Script script) {
		this.script = script;
	}
	
	/**
	 * Get the range at which the player can active this object
	 * 
	 * @return The range at which the player can active this object
	 */
	public int getActivateRange() {
		return activateRange;
	}
	
	/**
	 * Get the script associated with this object - may be null 
	 * 
	 * @return The script associated with this object - may be null
	 */
	public Script getScript() {
		return script;
	}
	
	/**
	 * Set the range at which the player can active this object
	 * 
	 * @param range The range at which the player can active this object
	 */
	public void setActivateRange(int range) {
		this.activateRange = range;
	}
	
	/**
	 * @see Actor#canAttackImpl
	 */
	protected boolean canAttackImpl(int sx, int sy, int xt, int yt, Actor target) {
		// Activation uses Manhattan distance. With range 1, only the four orthogonal neighbours
		// qualify: a diagonal gives 1+1=2.
		int dx = xt - sx;
		int dy = yt - sy;
		
		if (Math.abs(dx) + Math.abs(dy) <= activateRange) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * @see Actor#isDead
	 */
	public boolean isDead() {
		return dead;
	}
	
	/**
	 * Check if this actor represents a container
	 * 
	 * @return True if this actor represents a container
	 */
	public boolean isContainer() {
		return inventory != null;
	}
	
	/**
	 * @see Actor#isAttackable
	 */
	public boolean isAttackable() {
		// Blood splats of either kind can never be attacked.
		if (this.getTypeName().equals("Poison Blood")) {
			return false;
		}
		if (this.getTypeName().equals("Blood Splat")) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * @see Actor#damage
	 */
	public boolean damage(Actor attacker, Item weapon, int dmg, boolean special, boolean poison) {
		// Attacking an object means interacting with it. Each step below returns as soon as it
		// handles the action, so their order sets precedence.
		if (model.fireEvent("activate", type.getName())) {
			return false;
		}
		
		if (model.isOverland()) {
			String txt = DynamicLocations.getMessage(model.getOverlandMap().getID(), getX(),
					getY());
			if (txt != null) {
				model.showMessageDialog(type.getPortrait(), type.getName(),
						txt);
				return false;
			}
		}
		
		// A moveable object is pushed one tile further along the attacker's offset, and the
		// attacker steps into the freed tile. For example, attacker at (4,5) and object at (5,5)
		// moves the object to (6,5) and the attacker to (5,5).
		if (type.isMoveable()) {
			int dx = getX() - attacker.getX();
			int dy = getY() - attacker.getY();
			
			int tx = getX() + dx;
			int ty = getY() + dy;
			
			if ((map.getActorAt(tx, ty) == null) && (!map.blocked(this, null, tx, ty, false))) {
				attacker.setLocation(getX(), getY());
				setLocation(tx, ty);
				model.actorFinishedMoving(attacker, attacker.getX(), attacker.getY());
				return false;
			}
		}
		
		if (model.invokeNPC(this)) {
			return false;
		}
		
		if (inventory != null) {
			// The first touch on a trapped container uses up the trap without showing the
			// contents. It only opens if checkTrap returns true.
			if (trapped) {
				trapped = false;
				
				if (model.checkTrap()) {
					open();
				}
				return false;
			}
			
			model.openContainer(type.getTile(), type.getName(), inventory);

			// Once opened, the container switches to its next type and blocking is refreshed to
			// match.
			if (nextType != null) {
				type = nextType;
				blocks = type.blocksMovement();
			}
		} else {
			if (script != null) {
				model.invoke(this, script);
				return false;
			}
			
			if ((type.getDescription() != null) && (type.getDescription().length() > 0)) {
				String name = type.getName();
				// The name is cut to 12 characters for this dialog only.
				if (name.length() > 12) {
					name = name.substring(0, 12);
				}
				model.showMessageDialog(type.getPortrait(), name, type.getDescription());
				return true;
			}
			
			if (model.invoke(this)) {
				return true;
			}
			
			// The find is only cleared if the player's inventory accepts the item, so a failed add
			// can be retried on a later touch.
			if (hasFind) {
				Item item = new Item(ItemTypes.getRandomFind("container"));
				if (model.getPlayer().getInvent().addItem(item)) {
					hasFind = false;
					
					model.showMessageDialog(type.getPortrait(), type.getName(), "You found "+
							TextUtils.getDeclarative(item.getType().getName())+
							" "+item.getType().getName()+" hidden in the "+type.getName());
				}
			} else {
				if (type.getDescription().length() > 0) {
					model.showMessageDialog(type.getPortrait(), type.getName(), type.getDescription());
				} else {
					model.showMessageDialog(type.getPortrait(), type.getName(), "Its just "+
							TextUtils.getDeclarative(type.getName())+" "+
							type.getName());
				}
			}
		}
		
		return false;
	}
	
	/**
	 * @see Actor#act
	 */
	public boolean act() {
		// startWandering is never reset here, so the base act runs on every turn once it is set.
		if (startWandering) {
			wandering = true;
			super.act();
		}
		
		tick(false, false);
		
		if (inventory != null) {
			// A container with no next type dies once empty; one with a next type stays in the
			// world.
			if (nextType == null) {
				if (inventory.getCount() == 0) {
					die();
					return false;
				}
			}
		}
		
		if (!isDead()) {
			// Counts down once per act. At zero it is set to -1, so the pending event runs only
			// once.
			if (eventTurnCount > 0) {
				eventTurnCount--;
				
				if (eventTurnCount == 0) {
					eventTurnCount = -1;
					if (nextEvent != null) {
						nextEvent.run(model, this);
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Make this item dead
	 */
	public void die() {
		dead = true;
	}
	
	/**
	 * @see Actor#isObject
	 */
	public boolean isObject() {
		return true;
	}
	
	/**
	 * @see Actor#blocksMovement
	 */
	public boolean blocksMovement() {
		return blocks;
	}
	
	/**
	 * Combine an object with this one
	 * 
	 * @param other The other object to combine with
	 */
	public void combine(ObjectActor other) {
		// Merges the other object's items into this one, or takes over its inventory if this has
		// none.
		if (other == null) {
			return;
		}
		
		Inventory inv = other.inventory;
		
		if (inventory != null) {
			if (inv != null) {
				for (int i=0;i<inv.getSize();i++) {
					Item item = inv.getItem(i);
					if (item != null) {
						inventory.addItem(item);
					}
				}
			}
		} else {
			inventory = inv;
		}
		
		// The other object gets a new one-slot inventory before removal, so it no longer refers to
		// the merged one.
		other.inventory = new Inventory(1, false);
		other.removeFromMap(true);
	}
	
	/**
	 * @see InventoryListener
	 */
	public void itemRemoved(int prev) {
		// Called with prev 0 and no next type, this marks the object dead.
		if ((prev == 0) && (nextType == null)) {
			dead = true;
		}
	}
	
	/**
	 * Invoked when the player steps on or near this object
	 * 
	 * @param source The actor that stepped on this object
	 */
	public void steppedOn(Actor source) {
		// The step event runs once and is then cleared.
		if (stepEvent != null) {
			stepEvent.run(model, this);
			stepEvent = null;
		}
	}

	/**
	 * Add an event to be invoked when the player stepped on 
	 * this object
	 * 
	 * @param event The event to invoke when the player steps
	 * on this object
	 */
	public void addStepEvent(Event event) {
		stepEvent = event;
	}
	
	/**
	 * Open this item
	 */
	public void open() {
		trapped = false;
		if (nextType != null) {
			type = nextType;
			blocks = type.blocksMovement();
		}
	}
	
	/**
	 * @see Actor#getTypeTile
	 */
	public int getTypeTile() {
		// A negative tile (the default -1) means no override, so the type's tile is used.
		if (tile < 0) {
			return super.getTypeTile();
		}
		
		return tile;
	}
	
	/**
	 * @see Actor#isEvil
	 */
	public boolean isEvil() {
		return false;
	}
	
	/**
	 * Set the tile to render for this actor rather than its
	 * default tile. This overrides the type tile for rendering
	 * 
	 * @param tile The tile to render for this actor
	 */
	public void setTile(int tile) {
		this.tile = tile;
	}

	private boolean playerAt(int x, int y) {
		Actor actor = map.getActorAt(x, y);
		if (actor != null) {
			if (actor.isPlayer()) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	protected boolean validLocation(int x, int y) {
		// A location next to the player in any of the four orthogonal directions is rejected.
		if (playerAt(x-1, y)) {
			return false;
		}
		if (playerAt(x, y-1)) {
			return false;
		}
		if (playerAt(x+1, y)) {
			return false;
		}
		if (playerAt(x, y+1)) {
			return false;
		}
		
		return true;
	}
}
