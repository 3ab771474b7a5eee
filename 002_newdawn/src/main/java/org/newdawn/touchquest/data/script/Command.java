package org.newdawn.touchquest.data.script;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A single step of a script. The script initialises it once when reached and then runs it on
 * each update until it reports complete.
 */
public interface Command {
	/**
	 * Start the command, called once when the script reaches it
	 * 
	 * @param context The context in which the game is running
	 * @param model The model the script is acting on
	 * @param invoker The actor that invoked the script, or null if none
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker);

	/**
	 * Progress the command, called on each update until it is complete
	 * 
	 * @param context The context in which the game is running
	 * @param model The model the script is acting on
	 * @param invoker The actor that invoked the script, or null if none
	 */
	public void run(ModelContext context, Model model, ObjectActor invoker);

	/**
	 * Check if the command has finished
	 * 
	 * @return True if the script can move on to the next command
	 */
	public boolean isComplete();

	/**
	 * Get the XML description of this command
	 * 
	 * @return The XML describing this command
	 */
	public String toXML();
}
