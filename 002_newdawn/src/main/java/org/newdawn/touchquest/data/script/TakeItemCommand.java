package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command to remove a certain number of items from the
 * players inventory
 * 
 *
 */
public class TakeItemCommand implements Command {
    /** The name of the type of item to remove */
    private String type;
    /** The number of items to remove */
    private int count;
    
	/**
     * Create a new take item command
     * 
     * @param type The name of the item type we want to remove
     * @param count The count of those items to remove
     */
    public TakeItemCommand(String type, int count) {
        this.type = type;
        this.count = count;
    }
    
    /**
     * Create a new take item command
     * 
     * @param element The XML element containing the specification
     */
    public TakeItemCommand(XMLElement element) {
        this.type = element.getAttribute("name");
        // The count defaults to 1 when the attribute is missing.
        this.count = element.getIntAttribute("count",1);
    }
    
	/**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // "Gold" is not an inventory item. It is taken from the player's gold by adjusting it by
        // the negated count.
        if (type.equals("Gold")) {
            model.getPlayer().getStats().adjustGold(-count);
            return;
        }
        
        ItemType itemType = ItemTypes.getByName(type);
        
        // Each pass removes one item of the type. A count of zero or less removes nothing.
        for (int i=0;i<count;i++) {
            model.getPlayer().getInvent().removeItemType(itemType);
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
    	// The attribute names match those read by the XML constructor, so a saved command loads
    	// back the same.
    	return "<takeItem name=\""+type+"\" " +
    			"count=\""+count+"\" />";
    }

}
