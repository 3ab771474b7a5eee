package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.PetType;
import org.newdawn.touchquest.data.common.PetTypes;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Session;
import org.newdawn.touchquest.data.player.Statistics;

/**
 * A save game state in the village
 * 
 */
public class SaveGame {
	/** The bit that falg that indicates stairs up */
	private static final int STAIRS_UP_BIT = 1024;

	/** The bit that falg that indicates stop on hit */
	private static final int STOP_ON_HIT_BIT = 2048;
	
	/** The key used to store enchantments against items */
	private static final String ENCHANMENT_SESSION_ITEM = "ch";
	
	/** The key used to store spells */
	private static final String SPELLBOOK_SESSION_ITEM = "sb";

	/** The key used to store skills */
	private static final String SKILLSET_SESSION_ITEM = "ss";
	
	/** The key used to store quickslot settings */
	private static final String QUICKSLOT_SESSION_ITEM = "qs";
	
	/** The key used to store pet info */
	private static final String PET_SESSION_ITEM = "pt";
	
	/** The key used to store stable info */
	private static final String STABLE_SESSION_ITEM = "st";
	
	
	/** The selected character to load */
	private Actor actor;

	/** The tier the character has completed */
	private int level;

	/** True if there is no save game */
	private boolean empty = true;

	/** The map ID for the map saved */
	private String townMapID;

	/** The x location of the entrance to the town */
	private int overlandX = -1;

	/** The y location of the entrance to the town */
	private int overlandY = -1;

	/** The version of the state read/written */
	private long version = 10;

	/** True if there are stairs up from dungeon level one */
	private boolean stairsUp;
	
	/** True if stop on hit is selected */
	private boolean stopOnHit = false;
	
	/**
	 * Create an empty save game state
	 */
	public SaveGame() {
	}
	
	/**
	 * Create a save game state
	 * 
	 * @param version The version of the save game state
	 * @param actor The character information
	 * @param level The tier the character as completed to
	 * @param townMapID The ID of the map currently located in
	 * @param overlandX The X location in the overland map
	 * @param overlandY The Y location in the overland map
	 * @param stairsUp True if there are stairs up from dungeon level one
	 */
	public SaveGame(long version, Actor actor, int level, String townMapID, int overlandX, int overlandY, boolean stairsUp) {
		this.actor = actor;
		this.level = level;
		this.version = version;
		this.townMapID = townMapID;
		this.overlandX = overlandX;
		this.overlandY = overlandY;
		this.stairsUp = stairsUp;
		
		empty = false;
	}
	
	/**
	 * Check if there are stairs up from dungeon level one
	 * 
	 * @return True if there are stairs up from dungeon level one
	 */
	public boolean getStairsUp() {
		return stairsUp;
	}
	
	/**
	 * Get the X location of the town in the overland
	 * 
	 * @return The X location of the town in the overland
	 */
	public int getOverlandX() {
		return overlandX;
	}

	/**
	 * Get the Y location of the town in the overland
	 * 
	 * @return The Y location of the town in the overland
	 */
	public int getOverlandY() {
		return overlandY;
	}
	
	/**
	 * Get the level the character is on
	 * 
	 * @return The level the character is on
	 */
	public int getLevel() {
		return actor.getStats().getLevel();
	}
	
	/**
	 * Get the character stored in the save game
	 * 
	 * @return The character stored in the save game
	 */
	public Actor getActor() {
		return actor;
	}
	
	/**
	 * Get the tier this character has completed
	 * 
	 * @return The tier this character has completed
	 */
	public int getTier() {
		return level;
	}
	
	/**
	 * Check if we've got a valid save game
	 * 
	 * @return True if there is no save game
	 */
	public boolean isEmpty() {
		return empty;
	}
	
	/**
	 * Get the map ID the character was last on
	 * 
	 * @return The ID of the map the character was last on
	 */
	public String getOverlandMapID() {
		return townMapID;
	}
	
	/**
	 * Encode the given inventory in the save data
	 * 
	 * @param baseIndex The base index of this inventory
	 * @param actor The actor carrying the inventory
	 * @param invent The inventory being encoded
	 * @param result The result to append to
	 * @return The updated result
	 */
	private String encodeInventory(int baseIndex, Actor actor,Inventory invent, String result) {
		Session session = actor.getSession();
		
		for (int i=0;i<invent.getSize();i++) {
			Item item = invent.getItem(i);
			if ((item != null) && (item.getType().shouldSave())) {
				// IDs are written plus one so that a 0 can mark an empty or unsaved slot;
				// decodeInventory subtracts the one again.
				result += (item.getType().getID()+1)+",";
				// Bit 0 means equipped and bits 1 to 9 mark quick slots 0 to 8, so an equipped
				// item in quick slot 2 is written as 1 + 8 = 9.
				int equip = (item.isEquipped() ? 1 : 0);
				if (invent.getQuickSlot(0) == item) {
					equip += 2;
				}
				if (invent.getQuickSlot(1) == item) {
					equip += 4;
				}
				if (invent.getQuickSlot(2) == item) {
					equip += 8;
				}
				if (invent.getQuickSlot(3) == item) {
					equip += 16;
				}
				if (invent.getQuickSlot(4) == item) {
					equip += 32;
				}
				if (invent.getQuickSlot(5) == item) {
					equip += 64;
				}
				if (invent.getQuickSlot(6) == item) {
					equip += 128;
				}
				if (invent.getQuickSlot(7) == item) {
					equip += 256;
				}
				if (invent.getQuickSlot(8) == item) {
					equip += 512;
				}
				result += equip+",";
				result += item.getStackCount()+",";
				
				// Enchantments go to the session, not the string. Each one is a run of slot index,
				// modifier count, then type, attribute and amount for each modifier. A single
				// two-modifier item therefore takes 2 + 2*3 = 8 values.
				if (item.hasEnchantments()) {
					ArrayList<Modifier> mods = item.getEnchantments();
					// The run is appended after whatever is already stored under this key, so
					// encode clears the key before the first inventory is written.
					int count = session.getPropertyCount(ENCHANMENT_SESSION_ITEM);
					// baseIndex puts stash slots after backpack slots in one index space, which
					// decode splits again against the backpack size.
					session.setProperty(ENCHANMENT_SESSION_ITEM, count, baseIndex+i);
					count++;
					session.setProperty(ENCHANMENT_SESSION_ITEM, count, mods.size());
					count++;
					for (int m=0;m<mods.size();m++) {
						Modifier mod = mods.get(m);
						
						session.setProperty(ENCHANMENT_SESSION_ITEM, count, mod.getType());
						count++;
						session.setProperty(ENCHANMENT_SESSION_ITEM, count, mod.getAttribute());
						count++;
						session.setProperty(ENCHANMENT_SESSION_ITEM, count, mod.getAmount());
						count++;
					}
				}
			} else {
				result += "0,";
			}
		}
		
		return result;
	}
	
	/**
	 * Encode the save game state
	 * 
	 * @return The save game state encode
	 */
	public String encode() {
		Statistics stats = actor.getStats();
		Inventory invent = actor.getInvent();

		// checksum over the core statistics, computed but not written
		int hash = stats.getHP() + stats.getCharge() + stats.getZen() +
			       stats.getRage() + stats.getLevel() + invent.getSize() + 
			       stats.getGold();
		
		hash /= 2;
		
		String result = "";
		
		// Every call raises the stored version by one, so encoding twice bumps it twice.
		version = version + 1;

		result += version+",";
		result += actor.getType().getID()+",";
		result += level+",";
		result += stats.getHP()+",";
		int flags = 0;
		if (stairsUp) {
			flags |= STAIRS_UP_BIT;
		}
		if (stopOnHit) {
			flags |= STOP_ON_HIT_BIT;
		}
		
		// Stairs up and stop on hit share one number, using bits 1024 and 2048.
		result += flags+",";
		result += actor.getStats().getUpgradeType()+",";
		// These three zeros fill the fields that decode reads as max charge, zen and rage. Decode
		// then replaces them with the actor type's values.
		result += "0,";
		result += "0,";
		result += "0,";
		result += stats.getXP()+",";
		result += stats.getLevel()+",";
		result += stats.getAttackDice()+",";
		result += stats.getDefenceDice()+",";		
		// Only the combined size is written. Decode takes the first 48 slots as the backpack and
		// the rest as the stash.
		result += (invent.getSize() + actor.getStash().getSize())+",";
		
		// before we save the enchantment delete the existing ones
		// as we'll add everything from here
		actor.getSession().delete(ENCHANMENT_SESSION_ITEM);
		result = encodeInventory(0, actor, invent, result);
		result = encodeInventory(invent.getSize(), actor, actor.getStash(), result);

		result += stats.getGold()+",";
		
		// These defaults match the ones decode uses when the map fields are absent.
		if (actor.getModel() == null) {
			result += "aria,";
			result += "-1,-1,";
		} else {
			result += actor.getModel().getOverlandMap().getID()+",";
			result += actor.getModel().getOverlandX()+",";
			result += actor.getModel().getOverlandY()+",";
		}
		
		// The session must be filled before it is encoded on the next line, and decode reads it
		// only after the map fields, so this block stays at the end.
		sessionEncodeSpellBook(actor.getSpellBook(), actor.getSession());
		sessionEncodeSkillSet(actor.getSkillSet(), actor.getSession());
		sessionEncodeQuickSlots(actor, actor.getSession());
		sessionEncodePets(actor, actor.getSession());
		sessionEncodeStable(actor, actor.getSession());
		result += actor.getSession().encode();
		
		return result;
	}
	
	/**
	 * Encode a spell book in the save data 
	 * 
	 * @param invent The spellbook being encoded
	 * @param session TheA session the spells beigng encoded into
	 */
	private void sessionEncodeSpellBook(Inventory invent, Session session) {
		session.delete(SPELLBOOK_SESSION_ITEM);
		
		int top16 = 0;
		int bottom16 = 0;
		int equipTop16 = 0;
		int equipBottom16 = 0;
		
		for (int i=0;i<invent.getSize();i++) {
			Item item = invent.getItem(i);
			
			if (item != null) {
				int index = ItemTypes.getSpellIndex(item);
				if (index > -1) {
					// Spell indices 0 to 15 go in bottom16 and 16 to 31 go in top16. Index 17, for
					// example, sets bit 1 of top16.
					if (index > 15) {
						index -= 16;
						top16 |= (1 << index);
						
						// A second pair of masks records which of the known spells are equipped,
						// bit for bit.
						if (item.isEquipped()) {
							equipTop16 |= (1 << index);
						}
					} else {
						bottom16 |= (1 << index);
						
						if (item.isEquipped()) {
							equipBottom16 |= (1 << index);
						}
					}
				}
			}
		}
		
		session.setProperty(SPELLBOOK_SESSION_ITEM, 0, bottom16);
		session.setProperty(SPELLBOOK_SESSION_ITEM, 1, top16);
		session.setProperty(SPELLBOOK_SESSION_ITEM, 2, equipBottom16);
		session.setProperty(SPELLBOOK_SESSION_ITEM, 3, equipTop16);
	}

	/**
	 * Encode a skill set in the save data 
	 * 
	 * @param invent The skill set being encoded
	 * @param session TheA session the skills beigng encoded into
	 */
	private void sessionEncodeSkillSet(Inventory invent, Session session) {
		session.delete(SKILLSET_SESSION_ITEM);
		
		int top16 = 0;
		int bottom16 = 0;
		
		for (int i=0;i<invent.getSize();i++) {
			Item item = invent.getItem(i);
			
			if (item != null) {
				int index = ItemTypes.getSkillIndex(item);
				if (index > -1) {
					// Skills use the same two 16-bit halves as spells but have no equipped mask.
					if (index > 15) {
						index -= 16;
						top16 |= (1 << index);
					} else {
						bottom16 |= (1 << index);
					}
				}
			}
		}
		
		session.setProperty(SKILLSET_SESSION_ITEM, 0, bottom16);
		session.setProperty(SKILLSET_SESSION_ITEM, 1, top16);
	}	
	
	/**
	 * Encode the stable in the save data 
	 * 
	 * @param player The player for which the stable belongs to
	 * @param session The session the stable beigng encoded into
	 */
	private void sessionEncodeStable(Actor player, Session session) {
		session.delete(STABLE_SESSION_ITEM);
		
		ArrayList<Actor> pets = player.getStable();
		
		if (pets != null) {
			// Slot 0 holds the pet count and each pet then takes four values from 1 + i*4. The pet
			// at i = 2 uses slots 9 to 12.
			session.setProperty(STABLE_SESSION_ITEM,0,pets.size());
			
			for (int i=0;i<pets.size();i++) {
				Actor pet = pets.get(i);
				PetType type = pet.getPetType();
				
				session.setProperty(STABLE_SESSION_ITEM,1+(i*4),type.getID());
				session.setProperty(STABLE_SESSION_ITEM,2+(i*4),pet.getStats().getLevel());
				// XP is narrowed to int to fit a session property.
				session.setProperty(STABLE_SESSION_ITEM,3+(i*4),(int) pet.getStats().getXP());
				session.setProperty(STABLE_SESSION_ITEM,4+(i*4),type.getNameIndex(pet.getPetName()));
			}
		} else {
			session.setProperty(STABLE_SESSION_ITEM,0,0);
		}
	}
	
	/**
	 * Encode the current pet in the save data 
	 * 
	 * @param player The player for which the pet belongs to
	 * @param session The session the pet beigng encoded into
	 */
	private void sessionEncodePets(Actor player, Session session) {
		session.delete(PET_SESSION_ITEM);
		
		Actor pet = player.getPet();
		
		// Nothing is written when there is no pet.
		if (pet != null) {
			PetType type = player.getPet().getPetType();
			
			session.setProperty(PET_SESSION_ITEM,0,type.getID());
			session.setProperty(PET_SESSION_ITEM,1,pet.getStats().getLevel());
			session.setProperty(PET_SESSION_ITEM,2,(int) pet.getStats().getXP());
			session.setProperty(PET_SESSION_ITEM,3,type.getNameIndex(pet.getPetName()));
		}
	}
	
	/**
	 * Encode the quickslot entries in the save data 
	 * 
	 * @param player The player to encode the quickslots for
	 * @param session The session the slots beigng encoded into
	 */
	private void sessionEncodeQuickSlots(Actor player, Session session) {
		session.delete(QUICKSLOT_SESSION_ITEM);
		
		int count = 0;
		// Only quick slots that hold a spell or a skill are stored here. Quick slots holding
		// inventory items are kept in the inventory equip bits.
		for (int i=0;i<9;i++) {
			Item item = player.getInvent().getQuickSlot(i);
			if (item != null) {
				if (player.getSpellBook().hasItem(item)) {
					int index = ItemTypes.getSpellIndex(item);
					// Entries are (slot, index) pairs from 1 + count*2, and the count is written
					// last into slot 0.
					session.setProperty(QUICKSLOT_SESSION_ITEM,1+(count*2),i);
					session.setProperty(QUICKSLOT_SESSION_ITEM,2+(count*2),index);
					count++;
				} else if (player.getSkillSet().hasItem(item)) {
					int index = ItemTypes.getSkillIndex(item);
					// Skill indices are shifted up by 64 so decode can tell them from spell
					// indices by testing for more than 63.
					index+=64;
					session.setProperty(QUICKSLOT_SESSION_ITEM,1+(count*2),i);
					session.setProperty(QUICKSLOT_SESSION_ITEM,2+(count*2),index);
					count++;
				}
			}
		}
		
		session.setProperty(QUICKSLOT_SESSION_ITEM,0,count);
	}
	
	/**
	 * Decode a list of items from the given save data
	 * 
	 * @param invent The inventory to populate
	 * @param values The save data sources
	 * @param pos The position to start reading from
	 * @param total The total number of items to read
	 * @return The position the items ended on
	 */
	private static int decodeInventory(Inventory invent, String[] values, int pos, int total) {
		for (int i=0;i<total;i++) {
			// 0 in the data means an empty slot, which takes one value. A filled slot takes three:
			// type, equip bits and stack count.
			int index = Integer.parseInt(values[pos++]) - 1;
			if (index > -1) {
				ItemType itemType = ItemTypes.getByID(index);
				// An unknown type gets a placeholder so the item still takes its slot and the next
				// two values are still read.
				if (itemType == null) {
					itemType = new ItemType("Unknown", index, 255, "An unknown item", false, false, false, 
							          0, "", false, "", 0, 
							          0, 0, 0, 0, true, false, 0, "", 0, false, 0, 0);
				}
				Item item = new Item(itemType);
				// The item goes into its slot before the quick slot bits are applied to it.
				invent.addItem(item, i);
				int equip = Integer.parseInt(values[pos++]);
				if ((equip & 1) != 0) {
					item.setEquipped(true);
				}
				if ((equip & 2) != 0) {
					invent.setQuickSlot(0, item);
				}
				if ((equip & 4) != 0) {
					invent.setQuickSlot(1, item);
				}
				if ((equip & 8) != 0) {
					invent.setQuickSlot(2, item);
				}
				if ((equip & 16) != 0) {
					invent.setQuickSlot(3, item);
				}
				if ((equip & 32) != 0) {
					invent.setQuickSlot(4, item);
				}
				if ((equip & 64) != 0) {
					invent.setQuickSlot(5, item);
				}
				if ((equip & 128) != 0) {
					invent.setQuickSlot(6, item);
				}
				if ((equip & 256) != 0) {
					invent.setQuickSlot(7, item);
				}
				if ((equip & 512) != 0) {
					invent.setQuickSlot(8, item);
				}
				
				// The count is read before any removal so that pos stays in step for items that
				// are not kept.
				int count = Integer.parseInt(values[pos++]);
				if (!item.getType().shouldSave()) {
					invent.removeItem(item);
				} else {
					item.setStackCount(count);
				}
			}
		}
		
		return pos;
	}
	
	/**
	 * Decode a save game from the given data
	 * 
	 * @param saveData The data to decode
	 * @return The details decoded
	 */
	public static SaveGame decode(String saveData) {
		// Empty data gives an empty save game with isEmpty() true.
		if (saveData.length() == 0) {
			return new SaveGame();
		}
		String[] values = saveData.split(",");
		
		int pos = 0;
		String readVersion = values[pos++];
		
		int character = Integer.parseInt(values[pos++]);
		// only character types up to 2 can be loaded
		if (character > 2) {
			return new SaveGame();
		}
		ActorType actorType = ActorTypes.getByID(character);
		int level = Integer.parseInt(values[pos++]);
		int hp = Integer.parseInt(values[pos++]);
		int flags = Integer.parseInt(values[pos++]);
		boolean stairsUp = (flags & STAIRS_UP_BIT) != 0;
		boolean stopOnHit = (flags & STOP_ON_HIT_BIT) != 0;
		
		int upgradeType = Integer.parseInt(values[pos++]);
		int maxCharge = Integer.parseInt(values[pos++]);
		int maxZen = Integer.parseInt(values[pos++]);
		int maxRage = Integer.parseInt(values[pos++]);
		int maxHP = actorType.getStats().getMaxHP();

		// the maximums always come from the actor type, not the saved values
		maxCharge = actorType.getStats().getMaxCharge();
		maxZen = actorType.getStats().getMaxZen();
		maxRage = actorType.getStats().getMaxRage();
		
		int charge = maxCharge;
		
		// A zero or negative saved HP restarts the character at full HP.
		if (hp <= 0) {
			hp = maxHP;
		}
		long xp = Long.parseLong(values[pos++]);
		int level2 = Integer.parseInt(values[pos++]);
		
		int attackDice = Integer.parseInt(values[pos++]);
		int defenceDice = Integer.parseInt(values[pos++]);
		
		// Saved dice are capped at the type's base dice + 3. A type with 2 attack dice loads at
		// most 5.
		if (attackDice > actorType.getStats().getAttackDice()+3) {
			attackDice = actorType.getStats().getAttackDice()+3;
		}
		if (defenceDice > actorType.getStats().getDefenceDice()+3) {
			defenceDice = actorType.getStats().getDefenceDice()+3;
		}
		
		Statistics stats = new Statistics(hp,charge,level2,attackDice,defenceDice,maxHP,maxCharge,
				                          xp, maxZen, maxRage); 
		stats.setUpgradeType(upgradeType);
		
		// Replays the per-level gains from level 2 up to the saved level on top of the base
		// statistics.
		for (int i=2;i<level2+1;i++) {
			stats.levelUpStats(i);
		}
		
		int inventSize = Integer.parseInt(values[pos++]);
		// Follows the encode layout: the first 48 slots are the backpack and the rest are the
		// stash.
		int stashSize = inventSize - Actor.PLAYER_INVENT_SIZE;
		
		Inventory invent = new Inventory(Actor.PLAYER_INVENT_SIZE, true);
		Inventory stash = new Inventory(stashSize, true);
		pos = decodeInventory(invent, values, pos, Actor.PLAYER_INVENT_SIZE);
		pos = decodeInventory(stash, values, pos, stashSize);
		
		// Gold, map ID and overland position are optional. A string that ends early keeps 0 gold,
		// "aria" and -1,-1.
		if (pos < values.length) {
			int gold = Integer.parseInt(values[pos++]);
			stats.setGold(gold);
		}
		
		int hash = stats.getHP() + stats.getCharge() + stats.getZen() +
	       stats.getRage() + stats.getLevel() + invent.getSize() + 
	       stats.getGold();
		hash /= 2;
		
		Actor actor = new Actor(actorType, invent, stats);
		actor.setStash(stash);
		Inventory spellbook = new Inventory(48, false);
		Inventory skillset = new Inventory(48, false);
		actor.setSpellBook(spellbook);
		actor.setSkillSet(skillset);
		
		// The version passed here is replaced below when the first field is all digits.
		SaveGame game = new SaveGame(10, actor, level, "aria", -1, -1, stairsUp);
		game.stopOnHit = stopOnHit;
		
		if (isNumber(readVersion)) { 
			game.version = Long.parseLong(readVersion);
		}
		if (pos < values.length) {
			game.townMapID = values[pos++];
		}
		if (pos < values.length) {
			game.overlandX = Integer.parseInt(values[pos++]);
		}
		if (pos < values.length) {
			game.overlandY = Integer.parseInt(values[pos++]);
		}
		
		if (pos < values.length) {
			// Session decode returns the position after the values it consumed.
			pos = actor.getSession().decode(values, pos);
			
			Session session = actor.getSession();
			int index = 0;
			int total = session.getPropertyCount(ENCHANMENT_SESSION_ITEM);
			while (index < total) {
				// Runs use the layout written by encodeInventory. Indices below the backpack size
				// point into the backpack, and higher ones point into the stash.
				int itemIndex = session.getProperty(ENCHANMENT_SESSION_ITEM, index++);
				int modCount = session.getProperty(ENCHANMENT_SESSION_ITEM, index++);

				Item item = null;
				if (itemIndex < invent.getSize()) {
					item = invent.getItem(itemIndex);
				} else {
					item = actor.getStash().getItem(itemIndex - invent.getSize());
				}
				
				for (int i=0;i<modCount;i++) {
					// Modifier values are read even when the slot is empty, so the next run starts
					// at the right place.
					Modifier mod = new Modifier(session.getProperty(ENCHANMENT_SESSION_ITEM, index++),
							                    session.getProperty(ENCHANMENT_SESSION_ITEM, index++),
							                    session.getProperty(ENCHANMENT_SESSION_ITEM, index++),
							                    true);
					if (item != null) {
						item.enchant(mod);
					}
				}
			}
			
			// Each key is deleted once it has been applied, so only entries this code does not
			// read stay in the session.
			session.delete(ENCHANMENT_SESSION_ITEM);
			
			int bottom16 = session.getProperty(SPELLBOOK_SESSION_ITEM, 0);
			int top16 = session.getProperty(SPELLBOOK_SESSION_ITEM, 1);
			int equipBottom16 = session.getProperty(SPELLBOOK_SESSION_ITEM, 2);
			int equipTop16 = session.getProperty(SPELLBOOK_SESSION_ITEM, 3);
			// Negative mask values are treated as no spells.
			if (bottom16 < 0) {
				bottom16 = 0;
			}
			if (top16 < 0) {
				top16 = 0;
			}
			if (equipBottom16 < 0) {
				equipBottom16 = 0;
			}
			if (equipTop16 < 0) {
				equipTop16 = 0;
			}
			
			Inventory spells = actor.getSpellBook();
			for (int i=0;i<16;i++) {
				ItemType type = ItemTypes.getSpell(i);
				
				// Spells with no type are skipped, so their bits are lost on the next save.
				if (((bottom16 & (1 << i)) != 0) && (type != null)) {
					Item item = new Item(type);
					spells.addItem(item);
					if ((equipBottom16 & (1 << i)) != 0) {
						item.setEquipped(true);
					}
				}
			}
			for (int i=0;i<16;i++) {
				ItemType type = ItemTypes.getSpell(i+16);
				
				if (((top16 & (1 << i)) != 0) && (type != null)) {
					Item item = new Item(type);
					spells.addItem(item);
					if ((equipTop16 & (1 << i)) != 0) {
						item.setEquipped(true);
					}
				}
			}
			session.delete(SPELLBOOK_SESSION_ITEM);

			bottom16 = session.getProperty(SKILLSET_SESSION_ITEM, 0);
			top16 = session.getProperty(SKILLSET_SESSION_ITEM, 1);
			if (bottom16 < 0) {
				bottom16 = 0;
			}
			if (top16 < 0) {
				top16 = 0;
			}
			
			Inventory skills = actor.getSkillSet();
			for (int i=0;i<16;i++) {
				if ((bottom16 & (1 << i)) != 0) {
					ItemType type = ItemTypes.getSkill(i);
					if (type != null) {
						skills.addItem(new Item(type));
					}
				}
			}
			for (int i=0;i<16;i++) {
				if ((top16 & (1 << i)) != 0) {
					ItemType type = ItemTypes.getSkill(i+16);
					if (type != null) {
						skills.addItem(new Item(type));
					}
				}
			}
			session.delete(SKILLSET_SESSION_ITEM);
			
			// A pet type of 0 or less means there is no pet.
			int petType = session.getProperty(PET_SESSION_ITEM,0);
			if (petType > 0) {
				int petLevel = session.getProperty(PET_SESSION_ITEM,1);
				int petExp = session.getProperty(PET_SESSION_ITEM,2);
				int petName = session.getProperty(PET_SESSION_ITEM,3);
				PetType type = PetTypes.getTypeById(petType);
				if (type != null) {
					actor.addPet(type, petLevel, petExp, petName);
				}
			}
			session.delete(PET_SESSION_ITEM);

			int petCount = session.getProperty(STABLE_SESSION_ITEM,0);
			for (int i=0;i<petCount;i++) {
				int stableType = session.getProperty(STABLE_SESSION_ITEM,1+(i*4));
				// Stable entries with a type of 0 or less are skipped but still take their four
				// slots.
				if (stableType > 0) {
					int petLevel = session.getProperty(STABLE_SESSION_ITEM,2+(i*4));
					int petExp = session.getProperty(STABLE_SESSION_ITEM,3+(i*4));
					int petName = session.getProperty(STABLE_SESSION_ITEM,4+(i*4));
					PetType type = PetTypes.getTypeById(stableType);
					if (type != null) {
						Actor pet = Actor.createPet(actor.getModel(), type, petLevel, petExp, petName, actor);
						actor.getStable().add(pet);
					}
				}
			}
			session.delete(STABLE_SESSION_ITEM);
			
			// Quick slots are restored last because the lookups below need the spell book and
			// skill set filled first.
			int count = session.getProperty(QUICKSLOT_SESSION_ITEM,0);
			for (int i=0;i<count;i++) {
				int slot = session.getProperty(QUICKSLOT_SESSION_ITEM,1+(i*2));
				int item = session.getProperty(QUICKSLOT_SESSION_ITEM,2+(i*2));
				// Values above 63 are skill indices offset by 64, and all others are spell
				// indices.
				if (item > 63) {
					item -= 64;
					actor.getInvent().setQuickSlot(slot, actor.getSkillSet().getItemOfType(ItemTypes.getSkill(item), false));
				} else {
					actor.getInvent().setQuickSlot(slot, actor.getSpellBook().getItemOfType(ItemTypes.getSpell(item), false));
				}
			}
			session.delete(QUICKSLOT_SESSION_ITEM);
		}
		
		return game;
	}

	/**
	 * Get the version of the save game
	 * 
	 * @return The version of the save game
	 */
	public long getVersion() {
		return version;
	}
	
	/**
	 * Check if a string is all numeric base 10
	 * 
	 * @param value The value to test
	 * @return True if the value is numberic
	 */
	public static boolean isNumber(String value) {
		// Null, empty and signed values all return false. Only the digits 0 to 9 count.
		if (value == null) {
			return false;
		}
		if (value.length() == 0) {
			return false;
		}

		for (int i=0;i<value.length();i++) {
			char c = value.charAt(i);
			if ((c < '0') || (c > '9')) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Check if stop on hit is selected
	 * 
	 * @return True if stop on hit is selected
	 */
	public boolean getStopOnHit() {
		return stopOnHit;
	}
	
	/**
	 * Set the stop on hit flag
	 * 
	 * @param stopOnHit True if this flag should be selected 
	 */
	public void setStopOnHit(boolean stopOnHit) {
		this.stopOnHit = stopOnHit;
	}
}
