package org.newdawn.touchquest.data;

import org.newdawn.touchquest.data.player.Session;

/**
 * A labelled progress value of a quest, kept in the quest's session record
 * 
 */
public class QuestProperty {
	/** The label shown for the property */
	private String name;
	/** The index of the value in the quest's session record */
	private int index;
	
	/**
	 * Create a new quest property
	 * 
	 * @param name The label shown for the property
	 * @param type The type of the property as given in the quest definition, not used
	 * @param index The index of the value in the quest's session record
	 */
	public QuestProperty(String name, String type, int index) {
		this.name = name;
		this.index = index;
	}
	
	/**
	 * Get the progress line for this property
	 * 
	 * @param questID The ID of the quest the property belongs to
	 * @param session The session holding the quest's record
	 * @return The label followed by the current value
	 */
	public String getDescription(String questID, Session session) {
		return name+": "+session.getProperty(questID, index);
	}
}
