package org.newdawn.touchquest.data.common;

/**
 * A rare (crafting) item combination
 * 
 */
public class Rare {
	/** The in side of the combination */
	private String in;
	/** The resulting item */
	private String out;
	/** The chance of the crafting working (0-100) */
	private int chance;
	/** The rare crafting id */
	private int id;

	/**
	 * Create a new rare crafting definition
	 * 
	 * @param id The unique id of the combination
	 * @param in The in side of the combination
	 * @param out The out item resulting from the combination
	 * @param chance The chance of the combination working
	 */
	public Rare(int id, String in, String out, int chance) {
		// Values are stored as given with no range check, so the caller must keep chance within
		// 0-100 and the id unique.
		this.in = in;
		this.id = id;
		this.out = out;
		this.chance = chance;
	}

	/**
	 * Get the unique id of this rare item combination
	 * 
	 * @return The unique id
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Get the recipe 'in' string
	 * 
	 * @return The item ids
	 */
	public String getIn() {
		return in;
	}
	
	/**
	 * Get the recipe result
	 * 
	 * @return The item ids
	 */
	public String getOut() {
		return out;
	}
	
	/**
	 * Get the chance of the combination working
	 * 
	 * @return The chance (0-100)
	 */
	public int getChance() {
		return chance;
	}
}
