package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command to adjust the experience of the player
 */
public class GetExpCommand implements Command {
    /** The experience to adjust the player by */
    private int value;
    
    /**
     * Create a command to adjust the player experience
     * 
     * @param value The value to adjust by
     */
    public GetExpCommand(int value) {
        this.value = value;
    }
    
    /**
     * Create a command from an XML element
     * 
     * @param element The element containing the XML description for this command
     */
    public GetExpCommand(XMLElement element) {
        // The "value" attribute is the same name toXML writes.
        value = element.getIntAttribute("value");
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // The value goes to adjustExp unchanged, once per run of the command. isComplete is always
        // true, so the script advances straight after.
        model.getPlayer().getStats().adjustExp(value);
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
        return "<getExp value=\""+value+"\"/>";
    }
}
