package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * A command to get an item by name
 */
public class GetItemCommand implements Command {
    /** The type of item to get */
    private String type;
    /** The number required */
    private int count;
    
    /**
     * Create a command to give the player an item
     * 
     * @param type The type of item to be created (by name)
     * @param count The number of the item to be created
     */
    public GetItemCommand(String type, int count) {
        this.type = type;
        this.count = count;
    }

    /**
     * Create a command from an XML element
     * 
     * @param element The element containing the XML description for this command
     */
    public GetItemCommand(XMLElement element) {
        type = element.getAttribute("name");
        // Count defaults to 1 when the element has no "count" attribute.
        count = element.getIntAttribute("count",1);
    }
    
    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        ItemType itemType = ItemTypes.getByName(type);
        
        // An unknown item name is logged and nothing is given. The script still carries on,
        // because isComplete is true.
        if (itemType == null) {
            System.out.println("Unknown item: "+type);
            return;
        }
        Item item = new Item(itemType, count);
        
        // the player couldn't take the item, so drop it in a bag at their feet
        if (!model.takeItem(item)) {
            // The bag gets a fresh inventory that holds only this item.
            Inventory inventory = new Inventory(10, false);
            inventory.addItem(item);
            
            ObjectActor bag = new ObjectActor(model, ActorTypes.getByName("Bag"), inventory);
            // The bag is added to the current map and then placed on the player's tile, so it
            // appears where the player stands.
            model.getMap().addActor(bag);
            
            int bx = model.getPlayer().getX();
            int by = model.getPlayer().getY();
            
            bag.setLocation(bx,by);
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
        // Writes "name", matching the attribute the XML constructor reads.
        return "<getItem name=\""+type+"\" count=\""+count+"\" />";
    }
}
