package org.newdawn.touchquest.data.common;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.util.Util;

/**
 * A definition of a type of Actor
 * 
 */
public class ActorType {
	/** The name of the actor */
	private String name;
	/** The identifier type */
	private int id;
	/** The index of the tile used to represent the actor */
	private int tileIndex;
	/** The width of the tile (buildings etc) */
	private int width;
	/** The height of the tile (buildings etc) */
	private int height;
	/** The portrait to be shown for this actor */
	private int portrait;
	/** The default stats of the actor */
	private Statistics stats;
	/** The minimum number of items hand held when generated */
	private int minItem;
	/** The maximum number of items hand held when generated */
	private int maxItem;
	/** The possible items handheld when spawning */
	private ArrayList<ItemChance> itemChances = new ArrayList<ItemChance>();
	/** True if this actor blocks movement */
	private boolean blocks;
	/** The experience points gained from killing this actor */
	private int exp;
	/** The preconfigured items */
	private ArrayList<PredefinedItem> predefined = new ArrayList<PredefinedItem>();
	/** The actor description shown in the bestiary (or left blank) */
	private String description;
	/** True if this actor has special access to zen */
	private boolean hasZen;
	/** True if this actor has access to charge */
	private boolean hasCharge;
	/** True if thsi actor has access to rage */
	private boolean hasRage;
	/** The kingdom this actor belongs to when not killing friendlys */
	private String kingdom;
	/** The updateInterval that this actor should be updated at */
	private int updateInterval;
	/** The health at which AI should start healing */
	private int healAt;
	/** The health at which AI should flee */
	private int wimpOut;
	/** True if this monster is considered evil */
	private boolean evil;
	/** True if this monster can fly over water */
	private boolean flying;
	/** The resisting factor of this monster agaisnt magic */
	private int magicResistence;
	/** The power of poison for this type of monster */
	private int poisonPower;
	/** The chance of poisoning for this type of monster */
	private int poisonChance;
	/** The set of event options */
	private ActorEventOptions eventOptions = new ActorEventOptions(false, false, false, false, "", false, false);
	/** True if this monster is moveable */
	private boolean moveable;
	
	/**
	 * Create a new actor type
	 * 
	 * @param id The identifier for this type
	 * @param name The name of the type
	 * @param tileIndex The index of the tile used to represent this actor type
	 * @param x The default width (in tiles)
	 * @param y The default height (in tiles)
	 * @param portrait The portrait index for this actor
	 * @param blocks True if this actor blocks movement
	 * @param moveable True if this actor can be moved
	 */
	public ActorType(int id, String name, int tileIndex, int x, int y, int portrait, boolean blocks, boolean moveable) {
		// Stats stay null until setStats is called, and describe and addPredefined read them.
		// Other defaults: no item chances, exp 0, update interval 1, evil true. Moveable and
		// portrait are set afterwards because the long constructor takes neither.
		this(id, name, tileIndex, x, y, null, 0, 0, null, blocks, 0, null, "", 1, 0, 0, true, false, 0, 0, 0);
		
		this.moveable = moveable;
		this.portrait = portrait;
	}
	
	/**
	 * Create a new actor type
	 * 
	 * @param id The identifier for this type
	 * @param name The name of the type
	 * @param tileIndex The index of the tile used to represent this actor type
	 * @param x The default width (in tiles)
	 * @param y The default height (in tiles)
	 * @param stats The default stats of this actor type
	 * @param minItem The minimum number of items this type can hold
	 * @param maxItem The maximum number of items this type can hold
	 * @param itemChances The possible items this actor type can hold
	 * @param blocks True if this actor blocks movement
	 * @param exp The experience granted when killed
	 * @param description The description of this actor for the bestiary (or left blank)
	 * @param kingdom The kingdom that this belongs to
	 * @param updateInterval The perior of time between updates
	 * @param healAt The health at which this monster should start healing
	 * @param wimpOut The health at which this monster should flee
	 * @param evil True if this monster is considered evil
	 * @param flying True if this monster can fly over water
	 * @param magicResistence The magicResistence of this monster
	 * @param poisonPower The power of poison for this monster
	 * @param poisonChance The chance to poison for this type of monster
	 */
	public ActorType(int id, String name, int tileIndex, int x, int y, Statistics stats, int minItem, int maxItem, ItemChance[] itemChances, boolean blocks, int exp,
								String description, String kingdom, int updateInterval, int healAt, int wimpOut,
								boolean evil, boolean flying, int magicResistence, int poisonPower, int poisonChance) {
		// A null kingdom becomes empty, so getKingdom never returns null when Item passes it on to
		// Modifier.applys.
		if (kingdom == null) {
			kingdom = "";
		}
		this.flying = flying;
		this.magicResistence = magicResistence;
		this.evil = evil;
		this.wimpOut = wimpOut;
		this.healAt = healAt;
		this.id = id;
		this.kingdom = kingdom;
		this.name = name;
		this.exp = exp;
		this.tileIndex = tileIndex;
		this.width = x;
		this.height = y;
		this.stats = stats;
		this.minItem = minItem;
		this.maxItem = maxItem;
		this.blocks = blocks;
		this.updateInterval = updateInterval;
		this.poisonPower = poisonPower;
		this.poisonChance = poisonChance;
		
		if (description == null) {
			description = "";
		}
		this.description = description;
		
		// Each chance is added getChance() times, so the uniform pick in getItem is weighted. For
		// example, chances 3 and 1 give a 3-in-4 and 1-in-4 pick. A chance of 0 or less adds no
		// entries.
		if (itemChances != null) {
			for (int i=0;i<itemChances.length;i++) {
				ItemChance chance = itemChances[i];
				
				for (int j=0;j<chance.getChance();j++) {
					this.itemChances.add(chance);
				}
			}
		}
		
		// These resource abilities come only from the type name, compared case-insensitively, not
		// from the data file.
		hasCharge = name.equalsIgnoreCase("wizard");
		hasZen = name.equalsIgnoreCase("archer");
		hasRage = name.equalsIgnoreCase("warrior");
	}
	
	/**
	 * Check if this monster can be moved
	 * 
	 * @return True if this monster can be moved
	 */
	public boolean isMoveable() {
		return moveable;
	}
	
	/**
	 * Set the event options for this actor type
	 * 
	 * @param options The options definting special attibutes of this actor 
	 */
	public void setActorEventOptions(ActorEventOptions options) {
		this.eventOptions = options;
	}
	
	/**
	 * Get the options of this actor type
	 * 
	 * @return The options of this actor type
	 */
	public ActorEventOptions getActorEventOptions() {
		return eventOptions;
	}
	
	/**
	 * Check if this monster flys over water
	 * 
	 * @return True if this monster flys over water
	 */
	public boolean isFlying() {
		return flying;
	}
	
	/**
	 * Get the magic resistence of this monster
	 * 
	 * @return The magic resistence of this monster
	 */
	public int getMagicResistence() {
		return magicResistence;
	}
	
	/**
	 * Check if this monster is considered evil
	 * 
	 * @return True if this monster is considered evil
	 */
	public boolean isEvil() {
		return evil;
	}
	
	/**
	 * Get the health at which this monster wimps out
	 * 
	 * @return The health at which this monster wimps out or 0
	 */
	public int getWimpOut() {
		return wimpOut;
	}
	
	/**
	 * Get the health at which health should kick in
	 * 
	 * @return The health at which health should kick in
	 */
	public int getHealAt() {
		return healAt;
	}

	/**
	 * Get the ID of this actor type
	 * 
	 * @return The ID of this actor type
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Get the frequency that this actors ai will be updated
	 * 
	 * @return The frequency that this actors ai will be updated
	 */
	public int getUpdateInterval() {
		return updateInterval;
	}
	
	/**
	 * Get the kingdom this actor type belongs to
	 * 
	 * @return The kindom this belongs to
	 */
	public String getKingdom() {
		return kingdom;
	}
	
	/**
	 * Set a description of this type
	 * 
	 * @param description Set the description of this actor type
	 */
	public void setDescription(String description) {
		if (description == null) {
			description = "";
		}
		this.description = description;
	}
	
	/**
	 * Get the description of this type
	 * 
	 * @return The description of this actor type (or blank)
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Get the experience points granted when killed
	 * 
	 * @return The number of experience points granted when killed
	 */
	public int getExp() {
		return exp;
	}
	
	/**
	 * Get the default statistics of this actor
	 * 
	 * @return The default statistics of this actor
	 */
	public Statistics getStats() {
		return stats;
	}
	
	/**
	 * Get the portrait index
	 * 
	 * @return The portrait index
	 */
	public int getPortrait() {
		return portrait;
	}

	/**
	 * Get the tile index used to represent this actor
	 * 
	 * @return The index used to represent this actor
	 */
	public int getTile() {
		return tileIndex;
	}
	
	/**
	 * Get the default width
	 * 
	 * @return The default width
	 */
	public int getDefaultWidth() {
		return width;
	}

	/**
	 * Get the default height
	 * 
	 * @return The default height
	 */
	public int getDefaultHeight() {
		return height;
	}

	/**
	 * Get the name of this actor type
	 * 
	 * @return The name of this actor type
	 */
	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
	
	/**
	 * Get a description of this actor
	 * 
	 * @return A description of this actor 
	 */
	public String describe() {
		return "[A:"+stats.getAttackDice()+" D: "+stats.getDefenceDice()+"]";
	}
	
	/**
	 * Get the item held by this actor
	 * 
	 * @param model The model in which this is taking place
	 * @param player The player holding the item (e.g. for keys)
	 * @param random The RNG to use when deciding if an item is to be held
	 * @return The item or null if no item is held
	 */
	public Item getItem(Model model, Actor player, Random random) {
		// With no item chances this type never holds a random item.
		if (itemChances.size() == 0) {
			return null;
		}
		
		// The search starts at a random entry and walks forward, wrapping to the start, to the
		// first entry valid for the player. An entry that follows invalid ones takes over their
		// share of the probability. At least one entry must be valid for the player, or the walk
		// does not end.
		int selectedChance = random.nextInt(itemChances.size());
		
		while (!itemChances.get(selectedChance).validFor(player)) {
			selectedChance++;
			if (selectedChance >= itemChances.size()) {
				selectedChance = 0;
			}
		}
		ItemChance chance = itemChances.get(selectedChance);
		if (chance == null) {
			return null;
		}
		
		ItemType type = chance.getType();
		if (type == null) {
			return null;
		}
		
		int count = chance.getStack(random);
		// Gold is cut only while Util.f() is false and the player is level 20 or above. A stack of
		// 40 becomes 1 + 2 = 3, and any stack under 20 becomes 1.
		if ((type.getName().equals("Gold")) && (!Util.f())) {
			if (model.getPlayer().getStats().getLevel() >= 20) {
				count = (int) (1 + (count * 0.05f)); // 5% of the usual gold from level 20
			}
		}
		
		return new Item(type, count);
	}

	/**
	 * Get the number of items this may hold when generated
	 * 
	 * @param random The RNG to use when deciding if a item is to be held
	 * @return The number of items held
	 */
	public int getItemCount(Random random) {
		// The result lies between minItem and maxItem - 1, so maxItem itself is returned only when
		// it equals minItem. For example, min 1 and max 3 give 1 or 2. maxItem must not be below
		// minItem, since Random.nextInt rejects a negative bound.
		int delta = maxItem - minItem;
		if (delta == 0) {
			return minItem;
		}
		
		return minItem+random.nextInt(delta);
	}
	
	/**
	 * Indicate if this actor types blocks movement
	 * 
	 * @return True if this actor types blocks movement
	 */
	public boolean blocksMovement() {
		return blocks;
	}

	/**
	 * Set the stats of this actor type
	 * 
	 * @param stats The stats for this actor type
	 */
	public void setStats(Statistics stats) {
		this.stats = stats;
	}

	/**
	 * Add an item type that might spawn
	 * 
	 * @param type The type of item that might spawn
	 * @param oneIn The number of spawns in which this item will spawn
	 */
	public void addItemType(ItemType type, int oneIn) {
		// A null type is logged with this type's name and skipped, so one unknown item name does
		// not stop loading.
		if (type == null) {
			System.out.println("Item Type Specified as null : "+name);
			return;
		}
		predefined.add(new PredefinedItem(type, oneIn));
	}

	/**
	 * Add the predefined items to this actor type
	 * 
	 * @param random The RNG to use when deciding what things to add
	 * @param invent The inventory to add the items to
	 * @param spellbook The spellbook to add the spells to
	 * @param skillset The inventory containing skills
	 */
	public void addPredefined(Random random, Inventory invent, Inventory spellbook, Inventory skillset) {
		for (int i=0;i<predefined.size();i++) {
			if (predefined.get(i) == null) {
				System.out.println("Unknown item predefined");
			} else {
				PredefinedItem define = predefined.get(i);
				// The predefined entries belong to the type, not to each actor, so the pity
				// counter in drop carries across spawns of every actor of this type.
				if (define.drop(random)) {
					Item item = new Item(define.type);
					invent.addItem(item);
					
					// Only equipment at or below this type's level is auto-equipped. Any item
					// already equipped in the same slot is unequipped first, keeping one equipped
					// item per slot.
					if ((item.getType().canEquip()) && (item.getType().getLevel() <= getStats().getLevel())) {
						for (int j=0;j<invent.getSize();j++) {
							Item held = invent.getItem(j);
							if ((held != null) && (held.isEquipped()) && (held.getType().getSlot().equals(item.getType().getSlot()))) {
								held.setEquipped(false);
							}
						}
						
						item.setEquipped(true);
					}
				}
			}
		}
	}
	
	/**
	 * A preconfigured item that is to be held by an actor
	 * 
	 * @see ActorType#predefined
	 */
	private class PredefinedItem {
		/** The type of item that will be held */
		private ItemType type;
		/** The number of spawns in which this object might spawn */
		private int onein;
		/** The number of spawns since this object last spawned */
		private int count;
		
		/**
		 * Create a new preconfigured item
		 * 
		 * @param type The type of item that may be held
		 * @param onein The number of spawns in which this object might spawn
		 */
		public PredefinedItem(ItemType type, int onein) {
			this.type = type;
			this.onein = onein;
		}
		
		/**
		 * Decide if the item will be dropped on this spawn. Note this 
		 * implicitly modifies the probability of dropping based on items dropped
		 * in past spawns.
		 * 
		 * @param random The random number generator used to add to the predeterminism
		 * @return True if the item is to be dropped
		 */
		public boolean drop(Random random) {
			count++;
			
			// onein must be positive for Random.nextInt; an onein of 1 always drops.
			boolean result = random.nextInt(onein) == 0;
			// increase the likelyhood of dropping - this reduces the impact of the randomness and 
			// produces a more 'fair' random spawn  
			if (count > (onein*1.1)) { 
				result = true;
			}
			
			// this is an actual drop, reset the count
			if (result) {
				count = 0;
			}
			
			return result;
		}
	}

	/**
	 * Check if this actor type can disarm the player
	 * 
	 * @return True if this actor type can disarm the player
	 */
	public boolean canDisarm() {
		// This reports the zen flag, so only the type named "archer" can disarm.
		return hasZen;
	}
	
	/**
	 * Check if this actor may hold a charge
	 * 
	 * @return True if this actor may hold a charge
	 */
	public boolean hasCharge() {
		return hasCharge;
	}
	
	/**
	 * Check if this actor may hold zen
	 * 
	 * @return True if this actor may hold zen
	 */
	public boolean hasZen() {
		return hasZen;
	}

	/**
	 * Check if this actor may hold rage
	 * 
	 * @return True if this actor may hold rage
	 */
	public boolean hasRage() {
		return hasRage;
	}
	
	/**
	 * Remove all preconfigured items that are 1in1 and not stackable
	 * 
	 * @param inventory The inventory to remove them from
	 */
	public void removeJunk(Inventory inventory) {
		for (int i=0;i<predefined.size();i++) {
			if (predefined.get(i) == null) {
				System.out.println("Unknown item predefined");
			} else {
				PredefinedItem define = predefined.get(i);
				// Only entries that always drop (1 in 1) and do not stack are removed. Stackable
				// and chance-based items stay.
				if ((define.onein == 1) && (!define.type.shouldStack())) {
					inventory.removeItemType(define.type);
				}
			}
		}
	}
	
	/**
	 * Get the chance of poisoning for this creature type
	 * 
	 * @return The chance of poisoning for this creature type
	 */
	public int getPoisonChance() {
		return poisonChance;
	}
	
	/**
	 * Get the power of poison for this creature type
	 * 
	 * @return The power of poison for this creature type
	 */
	public int getPoisonPower() {
		return poisonPower;
	}
	
	/**
	 * Set whether or not this type is moveable
	 * 
	 * @param moveable True if this type is moveable
	 */
	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}
}
