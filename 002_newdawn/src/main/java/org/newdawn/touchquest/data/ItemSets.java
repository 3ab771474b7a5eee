/*
 * Maps integer item-set ids to a full-set test, a bonus Modifier and a tile number. hasFullSet
 * asks the Inventory how many items carry the "set" type with the given id, then compares that
 * count to the size of that set. getModifier and getTileForSet are plain lookups. All three take
 * the ids declared at the end of the class.
 */
package org.newdawn.touchquest.data;

import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * The available item sets in the game
 * 
 */
public class ItemSets {

	/**
	 * Each set's Modifier is built once here, and getModifier hands out these same shared
	 * instances rather than new ones.
	 */
	private static Modifier CRUSADER_SET = new Modifier("","exp",6,false);
	private static Modifier ELVEN_SET = new Modifier("tick","zen",2,false);
	private static Modifier MAGIC_SET = new Modifier("tick","charge",4,false);
	private static Modifier MERLIN_SET = new Modifier("tick","charge",2,false);
	private static Modifier VIKING_SET = new Modifier("","gold",10,false);
	private static Modifier BANDIT_SET = new Modifier("","exp",3,false);
	
	private static Modifier DEATH_SET = new Modifier("poison",null,3,false);
	private static Modifier JESTER_SET = new Modifier("tick","zen",8,false);
	private static Modifier NINJA_SET = new Modifier("","exp",8,false);
	private static Modifier WITCH_DOCTOR_SET = new Modifier("magic",null,5,false);

	/**
	 * The count must equal the set size exactly, not just reach it: a BANDIT count of 3 gives
	 * true, but 4 gives false. Any id outside 1 to 10 falls through to false.
	 */
	public static boolean hasFullSet(int itemSet, Inventory invent) {
		int count = invent.getTypeCount("set", itemSet);
		
		switch (itemSet) {
		case CRUSADER:
		case ELVEN:
		case MAGIC:
		case DEATH:			
		case WITCH_DOCTOR:
			return count == 5;
		case MERLIN:
		case VIKING:
		case BANDIT:
			return count == 3;
		case NINJA:
			return count == 4;
		case JESTER:
			return count == 6;
		}
		
		return false;
	}

	/**
	 * Unknown ids return null, so callers must check the result before using it.
	 */
	public static Modifier getModifier(int itemSet) {
		switch (itemSet) {
		case CRUSADER:
			return CRUSADER_SET;
		case ELVEN:
			return ELVEN_SET;
		case MAGIC:
			return MAGIC_SET;
		case MERLIN:
			return MERLIN_SET;
		case VIKING:
			return VIKING_SET;
		case BANDIT:
			return BANDIT_SET;
		case NINJA:
			return NINJA_SET;
		case JESTER:
			return JESTER_SET;
		case WITCH_DOCTOR:
			return WITCH_DOCTOR_SET;
		case DEATH:
			return DEATH_SET;
		}
		return null;
	}
	
	/**
	 * Unknown ids return -1 instead of a tile number.
	 */
	public static int getTileForSet(int itemSet) {
		switch (itemSet) {
		case CRUSADER:
			return 117;
		case ELVEN:
			return 119;
		case MAGIC:
			return 118;
		case MERLIN:
			return 232;
		case VIKING:
			return 231;
		case BANDIT:
			return 230;
		case NINJA:
			return 303;
		case JESTER:
			return 301;
		case WITCH_DOCTOR:
			return 302;
		case DEATH:
			return 132;
		}
		
		return -1;
	}

	/**
	 * These ids must stay compile-time constants, because the switches above use them as case
	 * labels.
	 */
	public static final int CRUSADER = 1;
	public static final int ELVEN = 2;
	public static final int MAGIC = 3;
	public static final int MERLIN = 4;
	public static final int VIKING = 5;
	public static final int BANDIT = 6;
	public static final int NINJA = 7;
	public static final int JESTER = 8;
	public static final int WITCH_DOCTOR = 9;
	public static final int DEATH = 10;
}
