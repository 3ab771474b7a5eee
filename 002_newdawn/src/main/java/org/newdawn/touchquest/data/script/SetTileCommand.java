package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.towns.SetTileMapInput;

/**
 * A command that sets a tile on the current map
 */
public class SetTileCommand implements Command {
    /** The x component of the location to change */
    private int x;
    /** The y component of the location to change */
    private int y;
    /** The tile to set at the position */
    private int tile;
    
    /**
     * Create a command from an XML element
     * 
     * @param element The element containing the XML description for this command
     */
    public SetTileCommand(XMLElement element) {
        x = element.getIntAttribute("x");
        y = element.getIntAttribute("y");
        // The tile is given by name in XML and turned into a number, with FLOOR used as the fallback.
        tile = SetTileMapInput.getTile(element.getAttribute("tile"), Map.FLOOR);
    }
    
    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // Acts on whichever map is current when the command starts.
        model.getMap().setTile(x, y, tile);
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
        // The number is turned back into a name for saving, with "FLOOR" as the fallback.
        return "<setTile x=\""+x+"\" y=\""+y+"\" tile=\""+SetTileMapInput.getString(tile, "FLOOR")+"\"/>";
    }
}
