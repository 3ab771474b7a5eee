package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.Quest;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command to clear one of the event properties of the current quest
 */
public class ClearEventCommand implements Command {
    /** The event that will be cleared */
    private int index;
    
    /**
     * Create a command to clear an event property of the current quest.
     * 
     * @param index The index of the event property we should clear
     */
    public ClearEventCommand(int index) {
        this.index = index;
    }
    
    /**
     * Create a command from an XML element
     * 
     * @param element The element containing the XML description for this command
     */
    public ClearEventCommand(XMLElement element) {
        // Read from the "index" attribute, the same name toXML writes, so a saved command parses
        // back to the same index.
        index = element.getIntAttribute("index");
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // All the work happens once here in init. run does nothing and isComplete is always true,
        // so the script moves on straight after.
        Quest quest = model.getCurrentQuest();
        
        // With no current quest the command does nothing rather than failing.
        if (quest != null) {
            quest.clearEvent(index);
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
        return "<clear index=\""+index+"\"/>";
    }
}
