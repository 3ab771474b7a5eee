package org.newdawn.touchquest.data.common;

/**
 * The result of resolving one attack
 * 
 */
public class CombatResult {
	/** The damage rolled for the attack */
	private int hit;
	/** True if the attack was a special hit */
	private boolean special;
	/** The message describing the attack (or blank) */
	private String message;
	
	/**
	 * Create a new combat result
	 * 
	 * @param hit The damage rolled for the attack
	 * @param special True if the attack was a special hit
	 * @param message The message describing the attack (or blank)
	 */
	public CombatResult(int hit, boolean special, String message) {
		this.hit = hit;
		this.special = special;
		this.message = message;
	}
	
	/**
	 * Get the damage rolled for the attack
	 * 
	 * @return The damage rolled for the attack
	 */
	public int getHit() {
		return hit;
	}
	
	/**
	 * Check if the attack was a special hit
	 * 
	 * @return True if the attack was a special hit
	 */
	public boolean isSpecial() {
		return special;
	}
	
	/**
	 * Get the message describing the attack
	 * 
	 * @return The message describing the attack (or blank)
	 */
	public String getMessage() {
		return message;
	}
}
