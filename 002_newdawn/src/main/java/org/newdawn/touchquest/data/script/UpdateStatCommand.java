package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command to update the state of the player
 * 
 *
 */
public class UpdateStatCommand implements Command {
    /** The attribute to update */
    private String attribute;
    /** The value by which to adjust */
    private int value;
    
    /**
     * Create a new command to update a stat
     * 
     * @param attribute The attribute to update
     * @param value The value by which to adjust
     */
    public UpdateStatCommand(String attribute, int value) {
        this.attribute = attribute;
        this.value = value;
    }
	
    /**
     * Create a new command to update a stat
     * 
     * @param element The XML element providing the configuration
     */
    public UpdateStatCommand(XMLElement element) {
        this.attribute = element.getAttribute("attribute");
        // Unlike TakeItemCommand, no default value is given here.
        this.value = element.getIntAttribute("value");
    }

	/**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // Only "hp" has an effect, and any other attribute is ignored. Putting the constant first
        // means a null attribute also does nothing.
        if ("hp".equals(attribute)) {
            model.getPlayer().getStats().adjustHP(value);
        }
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#isComplete()
     */
    public boolean isComplete() {
        return true;
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#run(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void run(ModelContext context, Model model, ObjectActor invoker) {
    }
    
    /**
     * @see org.newdawn.touchquest.data.script.Command#toXML()
     */
    public String toXML() {
    	// The attribute and value names match what the XML constructor reads.
    	return "<updateState attribute=\""+attribute+"\" " +
    			"value=\""+value+"\" />";
    }
}
