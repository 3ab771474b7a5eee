package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Session;

/**
 * A command to increment a session property of the current quest
 */
public class IncrementCommand implements Command {
    /** The index of property to be incremented */
    private int index;
    
    /**
     * Create a command to increment a property of the current quest
     * 
     * @param index The index of property to be incremented
     */
    public IncrementCommand(int index) {
        this.index = index;
    }
    
    /**
     * Create a command from an XML element
     * 
     * @param element The element containing the XML description for this command
     */
    public IncrementCommand(XMLElement element) {
        // Read from "index", matching what toXML writes.
        index = element.getIntAttribute("index");
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // The property is read and written under the current quest's ID, so a current quest must
        // exist when this runs.
        Session session = model.getPlayer().getSession();
        
        // Adds one to the stored value, so a property holding 3 becomes 4. Running the command
        // twice adds two.
        int value = session.getProperty(model.getCurrentQuest().getID(), index);
        session.setProperty(model.getCurrentQuest().getID(), index, value+1);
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
        return "<increment index=\""+index+"\" />";
    }
}
