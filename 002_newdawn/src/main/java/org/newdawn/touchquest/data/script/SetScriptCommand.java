package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command that sets a new script on the actor executing this script
 */
public class SetScriptCommand implements Command {
    /** The script to set on the actor */
    public Script script;
    
    /**
     * Create a command to set a script on an actor
     * 
     * @param script The script to assign
     */
    public SetScriptCommand(Script script) {
        this.script = script;
    }
    
    /**
     * Create a command from an XML element
     * 
     * @param element The element containing the XML description for this command
     */
    public SetScriptCommand(XMLElement element) {
        // The element's nested commands make up the script to assign.
        script = ScriptParser.parse(element);
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // Only the invoking actor's script is changed here; the model's current script is not
        // touched.
        invoker.setScript(script);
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
        String result = "<setScript>";
        
        result += script.toXML(false);
        
        result += "</setScript>";
        return result;
    }
}
