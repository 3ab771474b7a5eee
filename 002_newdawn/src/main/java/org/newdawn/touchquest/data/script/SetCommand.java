package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Session;

/**
 * A command to set one of the session properties of a quest
 */
public class SetCommand implements Command {
    /** The event that will be set*/
    private int index;
    /** The value we'll set it to */
    private int value;
    /** The id of our quest - null will default to current */
    private String id;
    
    /**
     * Create a command to set a property of the current quest.
     * 
     * @param index The index of the event property we should set
     * @param value The value to set it to
     */
    public SetCommand(int index, int value) {
        // Built without an id, so the current quest is picked up the first time the command runs.
        this.index = index;
        this.value = value;
    }
    
    /**
     * Create a command from an XML element
     * 
     * @param element The element containing the XML description for this command
     */
    public SetCommand(XMLElement element) {
        index = element.getIntAttribute("index");
        value = element.getIntAttribute("value");
        // The "id" attribute is optional. When it is missing or empty, the current quest is used.
        id = element.getAttribute("id");
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        Session session = model.getPlayer().getSession();
        
        if ((id == null) || (id.length() == 0)) {
            // The resolved ID is stored back in the field, so later runs reuse this quest's ID
            // even if the current quest has changed.
            id = model.getCurrentQuest().getID();
        }
        session.setProperty(id, index, value);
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
        return "<set id=\""+(id == null ? "" : id)+"\" index=\""+index+"\" value=\""+value+"\"/>";
    }
}
