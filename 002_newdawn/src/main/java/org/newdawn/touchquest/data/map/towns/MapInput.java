package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * A description of an input to be used in the quest creator xml
 * 
 */
public interface MapInput {
	/**
	 * Invoke an NPC on the map
	 * 
	 * @param name The name of the NPC to invoke
	 * @param context The context for running scripts
	 * @param model The model from which all this is run
	 * @return True of an NPC was invoked
	 */
	public boolean invokeNPC(String name, ModelContext context, Model model);
	
	/**
	 * A callback indicating the player has moved on the map
	 * 
	 * @param x The x position the player has moved to
	 * @param y The y position the player has moved to
	 * @param map The map the player is on
	 * @param model The model from which all this is run
	 */
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model);
	
	/**
	 * Called to generate any part this input describes onto the map
	 * 
	 * @param map The map this input is generating part of
	 * @param model The model from which all this is run
	 * @param gc The context in which we're operating
	 */
	public void generate(OverlandMapDefinition map, Model model, GameContext gc);
}
