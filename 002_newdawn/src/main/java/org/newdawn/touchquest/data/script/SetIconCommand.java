package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command to set the tile representing the object
 */
public class SetIconCommand implements Command {
    /** The tile to set */
    private int tile;
    
    /**
     * Create a command from an XML element
     * 
     * @param element The element containing the XML description for this command
     */
    public SetIconCommand(XMLElement element) {
        // Read from "tile", the same name toXML writes.
        tile = element.getIntAttribute("tile");
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // Changes the tile of the actor running the script, so an invoker must be present.
        invoker.setTile(tile);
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
        return "<setIcon tile=\""+tile+"\"/>";
    }
}
