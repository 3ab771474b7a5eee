package org.newdawn.touchquest.data;

import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * A description of the themed item sets that are available
 * 
 */
public class ItemSets {
	/** The crusader themed set */
	public static final int CRUSADER = 1;
	/** The elven themed set */
	public static final int ELVEN = 2;
	/** The magic themed set */
	public static final int MAGIC = 3;
	/** The merlin themed set */
	public static final int MERLIN = 4;
	/** The viking themed set */
	public static final int VIKING = 5;
	/** The bandit themed set */
	public static final int BANDIT = 6;
	/** The ninja themed set */
	public static final int NINJA = 7;
	/** The jester themed set */
	public static final int JESTER = 8;
	/** The witch_doctor themed set */
	public static final int WITCH_DOCTOR = 9;
	/** The death themed set */
	public static final int DEATH = 10;
	/** The spectral themed set */
	public static final int SPECTRAL = 11;
	/** The pirate themed set */
	public static final int PIRATE = 12;
	/** The zombie themed set */
	public static final int ZOMBIE = 13;
	/** The shaman themed set */
	public static final int SHAMAN = 14;
	
	/** The exp modifiers for the crusader set */
	private static Modifier CRUSADER_SET = new Modifier("", "exp", 6, false);
	/** The zen modifier for the elven set */
	private static Modifier ELVEN_SET = new Modifier("tick", "zen", 2, false);
	/** The charge modifier for the magic set */
	private static Modifier MAGIC_SET = new Modifier("tick", "charge", 4, false);
	/** The charge modifier for the merlin set */
	private static Modifier MERLIN_SET = new Modifier("tick", "charge", 2, false);
	/** The gold modifier for the viking set */
	private static Modifier VIKING_SET = new Modifier("", "gold", 10, false);
	/** The exp modifier for the bandit set */
	private static Modifier BANDIT_SET = new Modifier("", "exp", 3, false);
	/** The poison modifer for the death set */
	private static Modifier DEATH_SET = new Modifier("poison", null, 3, false);
	/** The zen modifier for the jester set */
	private static Modifier JESTER_SET = new Modifier("tick", "zen", 8, false);
	/** The exp modifier for the ninja set */
	private static Modifier NINJA_SET = new Modifier("", "exp", 8, false);
	/** The magic modifier for the witch-doctor set */
	private static Modifier WITCH_DOCTOR_SET = new Modifier("magic", null, 5, false);
	/** The magic modifier for the spectral set */
	private static Modifier SPECTRAL_SET = new Modifier("magic", null, 10, false);
	/** The rage modifier for the pirate set */
	private static Modifier PIRATE_SET = new Modifier("tick", "rage", 12, false);
	/** The exp modifier for the zombie set */
	private static Modifier ZOMBIE_SET = new Modifier("", "exp", 12, false);
	/** The zen modifier for the shaman set */
	private static Modifier SHAMAN_SET = new Modifier("tick", "zen", 12, false);
	
	/**
	 * Check if the player currently has all the items from the given set
	 * 
	 * @param itemSet The set to check
	 * @param invent The current inventory of the player
	 * @return True if they have a full set
	 */
	public static boolean hasFullSet(int itemSet, Inventory invent) {
		int count = invent.getTypeCount("set", itemSet);
		
		// The required size is compared with ==, so holding more pieces than the set size does not
		// count as a full set. A new set needs a case here, in getModifier and in getTileForSet,
		// or it falls through to the defaults.
		switch (itemSet) {
			case CRUSADER: return count == 5;
			case ELVEN: return count == 5;
			case MAGIC: return count == 5;
			case MERLIN: return count == 3;
			case VIKING: return count == 3;
			case BANDIT: return count == 3;
			case NINJA: return count == 4;
			case DEATH: return count == 5;
			case JESTER: return count == 6;
			case ZOMBIE: return count == 3;
			case PIRATE: return count == 4;
			case WITCH_DOCTOR: return count == 5;
			case SPECTRAL: return count == 6;
			case SHAMAN: return count == 4;
		}
		
		// Any id outside 1 to 14 is never a full set.
		return false;
	}

	/**
	 * Get the modifier applied by a given item set
	 * 
	 * @param itemSet The item set constant
	 * @return The modifier for this set
	 */
	public static Modifier getModifier(int itemSet) {
		// The same static Modifier instance is returned on every call for a given set, so all
		// callers share one object.
		switch (itemSet) {
			case CRUSADER: return CRUSADER_SET;
			case ELVEN: return ELVEN_SET;
			case MAGIC: return MAGIC_SET;
			case MERLIN: return MERLIN_SET;
			case VIKING: return VIKING_SET;
			case BANDIT: return BANDIT_SET;
			case DEATH: return DEATH_SET;
			case JESTER: return JESTER_SET;
			case NINJA: return NINJA_SET;
			case WITCH_DOCTOR: return WITCH_DOCTOR_SET;
			case SPECTRAL: return SPECTRAL_SET;
			case PIRATE: return PIRATE_SET;
			case ZOMBIE: return ZOMBIE_SET;
			case SHAMAN: return SHAMAN_SET;
		}
		
		// An unknown id gives null, so callers must check before applying the result.
		return null;
	}

	/**
	 * Get the tile that represents the item set with the given id
	 * 
	 * @param itemSet The id of the item set to find a tile for
	 * @return The index of the tile that represents this set
	 */
	public static int getTileForSet(int itemSet) {
		// The case order does not matter. Each set id maps to one fixed tile index.
		switch (itemSet) {
			case ELVEN: return 119;
			case CRUSADER: return 117;
			case MAGIC: return 118;
			case MERLIN: return 232;
			case VIKING: return 231;
			case BANDIT: return 230;
			case DEATH: return 132;
			case JESTER: return 301;
			case NINJA: return 303;
			case WITCH_DOCTOR: return 302;
			case SPECTRAL: return 380;
			case PIRATE: return 406;
			case ZOMBIE: return 405;
			case SHAMAN: return 410;
		}
		
		// -1 marks an id that has no tile.
		return -1;
	}
}
