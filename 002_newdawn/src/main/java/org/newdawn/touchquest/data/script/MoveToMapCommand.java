package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command to move the player to a specific map location
 */
public class MoveToMapCommand implements Command {
    /** The id of the map to move to */
    private String mapID;
    /** The x position to move to */
    private int x;
    /** The y position to move to */
    private int y;
    
    /**
     * Create a command from an XML element
     * 
     * @param element The element containing the XML description for this command
     */
    public MoveToMapCommand(XMLElement element) {
        // The "map", "x" and "y" attributes are the same names toXML writes.
        mapID = element.getAttribute("map");
        x = element.getIntAttribute("x");
        y = element.getIntAttribute("y");
    }
    
    /**
     * Create a command to move the player to another map
     * 
     * @param mapID The id of the map to move to
     * @param x The x position to move to
     * @param y The y position to move to
     */
    public MoveToMapCommand(String mapID, int x, int y) {
        this.mapID = mapID;
        this.x = x;
        this.y = y;
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // The map is looked up by ID each time the command starts, not when it is built. The ID
        // must therefore match an overland map the model knows at that point.
        model.moveToOverland(model.getOverlandMapByID(mapID), x, y);
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#isComplete()
     */
    public boolean isComplete() {
        // this is a one time command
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
        return "<moveToMap map=\""+mapID+"\" x=\""+x+"\" y=\""+y+"\"/>";
    }
}
