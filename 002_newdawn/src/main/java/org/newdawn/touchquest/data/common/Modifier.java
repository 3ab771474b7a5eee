package org.newdawn.touchquest.data.common;

/**
 * A modification to be applied to some stat
 *
 */
public class Modifier {
	public static final String TYPE_NONE = "";
	public static final String TYPE_TICK = "tick";
	public static final String TYPE_SET = "set";
	public static final String TYPE_UNDEAD = "undead";
	public static final String TYPE_CRAWLER = "crawler";
	public static final String TYPE_VERMIN = "vermin";
	public static final String TYPE_ORC = "orc";
	public static final String TYPE_HUMAN = "human";
	public static final String TYPE_MAGIC = "magic";
	public static final String TYPE_POISON = "poison";
	public static final String TYPE_RESIST = "resist";
	
	
	public static final String ATTR_NONE = "";
	public static final String ATTR_ATTACK = "atk";
	public static final String ATTR_DEFENCE = "def";
	public static final String ATTR_CHARGE = "charge";
	public static final String ATTR_RAGE = "rage";
	public static final String ATTR_ZEN = "zen";
	public static final String ATTR_HP = "hp";
	public static final String ATTR_GOLD = "gold";
	public static final String ATTR_EXP = "exp";
	
	/**
	 * The position in this array is the type code used by the int constructor and by getType, so
	 * adding an entry anywhere but the end changes every later code. For example, TYPE_UNDEAD is
	 * code 3.
	 */
	private static String[] TYPES = {TYPE_NONE, TYPE_TICK, TYPE_SET, TYPE_UNDEAD, TYPE_CRAWLER, TYPE_VERMIN, TYPE_ORC, TYPE_HUMAN, TYPE_MAGIC, TYPE_POISON, TYPE_RESIST};
	/**
	 * The position in this array is the attribute code in the same way, so entries must only be
	 * added at the end. For example, ATTR_HP is code 6.
	 */
	private static String[] ATTRS = {ATTR_NONE, ATTR_ATTACK, ATTR_DEFENCE, ATTR_CHARGE, ATTR_RAGE, ATTR_ZEN, ATTR_HP, ATTR_GOLD, ATTR_EXP};
	
	/** The type of actor we bring bonus */
	private String type;
	/** The attribute we adjust */
	private String attribute;
	/** The amount to be changed by */
	private int amount;
	/** True if this only applies to enchantments */
	private boolean enchanted;
	
	/**
	 * Create a new modifier
	 * 
	 * @param type The type of promotion
	 * @param attribute The statistic it applys to
	 * @param amount The amount it modifies it by
	 * @param enchanted True if this enchantments stat adjustment
	 */
	public Modifier(int type, int attribute, int amount, boolean enchanted) {
		this.type = toType(type);
		this.attribute = toAttribute(attribute);
		this.amount = amount;
		this.enchanted = enchanted;
	}
	
	/**
	 * Create a new modifier
	 * 
	 * @param type The type of promotion
	 * @param attribute The statistic it applys to
	 * @param amount The amount it modifies it by
	 * @param enchanted True if this enchantments stat adjustment
	 */
	public Modifier(String type, String attribute, int amount, boolean enchanted) {
		this.type = type;
		this.attribute = attribute;
		this.amount = amount;
		this.enchanted = enchanted;
	}

	/**
	 * Returns null for a code outside 0 to TYPES.length-1, so a bad code leaves the modifier with
	 * a null type.
	 */
	private String toType(int code) {
		if ((code < 0) || (code >= TYPES.length)) {
			return null;
		}
		
		return TYPES[code];
	}

	private String toAttribute(int code) {
		if ((code < 0) || (code >= ATTRS.length)) {
			return null;
		}
		
		return ATTRS[code];
	}
	
	/**
	 * Convert an attribute name to the attribute code
	 * 
	 * @param value The name of the attribute to convert
	 * @return The attribute code or -1 if not found
	 */
	public static int toAttributeCode(String value) {
		// Scans in array order and returns the first match. A null value never matches, so it
		// gives -1.
		for (int i=0;i<ATTRS.length;i++) {
			if (ATTRS[i].equals(value)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Convert an type name to the type code
	 * 
	 * @param value The name of the type to convert
	 * @return The type code or -1 if not found
	 */
	public static int toTypeCode(String value) {
		for (int i=0;i<TYPES.length;i++) {
			if (TYPES[i].equals(value)) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Get the type of this modifier
	 * 
	 * @return The type code
	 */
	public int getType() {
		// The type is stored as a string, so the code is looked up again on each call. A null or
		// unknown type gives -1.
		return toTypeCode(type);
	}
	
	/**
	 * Get the attribute which this modifier effects
	 * 
	 * @return The attribute code
	 */
	public int getAttribute() {
		return toAttributeCode(attribute);
	}
	
	/**
	 * Get the amount by which this modifier changes the attribute
	 * 
	 * @return The amount by which this modifier changes the attribute
	 */
	public int getAmount() {
		return amount;
	}
	
	/**
	 * Check if this modifier applys to an item
	 * 
	 * @param type The type it should apply against or null to test attribute only
	 * @param attribute The statistic we're applying to
	 * @return True if this modifier applys to these stats
	 */
	public boolean applys(String type, String attribute) {
		// Magic and resist modifiers only match a request for that same type. This check runs
		// before the wildcard rules below.
		if (("magic".equals(this.type)) && (!"magic".equals(type))) {
			return false;
		}
		
		if (("resist".equals(this.type)) && (!"resist".equals(type))) {
			return false;
		}
		
		// An empty attribute matches on type alone. A modifier with a null type matches any type.
		if ((attribute == null) || (attribute.length() == 0)) {
			if ((this.type == null)) {
				return true;
			}
			
			return this.type.equals(type);
		}
		// An empty type matches on attribute alone. A modifier with a null attribute matches any
		// attribute.
		if ((type == null) || (type.length() == 0)) {
			if ((this.attribute == null)) {
				return true;
			}
			
			return this.attribute.equals(attribute);
		}
		
		return type.equals(this.type) && attribute.equals(this.attribute);
	}
	
	/**
	 * Get an English description of this modifier
	 * 
	 * @return An English description of this modifier
	 */
	public String describe() {
		return describeImpl();
	}
	
	/**
	 * Get an English description of this modifier
	 * 
	 * @return An English description of this modifier
	 */
	private String describeImpl() {
		// The order matters: item sets come first, then exp and gold as percentages whatever the
		// type, then per-tick wording.
		if (TYPE_SET.equals(type)) {
			return "Item Set";
		}
		
		if (ATTR_EXP.equals(attribute)) {
			return amount+"% experience gain";
		}
		if (ATTR_GOLD.equals(attribute)) {
			return amount+"% gold found";
		}

		if (TYPE_TICK.equals(type)) {
			if (ATTR_HP.equals(attribute)) {
				// Tick hp is worded per attack and other tick attributes per turn. For example,
				// amount 2 on "hp" gives "+2 hp per attack".
				return (amount >= 0 ? "+"+amount : ""+amount)+" "+attribute+" per attack";
			}
			return (amount >= 0 ? "+"+amount : ""+amount)+" "+attribute+" per turn";
		}

		if ((type != null) && (type.length() != 0)) {
			if (attribute == null) {
				// Non-negative amounts get an explicit "+" and negatives keep their own "-". For
				// example, -3 poison with a null attribute gives "-3 poison".
				return (amount >= 0 ? "+"+amount : ""+amount)+" "+type;
			}
			return (amount >= 0 ? "+"+amount : ""+amount)+" "+attribute+" against "+type;
		}
		
		return (amount >= 0 ? "+"+amount : ""+amount)+" "+attribute;
	}

	/**
	 * Check if this modifier is of a specific type and amount
	 * 
	 * @param type The type to check for
	 * @param value The amount to check for
	 * @return True if this modifier has the given type and amount
	 */
	public boolean is(String type, int value) {
		// Compares the stored type string and the amount only; attribute and enchanted are
		// ignored.
		return (this.type.equals(type)) && (value == this.amount);
	}

	/**
	 * Check if this modifier is only applied when enchanted
	 * 
	 * @return True if this modifier is only applied when enchanted
	 */
	public boolean isEnchantment() {
		return enchanted;
	}
}
