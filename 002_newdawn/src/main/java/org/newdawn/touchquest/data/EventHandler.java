package org.newdawn.touchquest.data;

import org.newdawn.touchquest.data.script.Script;

/**
 * A single event handler definition
 * 
 */
public class EventHandler {
	/** The event name */
	private String eventType;
	/** The event param */
	private String paramValue;
	/** The script to be run */
	private Script script;
	/** True of this event has been disabled */
	private boolean disabled;
	
	/**
	 * Create a new event handler
	 * 
	 * @param eventType The type of event - created when this scripts is triggered
	 * @param paramValue The parameter of the event which must match the event
	 * @param script The script to be run
	 */
	public EventHandler(String eventType, String paramValue, Script script) {
		this.eventType = eventType;
		this.paramValue = paramValue;
		this.script = script;
	}
	
	/**
	 * Disable this event handler
	 */
	public void disable() {
		// Only sets a flag; the handler stays in its quest and enable() restores it.
		disabled = true;
	}
	
	/**
	 * Check if this handler disabled
	 * 
	 * @return True if disableds
	 */
	public boolean disabled() {
		return disabled;
	}
	
	/**
	 * Get the event type to which we're listening
	 * 
	 * @return The event type to which we're listening
	 */
	public String getType() {
		return eventType;
	}
	
	/**
	 * Get the event param to which we're listening
	 * 
	 * @return The event param to which we're listening
	 */
	public String getParam() {
		return paramValue;
	}
	
	/**
	 * Get the script to be run when this event occurs
	 * 
	 * @return The script to be run when this event occurs
	 */
	public Script getScript() {
		return script;
	}
	
	/**
	 * Fire an event to this handler
	 * 
	 * @param context The context in which the event occurs
	 * @param model The model that the target of the script
	 * @param eventName The name of the event to fire
	 * @param param The parameter of the event to fire
	 * @return True if the script has consumed the event
	 */
	public boolean fireEvent(ModelContext context, Model model, String eventName, String param) {
		// Type and param must both match exactly and case-sensitively. A null eventType or
		// paramValue throws NullPointerException here. The disabled flag is not checked here;
		// Quest.fireEvent checks it first.
		if ((eventType.equals(eventName)) && (paramValue.equals(param))) {
			// Runs with a null third argument. A match always counts as consumed, whatever the
			// script does.
			script.run(context, model, null);
			return true;
		}
		
		return false;
	}

	/**
	 * Enable this event handler
	 */
	public void enable() {
		this.disabled = false;
	}
}
