package org.newdawn.touchquest.data;

import java.util.ArrayList;

import org.newdawn.touchquest.data.script.Script;

/**
 * A quest that can be completed by the player
 *
 */
public class Quest {
    /** The ID of the quest */
    private String id;
    /** The title of the quest */
    private String title;
    /** The level at which the quest starts */
    private int level;
    /** A summary of the quest */
    private String summary;
    /** The location at which the quest starts */
    private String location;
    /** A list of quest properties */
    private ArrayList<QuestProperty> props = new ArrayList<QuestProperty>();
    /** The script to run when starting */
    private Script startScript;
    /** The script to run when cancelling */
    private Script cancelScript;
    
    /** The location for the quest to be completed */
    private String targetLocation;
    /** The events to trigger the end of the quest */
    private ArrayList<EventHandler> events = new ArrayList<EventHandler>();
    
    /** The index of the event being fired */
    private int eventIndex;
    
    /**
     * Create a new quest
     * 
     * @param id The ID of the quest to create
     * @param title The title of the quest
     * @param level The level of the quest
     * @param summary The quest summary
     * @param location The level the quest starts at
     * @param targetLocation The location to complete the quest at
     */
    public Quest(String id, String title, int level, String summary, String location, String targetLocation) {
        this.id = id;
        this.title = title;
        this.level = level;
        this.summary = summary;
        this.location = location;
        this.targetLocation = targetLocation;
    }
    
    /**
     * Add an event handler for this quest
     * 
     * @param event The handler to add
     */
    public void addEvent(EventHandler event) {
        events.add(event);
    }
    
    /**
     * Add a property to the quest. This is typically passed into
     * the quest script and allows the script to do common processing
     * for a number of quests. e.g. rename an item based on the requiure items index. 
     *
     * @param prop The property to add
     */
    public void addProperty(QuestProperty prop) {
        props.add(prop);
    }
    
    /**
     * Set the script to be executed when the quest is cancelled
     * 
     * @param script The script to execute on cancel
     */
    public void setCancel(Script script) {
        cancelScript = script;
    }
    
    /**
     * Set the script to be executed when the quest is started
     * 
     * @param script The script to execute on start
     */
    public void setStart(Script script) {
        startScript = script;
    }
    
    /**
     * Get the script to be executed when the quest is started
     * 
     * @return The script to execute on start
     */
    public Script getStartScript() {
        return startScript;
    }
    
    /**
     * Get the ID of the quest
     * 
     * @return The ID of the quest
     */
    public String getID() {
        return id;
    }
    
    /**
     * Get the title of the quest
     * 
     * @return The title of the quest
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * Get the level at which the quest starts
     * 
     * @return The level at which the quest starts
     */
    public int getLevel() {
        return level;
    }
    
    /**
     * Get the quest summary
     * 
     * @return The quest summary
     */
    public String getSummary() {
        return summary;
    }
    
    /**
     * Get the location at which this quest starts
     * 
     * @return The location at which this quest starts
     */
    public String getLocation() {
        return location;
    }

    /**
     * Get the location at which this quest ends
     * 
     * @return The location at which this quest ends
     */
    public String getTargetLocation() {
        return targetLocation;
    }
    
    /**
     * Indicate that an event of a give type should be fired in the quest
     * 
     * @param model Th emodle backing the game
     * @param context The context providing user interaction
     * @param type The type of event
     * @param value The event value
     * @return True if the event was handled
     */
    public boolean fireEvent(ModelContext context, Model model, String type, String value) {
        boolean consumed = false;
        
        // eventIndex is a field reset on each call. The loop reads events.size() on every pass, so
        // handlers added while firing are also visited.
        eventIndex = 0;
        while (eventIndex < events.size()) {
            EventHandler handler = events.get(eventIndex);
            
            if (!handler.disabled()) {
                // Every enabled handler runs even after one has consumed the event. The result is
                // true if any of them did.
                consumed |= handler.fireEvent(context, model, type, value);
            }
            eventIndex++;
        }
        
        return consumed;
    }
    
    /**
     * Enable all the events in the quest 
     */
    public void enableAll() {
        // This re-enables every handler, including any disabled through clearEvent.
        for (int i=0;i<events.size();i++) {
            events.get(i).enable();
        }
    }
    
    /**
     * Disable an event in the quest
     * 
     * @param index The index of the event to be disabled
     */
    public void clearEvent(int index) {
        // The index is the position in the order addEvent was called. An index out of range throws
        // IndexOutOfBoundsException.
        events.get(index).disable();
    }
    
    /**
     * Get a count of the quest properties
     * 
     * @return The number of properties defined in the quest
     */
    public int getPropertyCount() {
        return props.size();
    }
    
    /**
     * Get the property at a given index
     * 
     * @param index The index of the property to retrieve
     * @return The property at the specified index
     */
    public QuestProperty getProperty(int index) {
        return props.get(index);
    }
    
    /**
     * Get the script to be executed on cancel
     * 
     * @return The script to be executed on cancel
     */
    public Script getCancel() {
        return cancelScript;
    }
}
