package org.newdawn.touchquest.data.player;

import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.util.Util;

/**
 * The statistics of an actor within the game. Actors can gain and lose 
 * hp, xp, rage, zen and charge.
 */
public class Statistics {
	/**
	 * Upgrade types are negative so that setUpgradeType can keep any value below zero and turn
	 * anything else into UPGRADE_NONE.
	 */
	public static final int UPGRADE_NONE = 0;
	public static final int UPGRADE_ZEN = -1;
	public static final int UPGRADE_RAGE = -2;
	public static final int UPGRADE_CHARGE = -3;
	
	public static final int UPGRADE_LEVEL = 50;
	
	/** The maximum hit points */
	private int maxHP;
	/** The current hit points */
	private int hp;
	/** The XP at which the current level was reached */
	private long lastLevel = 0;
	/** The XP to next level */
	private long nextLevel = 1000;
	/** The current XP */
	private long xp = 0;
	/** The maximum charge */
	private int maxCharge;
	/** The current charge */
	private int charge;
	/** The maximum zen */
	private int maxZen;
	/** The maximum rage */
	private int maxRage;
	/** The level */
	private int level = 1;
	/** The attack dice */
	private int attackDice;
	/** The defence dice */
	private int defenceDice;
	/** The gold */
	private int gold;
	/** The zen */
	private int zen;
	/** The rage */
	private int rage;
	/** The upgrade chosen at level 50, one of the UPGRADE_ constants */
	private int upgradeType;
	/** True if the player has the key */
	private boolean hasKey;

	public Statistics(int hp, int charge, int level, int attackDice, int defenceDice, int maxZen, int maxRage) {
		// Starts with hp and charge at their maximum and xp at 0.
		this(hp,charge,level,attackDice,defenceDice,hp,charge,0, maxZen, maxRage);
	}
	
	public Statistics(int hp, int charge, int level, int attackDice, int defenceDice, int maxHP, int maxCharge, long xp,
	                  int maxZen, int maxRage) {
		this.hp = hp;
		this.xp = xp;
		this.maxHP = maxHP;
		this.charge = charge;
		this.maxCharge = maxCharge;
		this.level = level;
		this.attackDice = attackDice;
		this.defenceDice = defenceDice;
		this.maxRage = maxRage;
		this.maxZen = maxZen;
		
		calcNextLevel();
	}
	
	/**
	 * Calculate the XP thresholds of the current and the next level
	 */
	private void calcNextLevel() {
		int base = (level-1);

		// lastLevel is the previous level's nextLevel. Level 2 gives 1250 and 3000, level 3 gives
		// 3000 and 7750.
		lastLevel = 1000+(base-1)*(base-1)*1500 + base * 250;
		// At level 1 the formula would give 2500, so the floor is forced to 0. Level 1 runs from 0
		// to 1250.
		if (level == 1) {
			lastLevel = 0;
		}
		nextLevel = 1000+(level-1)*(level-1)*1500 + level * 250;
	}
	
	/**
	 * Make a new copy of this set of stats
	 * 
	 * @return A new copy of this set of stats
	 */
	public Statistics copy() {
		// Takes the maxima as current hp and charge and keeps the level. Xp, gold, zen, rage,
		// upgrade type and key start fresh.
		return new Statistics(maxHP,maxCharge,level,attackDice,defenceDice, maxZen, maxRage);
	}
	
	/**
	 * Get the attack dice for this actor
	 * 
	 * @return The attack dice for this actor
	 */
	public int getAttackDice() {
		return attackDice;
	}
	
	/**
	 * Get the defence dice for this actor
	 * 
	 * @return The defence dice for this actor
	 */
	public int getDefenceDice() {
		return defenceDice;
	}
	
	/**
	 * Get the XP needed to next level
	 * 
	 * @return The XP needed to next level
	 */
	public long getNextLevel() {
		return nextLevel;
	}

	/**
	 * Get the xp
	 * 
	 * @return The xp
	 */
	public long getXP() {
		return xp;
	}
	
	/**
	 * Get the proportion of xp needed to level up
	 * 
	 * @return The proportion of xp needed to level up
	 */
	public float xp() {
		// This is a share of total xp, not of the current level; relativeXP measures progress
		// within the level.
		return xp / (float) nextLevel;
	}
	
	/**
	 * Get the statistics current level
	 * 
	 * @return The statistics current level
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * Retrieve the maximum hit points defined by these stats
	 * 
	 * @return The maximum hit points defined by these stats
	 */
	public int getMaxHP() {
		return maxHP;
	}
	
	/**
	 * Retrieve the hit points defined by these stats
	 * 
	 * @return The hit points defined by these stats
	 */
	public int getHP() {
		return hp;
	}

	/**
	 * Retrieve the relative health
	 * 
	 * @return The relative health
	 */
	public float health() {
		// Float division, so a maxHP of 0 gives NaN or Infinity rather than an exception.
		return hp / (float) maxHP;
	}
	
	/**
	 * Retrieve the maximum charge defined by these stats
	 * 
	 * @return The maximum charge defined by these stats
	 */
	public int getMaxCharge() {
		return maxCharge;
	}
	
	/**
	 * Retrieve the charge defined by these stats
	 * 
	 * @return The charge defined by these stats
	 */
	public int getCharge() {
		return charge;
	}
	
	/**
	 * Get the proportion of charge for this player
	 * 
	 * @return The proportion of charge for this player
	 */
	public float charge() {
		return charge / (float) maxCharge;
	}
	
	/**
	 * Adjust the hit points of this actor
	 * 
	 * @param dmg The damage to apply to this actor (positive values are healing)
	 */
	public void adjustHP(int dmg) {
		// Only the top is clamped; hp can fall below zero.
		hp += dmg;
		if (hp > maxHP) {
			hp = maxHP;
		}
	}
	
	/**
	 * Adjust the XP of this actor
	 * 
	 * @param exp The value to adjust the XP by (can be negative for a deduction)
	 * @return The XP actually applied
	 */
	public int adjustExp(int exp) {
		// from level 20 onwards only a fraction of the XP is gained
		if (!Util.f()) {
			if (level >= 20) {
				// Truncation keeps at least 1 for gains. 200 becomes 1+10=11, and -200 becomes
				// 1-10=-9.
				exp = 1+(int) (exp * 0.05f);
			}
		}
		// Xp is only added here; no level-up follows from crossing nextLevel.
		xp += exp;
		
		return exp;
	}
	
	/**
	 * Rebuild stats for a given type
	 * 
	 * @param type The type to base the calculation from
	 */
	public void rebuildStats(ActorType type) {
		// Resets the maxima to the type's base values, then replays every level-up from 2 to the
		// current level. Current hp, charge, zen and rage are left as they are.
		maxHP = type.getStats().getMaxHP();
		maxCharge = type.getStats().getMaxCharge();
		maxZen = type.getStats().getMaxZen();
		maxRage = type.getStats().getMaxRage();
		
		// Must run in ascending order, because each step truncates and levels from 50 up depend on
		// upgradeType.
		for (int i=2;i<level+1;i++) {
			levelUpStats(i);
		}
	}
	
	/**
	 * Level up the stats of this player
	 * 
	 * @param level The level to calcuate the stats for
	 */
	public void levelUpStats(int level) {
		if (level < 10) {
			// Each multiply truncates: 100 becomes 110, but 5 stays 5 (5.5), so small maxima never
			// grow below level 10.
			maxHP = (int) (maxHP * 1.1f);
			maxCharge = (int) (maxCharge * 1.1f);
			maxZen = (int) (maxZen * 1.1f);
			maxRage = (int) (maxRage * 1.1f);
		} else {
			// Level 10 gives 3 and level 50 gives 16.
			int inc = level / 3;
			
			maxHP += inc;
			// A resource whose maximum is 0 stays at 0, so a class never gains a resource here
			// except through the level 50 upgrade.
			if (maxCharge != 0) {
				if (upgradeType == UPGRADE_CHARGE) {
					// This is negative below level 42; at level 50 (inc 16) it is (48-40)/5=1, at
					// level 51 (inc 17) it is 2.
					maxCharge += ((inc * 3) - 40) / 5;
				} else {
					maxCharge += inc;
				}
			}
			if (maxZen != 0) {
				if (upgradeType == UPGRADE_ZEN) {
					maxZen += ((inc * 3) - 40) / 5;
				} else {
					maxZen += inc;
				}
			}
			if (maxRage != 0) {
				if (upgradeType == UPGRADE_RAGE) {
					maxRage += ((inc * 3) - 40) / 5;
				} else {
					maxRage += inc;
				}
			}
		}
		
		// Overrides whatever the step above added, giving the chosen resource a fixed starting
		// maximum.
		if (level == UPGRADE_LEVEL) {
			switch (upgradeType) {
			case UPGRADE_CHARGE: maxCharge = 7; break;
			case UPGRADE_RAGE: maxRage = 5; break;
			case UPGRADE_ZEN: maxZen = 10; break;
			}
		}
	}
	
	/**
	 * Check if this player has zen
	 * 
	 * @return True if this player has zen
	 */
	public boolean hasZen() {
		// Judged from the maximum, not the current amount.
		return maxZen > 0;
	}
	
	/**
	 * Check if this player has rage
	 * 
	 * @return True if this player has rage
	 */
	public boolean hasRage() {
		return maxRage > 0;
	}
	
	/**
	 * Check if this player has charge
	 * 
	 * @return True if this player has charge
	 */
	public boolean hasCharge() {
		return maxCharge > 0;
	}

	/**
	 * Level the actor up 
	 */
	public void levelUp() {
		// Level goes up first so the thresholds and growth use the new level. Hp and charge refill
		// after the maxima grow; zen and rage are not refilled.
		level++;
		calcNextLevel();
		
		levelUpStats(level);
		
		hp = maxHP;
		charge = maxCharge;
	}
	
	/**
	 * Increase or decrease charge
	 * 
	 * @param delta Increase or decrease charge
	 */
	public void adjustCharge(int delta) {
		charge += delta;
		if (charge < 0) {
			charge = 0;
		}
		if (charge > maxCharge) {
			charge = maxCharge;
		}
	}
	
	/**
	 * Get the maximum zen for this character
	 * 
	 * @return The maximum zen for this character
	 */
	public int getMaxZen() {
		return maxZen;
	}
	
	/**
	 * Get the maximum rage for this character
	 * 
	 * @return The maximum rage for this character
	 */
	public int getMaxRage() {
		return maxRage;
	}
	
	/**
	 * Get the relative xp to this level
	 * 
	 * @return The relative xp to this level
	 */
	public float relativeXP() {
		// Level 2 with 2000 xp gives (2000-1250)/(3000-1250), about 0.43.
		long total = nextLevel-lastLevel;
		float current = xp - lastLevel;
		
		return current / total;
	}
	
	/**
	 * Set the gold carried in this case
	 * 
	 * @param gold The gold carried in this case
	 */
	public void setGold(int gold) {
		this.gold = gold;
	}
	
	/**
	 * Get the gold carried in this case
	 * 
	 * @return The gold carried in this case
	 */
	public int getGold() {
		return gold;
	}
	
	/**
	 * Adjust the players gold
	 * 
	 * @param delta The change in gold
	 */
	public void adjustGold(int delta) {
		// Floored at 0 with no upper bound.
		gold += delta;
		if (gold < 0) {
			gold = 0;
		}
	}
	
	/**
	 * Get the current rage
	 * 
	 * @return The relative rage
	 */
	public float rage() {
		// A maxRage of 0 gives NaN when rage is also 0.
		return rage / (float) maxRage;
	}

	/**
	 * Adjust the strength of rage
	 * 
	 * @param delta The change in rage
	 */
	public void adjustRage(int delta) {
		// When maxRage is 0 both clamps leave rage at 0.
		rage += delta;
		if (rage > maxRage) {
			rage = maxRage;
		}
		if (rage < 0) {
			rage = 0;
		}
	}
	
	/**
	 * Get the current zen
	 * 
	 * @return The relative zen
	 */
	public float zen() {
		return zen / (float) maxZen;
	}

	/**
	 * Adjust the strength of zen
	 * 
	 * @param delta The change in zen
	 */
	public void adjustZen(int delta) {
		zen += delta;
		if (zen > maxZen) {
			zen = maxZen;
		}
		if (zen < 0) {
			zen = 0;
		}
	}
	
	/**
	 * Get the zen in stock
	 * 
	 * @return The zen in stock
	 */
	public int getZen() {
		return zen;
	}

	/**
	 * Get the rage in stock
	 * 
	 * @return The rage in stock
	 */
	public int getRage() {
		return rage;
	}
	
	/**
	 * Get an attribute that would be useful to script
	 * 
	 * @param id The id of the attribute being requested
	 * @return The attribute size requested or 0 if not found
	 */
	public long getAttribute(String id) {
		// A null id throws. An unknown id returns 0, which cannot be told apart from a real zero
		// value.
		if (id.equals("gold")) {
			return gold;
		}
		if (id.equals("charge")) {
			return charge;
		}
		if (id.equals("attack")) {
			return attackDice;
		}
		if (id.equals("defence")) {
			return defenceDice;
		}
		if (id.equals("hp")) {
			return hp;
		}
		if (id.equals("maxCharge")) {
			return maxCharge;
		}
		if (id.equals("maxHP")) {
			return maxHP;
		}
		if (id.equals("level")) {
			return level;
		}
		if (id.equals("maxRage")) {
			return maxRage;
		}
		if (id.equals("maxZen")) {
			return maxZen;
		}
		if (id.equals("xp")) {
			return xp;
		}
		
		return 0;
	}
	
	/**
	 * Adjust the attack
	 * 
	 * @param delta The change in attack
	 */
	public void adjustAttack(int delta) {
		attackDice += delta;		
	}
	
	/**
	 * Adjust the defence
	 * 
	 * @param delta The change in defence
	 */
	public void adjustDefence(int delta) {
		defenceDice += delta;		
	}

	/**
	 * Set the rage for this character
	 * 
	 * @param rage The rage for this character
	 */
	public void setRage(int rage) {
		// Not clamped to maxRage, unlike adjustRage.
		this.rage = rage;
	}
	
	/**
	 * Set the zen for this character
	 * 
	 * @param zen The zen for this character
	 */
	public void setZen(int zen) {
		this.zen = zen;
	}

	/**
	 * Set the upgrade type 
	 * 
	 * @param upgradeType The upgrade type in terms of secondary class
	 */
	public void setUpgradeType(int upgradeType) {
		// Negative values other than the three constants are stored too, and getSecondaryClass
		// reports them as "none".
		if (upgradeType < 0) {
			this.upgradeType = upgradeType;
		} else {
			this.upgradeType = UPGRADE_NONE;
		}
	}
	
	/**
	 * Get the upgrade type for this character
	 * 
	 * @return The upgrade type for this character
	 */
	public int getUpgradeType() {
		return upgradeType;
	}

	/**
	 * Get the secondary class for this character
	 * 
	 * @return The secondary class for this character
	 */
	public String getSecondaryClass() {
		switch (upgradeType) {
		case UPGRADE_CHARGE:
			return "wizard";
		case UPGRADE_RAGE:
			return "warrior";
		case UPGRADE_ZEN:
			return "archer";
		}
		
		return "none";
	}
	
	/**
	 * Reset the XP to match the last level we got to
	 */
	public void resetXP() {
		// The level is unchanged and xp drops back to the start of the current level.
		xp = lastLevel;
		hp = maxHP;
	}

	/**
	 * Check if this player's hp is below 5% of the maximum
	 * 
	 * @return True if this player's hp is below 5% of the maximum
	 */
	public boolean isLowHP() {
		// With maxHP 200, hp 9 (0.045) is low and hp 10 (0.05) is not.
		return (hp / (float) maxHP) < 0.05f;
	}

	/**
	 * Reset the level of this player
	 * 
	 * @param level The level to reset to
	 */
	public void setLevel(int level) {
		// Only the xp thresholds change; the maxima need rebuildStats to match the new level.
		this.level = level;
		calcNextLevel();
	}
	
	/**
	 * Set the maximum charge for this character in the load case
	 * 
	 * @param delta The maximum charge for this character 
	 */
	public void setMaxCharge(int delta) {
		// The current charge is not clamped to the new maximum.
		maxCharge = delta;
	}
	
	/**
	 * Set the charge for this character in the load case
	 * 
	 * @param delta The charge for this character 
	 */
	public void setCharge(int delta) {
		charge = delta;
	}
	
	/**
	 * @see Object#toString()
	 */
	public String toString() {
		return "Level "+level+"  HP: "+maxHP+"  R: "+maxRage+"  Z: "+maxZen+"  C: "+maxCharge;
	}
	
	/**
	 * Set the hp for this character
	 * 
	 * @param hp The hp for this character
	 */
	public void setHP(int hp) {
		this.hp = hp;
	}
	
	/**
	 * Check whether the player has the key
	 * 
	 * @return True if the player has the key
	 */
	public boolean hasKey() {
		return hasKey;
	}
	
	/**
	 * Set whether the player has the key
	 * 
	 * @param key True if the player has the key
	 */
	public void setHasKey(boolean key) {
		hasKey = key;
	}
}
