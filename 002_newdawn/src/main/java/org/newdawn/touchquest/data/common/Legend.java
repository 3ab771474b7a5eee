package org.newdawn.touchquest.data.common;

/**
 * A legendary monster whose first kill is recorded
 * 
 */
public class Legend {
	/** The legend id */
	private int id;
	/** The name of the actor type that is the legend */
	private String name;
	
	/**
	 * Create a new legend definition
	 * 
	 * @param id The unique id of the legend
	 * @param name The name of the actor type that is the legend
	 */
	public Legend(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Get the unique id of this legend
	 * 
	 * @return The unique id
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Get the name of the actor type that is the legend
	 * 
	 * @return The name of the actor type
	 */
	public String getName() {
		return name;
	}
}
