package org.newdawn.touchquest.data.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;

/**
 * The definitions of all the different types of items available. This is where
 * item properties change 
 */
public class ItemTypes {
	/** The identifier for the treasure map maps in a players session */
	private static final String TMAP_SESSION_ID = "tm";
	/** The definitions of all the items */
	private static final ArrayList<ItemType> TYPES = new ArrayList<ItemType>();
	/** The definitions of all the spells */
	private static ItemType[] spells = new ItemType[64];
	/** The definitions of all the skills */
	private static SkillRecord[] skills = new SkillRecord[64];
	/** The definitions of all the treasure maps */
	private static final ArrayList<TreasureMapRecord> MAPS = new ArrayList<TreasureMapRecord>();
	/** The items of which a fish may discover */
	private static final ArrayList<ItemType> RANDOM_FISH = new ArrayList<ItemType>();
	/** The items of which a digging search may discover */
	private static final ArrayList<ItemType> RANDOM_DIG = new ArrayList<ItemType>();
	/** The items of which a container may discover */
	private static final ArrayList<ItemType> RANDOM_CONTAINER = new ArrayList<ItemType>();
	/** The items the can be mixed from base ingrediants */
	private static final ArrayList<Mixture> MIXTURES = new ArrayList<Mixture>();
	
	/**
	 * Get an item definition by its name, ignoring case
	 * 
	 * @param name The name of the item to look up
	 * @return The item definition or null if there isn't one
	 */
	public static ItemType getByName(String name) {
		// Linear, case-insensitive scan where the first match wins. Every treasure map type is
		// named "Treasure Map", so a lookup by that name returns the first map loaded.
		if (name == null) 
			return null;
		
		for (int i=0;i<TYPES.size();i++) {
			if (TYPES.get(i).getName().equalsIgnoreCase(name)) {
				return TYPES.get(i);
			}
		}
		
		// Empty and "null" names are expected misses and are not logged.
		if (!name.equals("") && !name.equals("null"))
			System.out.println("Unknown item type: "+name);

		return null;
	}
	
	/**
	 * Load the item definitions from a file
	 * 
	 * @param context The context used to read resources
	 * @param ref The file to load the definitions from
	 * @throws IOException Indicates a failure to read the file
	 */
	public static void load(GameContext context, String ref) throws IOException {
		// Item types must be loaded first, because spells, skills, finds, maps and mixtures below
		// all resolve items by name.
		XMLElement root = XMLUtil.parse(context, context.getResourceContents(ref));
		load(root);

		// now read in the spell indexes
		XMLElement spellsRoot = XMLUtil.parse(context, context.getResourceContents("spells.xml"));
		ArrayList<XMLElement> spellElements = spellsRoot.getChildren();
		for (int i=0;i<spellElements.size();i++) {
			XMLElement spell = spellElements.get(i);
			// The index must be 0 to 63 or the array store throws. An unknown name stores null,
			// which getSpell turns into a placeholder. A later entry with the same index replaces
			// an earlier one.
			spells[spell.getIntAttribute("index")] = getByName(spell.getAttribute("name"));
		}
		
		// read in the skill indexes
		XMLElement skillsRoot = XMLUtil.parse(context, context.getResourceContents("skills.xml"));
		ArrayList<XMLElement> skillsElements = skillsRoot.getChildren();
		for (int i=0;i<skillsElements.size();i++) {
			XMLElement skill = skillsElements.get(i);
			int index = skill.getIntAttribute("index");
			ItemType type = getByName(skill.getAttribute("name"));
			String teacher = skill.getAttribute("teacher");
			String classes = skill.getAttribute("class");
			String adv = skill.getAttribute("advClass");
			String desc = skill.getAttribute("desc");
			
			// Unlike the other files, an unknown skill name aborts loading.
			if (type == null) {
				throw new RuntimeException("Skill not found: "+skill.getAttribute("name"));
			}
			
			skills[index] = new SkillRecord(index, type, teacher, classes, desc, adv);
		}
		
		// read in the random finds
		XMLElement randomRoot = XMLUtil.parse(context, context.getResourceContents("finds.xml"));
		ArrayList<XMLElement> findElements = randomRoot.getChildren();
		for (int i=0;i<findElements.size();i++) {
			XMLElement find = findElements.get(i);
			int weight = find.getIntAttribute("weight");
			String name = find.getAttribute("name");
			String findType = find.getAttribute("type");
			
			ItemType type = getByName(name);
			if (type != null) {
				// Each find is added weight times, so picks are proportional to weight: weights 3
				// and 1 give odds of 3 to 1. "both" means fish and dig, not container. Other type
				// values add nothing, and a weight of zero or less leaves the item out.
				for (int n=0;n<weight;n++) {
					if (findType.equals("both")) {
						RANDOM_FISH.add(type);
						RANDOM_DIG.add(type);
					}
					if (findType.equals("container")) {
						RANDOM_CONTAINER.add(type);
					}
					if (findType.equals("dig")) {
						RANDOM_DIG.add(type);
					}
					if (findType.equals("fish")) {
						RANDOM_FISH.add(type);
					}
				}
			}
		}

		// read in the treasure maps
		XMLElement mapsRoot = XMLUtil.parse(context, context.getResourceContents("tmaps.xml"));
		ArrayList<XMLElement> mapElements = mapsRoot.getChildren();
		for (int i=0;i<mapElements.size();i++) {
			XMLElement map = mapElements.get(i);
			
			int index = map.getIntAttribute("index");
			int x = map.getIntAttribute("x");
			int y = map.getIntAttribute("y");
			int level = map.getIntAttribute("level");
			int gold = map.getIntAttribute("gold");
			int cost = map.getIntAttribute("cost");
			String id = map.getAttribute("id");
			String desc = map.getAttribute("desc");
			
			// Each map gets its own item type with ID 1000 + index, so index 3 becomes 1003.
			// getByID returns the first type with a given ID, so an earlier item using the same ID
			// hides the map.
			ItemType mapType = new ItemType("Treasure Map", 1000+index, 56, desc);
			mapType.setDestroyable(true);
			TYPES.add(mapType);
			
			TreasureMapRecord record = new TreasureMapRecord(index, x, y, id, level, gold, desc, mapType, cost);
			ArrayList<XMLElement> items = map.getChildrenNamed("item");
			for (int j=0;j<items.size();j++) {
				XMLElement item = items.get(j);
				ItemType type = getByName(item.getAttribute("name"));
				
				// An unknown item name is added to the record as null.
				record.addItem(type);
			}
			
			MAPS.add(record);
		}

		// read in the mixtures
		XMLElement mixturesRoot = XMLUtil.parse(context, context.getResourceContents("mixtures.xml"));
		ArrayList<XMLElement> mixtureElements = mixturesRoot.getChildren();
		for (int i=0;i<mixtureElements.size();i++) {
			XMLElement mixtureElement = mixtureElements.get(i);
			String name = mixtureElement.getAttribute("name");
			String owner = mixtureElement.getAttribute("owner");
			int cost = mixtureElement.getIntAttribute("cost");
			ItemType produced = getByName(mixtureElement.getAttribute("produced"));
			
			// Mixtures whose product is unknown are skipped, and unknown ingredients are dropped.
			// The ingredient count defaults to 1.
			if (produced != null) {
				Mixture mixture = new Mixture(name, owner, cost, produced);
				
				ArrayList<XMLElement> ins = mixtureElement.getChildrenNamed("ingrediant");
				
				for (int n=0;n<ins.size();n++) {
					XMLElement inElement = ins.get(n);
					ItemType type = getByName(inElement.getAttribute("name"));
					
					if (type != null) {
						mixture.addIngrediant(type, inElement.getIntAttribute("count", 1));
					}
				}
				
				MIXTURES.add(mixture);
			}
		}
	}
	
	/**
	 * Load the item definitions from a block of XML
	 * 
	 * @param root The XML element containing the xml
	 */
	public static void load(XMLElement root) {
		ArrayList<XMLElement> types = root.getChildren();
		
		for (int i=0;i<types.size();i++) {
			XMLElement type = types.get(i);
			
			// Missing optional attributes default to save true, stacks false, ammo false, and
			// speedMod, resist and baseDamage 0. Types are appended, so loading twice duplicates
			// them.
			ItemType newType = new ItemType(
						type.getAttribute("name"),
						type.getIntAttribute("id"),
						type.getIntAttribute("tile"),
						type.getAttribute("desc"),
						type.getBoolAttribute("use"),
						type.getBoolAttribute("destroy"),
						type.getBoolAttribute("equip"),
						type.getIntAttribute("level"),
						type.getAttribute("slot"),
						type.getBoolAttribute("ranged"),
						type.getAttribute("classes"),
						type.getIntAttribute("charge"),
						type.getIntAttribute("attackMod"),
						type.getIntAttribute("defenceMod"),
						type.getIntAttribute("projectile"),
						type.getIntAttribute("cost"),
						type.getBoolAttribute("save", true),
						type.getBoolAttribute("stacks", false),
						type.getIntAttribute("failChance"),
						type.getAttribute("sellType"),
						type.getIntAttribute("speedMod", 0),
						type.getBoolAttribute("ammo", false),
						type.getIntAttribute("resist", 0),
						type.getIntAttribute("baseDamage", 0));
			
			ArrayList<XMLElement> actions = type.getChildrenNamed("action");
			for (int j=0;j<actions.size();j++) {
				XMLElement action = actions.get(j);
				
				Action act = new Action(action.getAttribute("attribute"),
										action.getIntAttribute("delta"));
				newType.addAction(act);
			}
			
			ArrayList<XMLElement> modifiers = type.getChildrenNamed("modifier");
			for (int j=0;j<modifiers.size();j++) {
				XMLElement modifier = modifiers.get(j);
				
				Modifier mod = new Modifier(modifier.getAttribute("type"),
											modifier.getAttribute("attribute"),
											modifier.getIntAttribute("value"), false);
				newType.addModifier(mod);
			}
			
			TYPES.add(newType);
		}
	}
	
	/**
	 * Get a definition with a particular ID
	 * 
	 * @param id The ID of the definition to retrieve
	 * @return The item definition for the given ID
	 */
	public static ItemType getByID(int id) {
		for (int i=0;i<TYPES.size();i++) {
			if (TYPES.get(i).getID() == id) {
				return TYPES.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Find the index of the spell with the name of the specified item
	 * 
	 * @param item The item whose spell we're looking up
	 * @return The index of the spell (or -1 if there isn't one)
	 */
	public static int getSpellIndex(Item item) {
		if (spells == null) {
			return -1;
		}
		
		for (int i=0;i<spells.length;i++) {
			if (spells[i] != null) {
				// Compares by identity, not by name. Placeholders from getSpell are new objects
				// and never match here, so the fallback returns the index they were built with.
				if (spells[i] == item.getType()) {
					return i;
				}
			}
		}
		
		return item.getType().getSpellIndex();
	}

	/**
	 * Find the index of the skill with the name of the specified item
	 * 
	 * @param item The item whose skill we're looking up
	 * @return The index of the skill (or -1 if there isn't one)
	 */
	public static int getSkillIndex(Item item) {
		for (int i=0;i<skills.length;i++) {
			if (skills[i] != null) {
				if (skills[i].getSkill() == item.getType()) {
					return i;
				}
			}
		}
		
		return item.getType().getSkillIndex();
	}
	
	/**
	 * Get a spell definition at a particular index
	 * 
	 * @param index The index of the spell to retrieve
	 * @return The spell definition for the given index
	 */
	public static ItemType getSpell(int index) {
		// An empty slot yields a new placeholder on every call, carrying the index. Indexes
		// outside 0 to 63 throw.
		if (spells[index] == null) {
			return new ItemType(-1, index);
		}
		return spells[index];
	}

	/**
	 * Get a skill definition at a particular index
	 * 
	 * @param index The index of the skill to retrieve
	 * @return The skill definition for the given index
	 */
	public static ItemType getSkill(int index) {
		if (skills[index] == null) {
			return new ItemType(index, -1);
		}
		return skills[index].getSkill();
	}

	/**
	 * Get the full details of a skill definition at a particular index
	 * 
	 * @param index The index of the skill to retrieve
	 * @return The skill definition for the given index
	 */
	public static SkillRecord getSkillRecord(int index) {
		return skills[index];
	}
	
	/**
	 * Get a random item 
	 * 
	 * @param type The type of random item to get
	 * @return One found item
	 */
	public static ItemType getRandomFind(String type) {
		// A list with no entries makes nextInt(0) throw. An unrecognised find type returns the
		// item named Sword.
		Random random = new Random();
		if (type.equals("dig")) {
			return RANDOM_DIG.get(random.nextInt(RANDOM_DIG.size()));
		}
		if (type.equals("fish")) {
			return RANDOM_FISH.get(random.nextInt(RANDOM_FISH.size()));
		}
		if (type.equals("container")) {
			return RANDOM_CONTAINER.get(random.nextInt(RANDOM_CONTAINER.size()));
		}
		
		return getByName("Sword");
	}
	
	/**
	 * Check if you already have a given map
	 * 
	 * @param player The player to check against
	 * @param record The map to check for
	 * @return True if there is already a map of this type
	 */
	private static boolean hasMap(Actor player, TreasureMapRecord record) {
		if (player.getInvent().hasItemType(record.getMap())) {
			return true;
		}
		if (player.getStash().hasItemType(record.getMap())) {
			return true;
		}
		
		// Completed maps are stored as bits, 16 per session property: map 37 is bit 5 of block 2.
		// A negative block means nothing has been recorded.
		int index = record.getIndex() % 16;
		int block = player.getSession().getProperty(TMAP_SESSION_ID, record.getIndex()/16);

		if (block < 0) {
			return false;
		}
		
		return (block & (1 << index)) != 0;
	}
	
	/**
	 * Get the actual record for a treasure map
	 * 
	 * @param type The map we're looking for
	 * @return The record for that map
	 */
	public static TreasureMapRecord getMapRecord(ItemType type) {
		for (int i=0;i<MAPS.size();i++) {
			if ( MAPS.get(i).getMap().getID() == type.getID()) {
				return MAPS.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Mark a treasure map as completed
	 * 
	 * @param player The player who is completing the map
	 * @param type The type of map we're marking as completed
	 */
	public static void completeMap(Actor player, ItemType type) {
		// Searches the whole list, so the last map with this ID wins; an unknown type records
		// nothing. The bit is the map's own index, which hasMap reads.
		int index = -1;
		for (int i=0;i<MAPS.size();i++) {
			if (MAPS.get(i).getMap().getID() == type.getID()) {
				index = MAPS.get(i).getIndex();
			}
		}
		
		if (index == -1) {
			return;
		}
		
		int blockLocation = index/16;
		int block = player.getSession().getProperty(TMAP_SESSION_ID, blockLocation);

		// An unset block reads as negative and starts from zero before the bit is added.
		if (block < 0) {
			block = 0;
		}
		
		index = index % 16;
		block = block | (1 << index);

		player.getSession().setProperty(TMAP_SESSION_ID, blockLocation, block);
	}
	
	/**
	 * Get the next map that can be discovered for the map maker
	 * 
	 * @param player The player to get the new map for
	 * @return The map that can be discoved by the given player
	 */
	public static TreasureMapRecord getNextMap(Actor player) {
		// Maps are offered in file order. Returns the first one not carried, stashed or completed,
		// or null when all are done.
		for (int i=0;i<MAPS.size();i++) {
			TreasureMapRecord record = MAPS.get(i);
			
			if (record == null) {
				continue;
			}
			
			if (!hasMap(player, record)) {
				return record;
			}
		}

		return null;
	}
	
	/**
	 * Get the next skill that can be passed to a character. The character
	 * will pick either the skill that they can use most easily or the one
	 * that requires the next lowest level
	 * 
	 * @param player The character to get the skill for
	 * @param name The name of the trainer teaching the skill
	 * @return The skill to be gained by the character
	 */
	public static SkillRecord getNextSkill(Actor player, String name) {
		SkillRecord bestRecord = null;
		
		for (int i=0;i<skills.length;i++) {
			SkillRecord record = skills[i];
			
			if (record != null) {
				if (record.getTrainer().equalsIgnoreCase(name)) {
					// A skill the player already qualifies for always replaces the current choice.
					// One they don't yet qualify for replaces it only when nothing is chosen or it
					// needs a lower level.
					if (record.validForClass(player)) {
						if (!player.getSkillSet().hasItemType(record.getSkill())) {
							if (record.validFor(player)) {
								bestRecord = record;
							} else {
								if (bestRecord == null) {
									bestRecord = record;
								} else {
									if (bestRecord.getLevel(player) > record.getLevel(player)) {
										bestRecord = record;
									}
								}
							}
						}
					}
				}
			}
		}
		
		return bestRecord;
	}

	/**
	 * Get the mixtures offered by a given owner
	 * 
	 * @param name The name of the owner of the mixtures
	 * @return The list of mixtures
	 */
	public static ArrayList<Mixture> getMixtures(String name) {
		ArrayList<Mixture> result = new ArrayList<Mixture>();
		
		for (int i=0;i<MIXTURES.size();i++) {
			Mixture mixture = MIXTURES.get(i);
			
			// Owner names match without regard to case.
			if (mixture.getOwner().toLowerCase().equals(name.toLowerCase())) {
				result.add(mixture);
			}
		}
		
		return result;
	}
	
	/**
	 * Get a random prize for a player, picked from the highest level
	 * equipable items the player can use and doesn't already carry
	 * 
	 * @param random The random number generator to use
	 * @param player The player to get the prize for
	 * @return The prize found
	 */
	public static ItemType getPrize(Random random, Actor player) {
		// Only items at the single highest qualifying level are kept. At level 5 with candidates
		// of levels 3, 5 and 5, one of the two level 5 items is picked. With no candidate,
		// nextInt(0) throws.
		int bestLevel = 0;
		ArrayList<ItemType> possibles = new ArrayList<ItemType>();
		
		for (int i=0;i<TYPES.size();i++) {
			ItemType type = TYPES.get(i);
			
			if (player.getInvent().getCountOfType(type) <= 0) {
				if (type.isIdealClass(player)) {
					if (type.canEquip()) {
						if (type.getLevel() <= player.getStats().getLevel()) {
							if (type.getLevel() > bestLevel) {
								possibles.clear();
								bestLevel = type.getLevel();
							}
							if (type.getLevel() == bestLevel) {
								possibles.add(type);
							}
						}
					}
				}
			}
		}
		
		return possibles.get(random.nextInt(possibles.size()));
	}
	
	/**
	 * Get a random item according the a given item being repaired. e.g. an
	 * icy sword will give you a normal sword as a result when repaired,
	 * 
	 * @param toRepair The item to repair
	 * @param player The player the item is being repaired for
	 * @return One of the possible results of having repaired the item
	 */
	public static ItemType getRepairResult(Item toRepair, Actor player) {
		// Name suffixes are checked in the order Sword, Bow, Staff; anything else repairs to the
		// item named Sword.
		if (toRepair.getType().getName().endsWith("Sword")) {
			return randomRepairResult(player.getStats().getLevel(), "Sword");
		}
		if (toRepair.getType().getName().endsWith("Bow")) {
			return randomRepairResult(player.getStats().getLevel(), "Bow");
		}
		if (toRepair.getType().getName().endsWith("Staff")) {
			return randomRepairResult(player.getStats().getLevel(), "Staff");
		}
		
		return getByName("Sword");
	}
	
	/**
	 * Get a random item at a level less or equal to the level given. If
	 * there's no valid item it'd just give you back the raw one
	 * 
	 * @param level The level at which to retrive the item 
	 * @param type The type of item to retrive
	 * @return One of the possible results at the given level
	 */
	private static ItemType randomRepairResult(int level, String type) {
		ArrayList<ItemType> possible = new ArrayList<ItemType>();
		
		for (int i=0;i<TYPES.size();i++) {
			ItemType current = TYPES.get(i);

			// The category word may appear anywhere in the name. Any level up to the player's
			// qualifies, so the item being repaired can itself come back.
			if (current.getName().indexOf(type) >= 0) {
				if (current.getLevel() <= level) {
					possible.add(current);
				}
			}
		}
		
		// With no candidate, fall back to the item whose name is exactly the category.
		if (possible.size() == 0) {
			return getByName(type);
		}
		
		return possible.get(new Random().nextInt(possible.size()));
	}
}
