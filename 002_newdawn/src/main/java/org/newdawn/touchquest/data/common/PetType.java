/*
 * Holds one pet kind read from an XML element: base statistics, per-level gains, name choices,
 * level-gated evolutions and abilities, plus the StockItem answers used to list it for sale. apply
 * rebuilds a pet actor for a given level and experience. It sets freshly computed statistics,
 * empties the pet's inventory, switches the actor type to the last evolution the level reaches,
 * then equips one item for each unlocked ability. Names are kept in load order, so a pet's name
 * can be stored as an index from getNameIndex and read back with getName.
 */
package org.newdawn.touchquest.data.common;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.StockItem;

public class PetType implements StockItem {

	/** The type of the pet */
	private String typeName = "Chicken";
	/** Distance to search for item */
	private int searchDistance = 10;
	/** distance to wander */
	private int wanderDistance = 10;
	/** The level the owner must be to take the pet */
	private int ownerLevel;
	/** The cost of this pet */
	private int cost;
	/** The max allowed level for the pet */
	private int maxLevel = 10;
	/** The recovery amount per turn */
	private float recover;
	/** The amount of HP gained per level */
	private float hpGain;
	/** The amount of charge points gained per level */
	private float chargeGain;
	/** The amount of attack gained per level */
	private float attackGain;
	/** The amount of defense gained per level */
	private float defenseGain;
	/** The base heath */
	private int baseHealth;
	/** The base charge points */
	private int baseCharge;
	/** The base attack points */
	private int baseAttack;
	/** The base defense points */
	private int baseDefense;
	/** The ID of this pet */
	private int id;
	/** The name choices */
	private ArrayList<String> names = new ArrayList<String>();
	/** The abilities */
	private ArrayList<Ability> able = new ArrayList<Ability>();
	/** The evolutions */
	private ArrayList<Evolve> evolve = new ArrayList<Evolve>();
	
	/**
	 * Every field initializer above is replaced here by the value read from the element, so the
	 * XML decides all statistics and distances.
	 */
	public PetType(XMLElement element) {
		id = element.getIntAttribute("id");
		searchDistance = element.getIntAttribute("searchDistance");
		wanderDistance = element.getIntAttribute("wanderDistance");
		typeName = element.getAttribute("type");
		maxLevel = element.getIntAttribute("maxLevel");
		cost = element.getIntAttribute("cost");
		ownerLevel = element.getIntAttribute("ownerLevel");
		recover = element.getFloatAttribute("recover");
		hpGain = element.getFloatAttribute("hpGain");
		chargeGain = element.getFloatAttribute("chargeGain");
		attackGain = element.getFloatAttribute("attackGain");
		defenseGain = element.getFloatAttribute("defenseGain");
		baseHealth = element.getIntAttribute("hp");
		baseCharge = element.getIntAttribute("charge");
		baseAttack = element.getIntAttribute("attack");
		baseDefense = element.getIntAttribute("defense");
		
		// Names, evolutions and abilities are stored in document order; apply, getName, getAbility
		// and getEvolve all depend on that order.
		ArrayList<XMLElement> possibles = element.getChildrenNamed("possible");
		for (int i=0;i<possibles.size();i++) {
			addName(possibles.get(i).getAttribute("name"));
		}
		
		ArrayList<XMLElement> evolves = element.getChildrenNamed("evolve");
		for (int i=0;i<evolves.size();i++) {
			String name = evolves.get(i).getAttribute("name");
			int level = evolves.get(i).getIntAttribute("level");
			evolve.add(new Evolve(level, name));
		}
		
		ArrayList<XMLElement> ables = element.getChildrenNamed("ability");
		for (int i=0;i<ables.size();i++) {
			String name = ables.get(i).getAttribute("name");
			String desc = ables.get(i).getAttribute("desc");
			int level = ables.get(i).getIntAttribute("level");
			able.add(new Ability(name, level, desc));
		}
	}
	
	public void addName(String name) {
		names.add(name);
	}
	
	public int getOwnerLevel() {
		return ownerLevel;
	}
	
	public int getCost() {
		return cost;
	}
	
	public int getSearchDistance() {
		return searchDistance;
	}
	
	public float getRecover() {
		return recover;
	}
	
	public String getType() {
		return typeName;
	}
	
	/**
	 * Picks uniformly among the loaded names; with no "possible" children nextInt(0) throws
	 * IllegalArgumentException.
	 */
	public String getRandomName() {
		return names.get(new Random().nextInt(names.size()));
	}
	
	public int getWanderDistance() {
		return wanderDistance;
	}
	
	public int getMaxLevel() {
		return maxLevel;
	}
	
	public int getID() {
		return id;
	}
	
	/**
	 * Statistics are replaced before the inventory is emptied, so afterwards the pet carries only
	 * the items granted by abilities its level unlocks.
	 */
	public void apply(Actor pet, int level, long xp) {
		pet.setStatistics(getStats(level, xp));
		
		Inventory invent = pet.getInvent();
		invent.removeAll();
		
		// Each evolution whose threshold the level reaches overwrites the type, so the last
		// qualifying entry in load order wins; e.g. evolutions at levels 5 and 10 with level 12
		// leave the level-10 type set.
		for (int i=0;i<evolve.size();i++) {
			Evolve ev = evolve.get(i);
			if (level >= ev.level) {
				pet.setType(ActorTypes.getByName(ev.name));
			}
		}
		// Every ability at or below the level is applied in load order, and a later item that
		// shares a slot with an earlier one replaces it through addOrReplace.
		for (int i=0;i<able.size();i++) {
			Ability ab = able.get(i);
			
			if (ab.level <= level) {
				if (ab.name.equals("fire")) {
					Item item = new Item(ItemTypes.getByName("Fireball"));
					item.setEquipped(true);
					addOrReplace(invent, item);
				}
				
				// The three poison abilities build an item type on the spot that differs only in
				// its name and its poison modifier amount (3, 6 or 9), with no attribute on the
				// modifier.
				if (ab.name.equals("poison")) {
					ItemType type = new ItemType("poison1", 100000, 0, "", false, false, true, 0, "hands", false,
							"", 0, 0, 0, 0, 0, false,
							false, 0, "", 0, false, 0, 0);
					type.addModifier(new Modifier("poison", null, 3, false));
					Item item = new Item(type);
					item.setEquipped(true);
					addOrReplace(invent, item);
				}
				if (ab.name.equals("poison2")) {
					ItemType type = new ItemType("poison2", 100000, 0, "", false, false, true, 0, "hands", false,
							"", 0, 0, 0, 0, 0, false,
							false, 0, "", 0, false, 0, 0);
					type.addModifier(new Modifier("poison", null, 6, false));
					Item item = new Item(type);
					item.setEquipped(true);
					addOrReplace(invent, item);
				}
				if (ab.name.equals("poison3")) {
					ItemType type = new ItemType("poison3", 100000, 0, "", false, false, true, 0, "hands", false,
							"", 0, 0, 0, 0, 0, false,
							false, 0, "", 0, false, 0, 0);
					type.addModifier(new Modifier("poison", null, 9, false));
					Item item = new Item(type);
					item.setEquipped(true);
					addOrReplace(invent, item);
				}
				
				if (ab.name.equals("frost")) {
					Item item = new Item(ItemTypes.getByName("Frost Bolt"));
					item.setEquipped(true);
					addOrReplace(invent, item);
				}
				if (ab.name.equals("explosion")) {
					Item item = new Item(ItemTypes.getByName("Explosion"));
					item.setEquipped(true);
					addOrReplace(invent, item);
				}
			}
		}
	}
	
	/**
	 * Removing whatever already sits in the new item's slot keeps at most one ability item per
	 * slot.
	 */
	private void addOrReplace(Inventory invent, Item item) {
		Item old = invent.getItemInSlot(item.getType().getSlot());
		if (old != null) {
			invent.removeItem(old);
		}
		invent.addItem(item);
		item.setEquipped(true);
	}
	/**
	 * Each stat is base plus level times gain, truncated toward zero; e.g. base health 20, hpGain
	 * 2.5 and level 3 give (int) 27.5 = 27. Health and charge are each passed twice, so current
	 * values start at their maxima.
	 */
	private Statistics getStats(int level, long xp) {
		int health = (int) (baseHealth+(level * hpGain));
		int charge = (int) (baseCharge+(level * chargeGain));
		int attack = (int) (baseAttack+(level * attackGain));
		int defence = (int) (baseDefense+(level * defenseGain));
		return new Statistics(health, charge, level,
				attack, defence, health, charge, xp, 0, 0);
	}
	
	/**
	 * petName is an index into the names list as returned by getNameIndex; an index out of range
	 * throws.
	 */
	public String getName(int petName) {
		return names.get(petName);
	}
	
	/**
	 * Exact, case-sensitive match; with duplicate names the first index wins, and -1 means no
	 * match.
	 */
	public int getNameIndex(String name) {
		for (int i=0;i<names.size();i++) {
			if (names.get(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @see StockItem#getIdealClass()
	 */
	public String getIdealClass() {
		return "";
	}

	/**
	 * @see StockItem#isIdealClass(org.newdawn.touchquest.data.common.Actor)
	 */
	@Override
	public boolean isIdealClass(Actor player) {
		return true;
	}
	
	/**
	 * @see StockItem#isSecondaryClass(org.newdawn.touchquest.data.common.Actor)
	 */
	@Override
	public boolean isSecondaryClass(Actor player) {
		return true;
	}

	/**
	 * @see StockItem#getIcon()
	 */
	public int getIcon() {
		// Looks the actor type up by name on every call to get its tile.
		return ActorTypes.getByName(typeName).getTile();
	}

	/**
	 * @see StockItem#getName()
	 */
	public String getName() {
		return typeName;
	}
	
	/**
	 * @see StockItem#getAttackMod(Actor)
	 */
	public int getAttackMod(Actor user) {
		return 0;
	}
	
	/**
	 * @see StockItem#getDefenceMod(Actor)
	 */
	public int getDefenceMod(Actor user) {
		return 0;
	}
	
	/**
	 * @see StockItem#showsQuantity
	 */
	@Override
	public boolean showsQuantity() {
		return false;
	}
	
	/**
	 * @see StockItem#showsLevel
	 */
	@Override
	public boolean showsLevel() {
		return true;
	}
	
	/**
	 * Returns the description of the first ability defined for exactly this level, or null if none
	 * is.
	 */
	public String getAbility(int level) {
		for (int i=0;i<able.size();i++) {
			if (able.get(i).level == level) {
				return able.get(i).desc;
			}
		}
		
		return null;
	}
	
	/**
	 * Pairs an actor type name with the level at which the pet takes that type.
	 */
	private class Evolve {
		private String name;
		private int level;
		public Evolve(int level, String name) {
			this.level = level;
			this.name = name;
		}
	}
	
	private class Ability {
		private String name;
		private int level;
		private String desc;
		public Ability(String name, int level, String desc) {
			this.name = name;
			this.level = level;
			this.desc = desc;
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.StockItem#getRequiredLevel()
	 */
	@Override
	public int getRequiredLevel() {
		// The level required to buy the pet is the owner level read from the XML.
		return ownerLevel;
	}

	/**
	 * @see org.newdawn.touchquest.game.StockItem#getTarget()
	 */
	@Override
	public Actor getTarget() {
		return null;
	}

	/**
	 * Get the name we'll evolve to at a given level
	 * 
	 * @param level The level of evolution required
	 * @return The name to evole into (or null)
	 */
	public String getEvolve(int level) {
		// Matches the level exactly, not as a threshold, unlike apply; the first entry in load
		// order wins.
		for (int i=0;i<evolve.size();i++) {
			if (evolve.get(i).level == level) {
				return evolve.get(i).name;
			}
		}
		
		return null;
	}
}
