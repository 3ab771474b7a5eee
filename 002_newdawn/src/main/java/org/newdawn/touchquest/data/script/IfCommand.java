package org.newdawn.touchquest.data.script;

import java.util.Random;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Session;

/**
 * A command to conditionally run a script
 */
public class IfCommand implements Command {
    /** The name of the attribute baing checked */
    private String attribute;
    /** The operation to apply to the attribute and comparison */
    private String operation;
    /** The value to compare against */
    private int compare;
    /** The script to run if the condition is met */
    private Script result;
    /** True if the condition has occured */
    private boolean running;
    /** The model this command is operating on */
    private Model model;
    
    /**
     * Create a command to evaluate the player attribute against a value
     * and then run a script if its true
     * 
     * @param attribute The name of the attribute being checked
     * @param operation The operation to apply and check
     * @param compare The values to compare against
     * @param result The script to execute of the condition holds
     */
    public IfCommand(String attribute, String operation, int compare, Script result) {
        this.attribute = attribute;
        this.operation = operation;
        this.compare = compare;
        this.result = result;
        
        // operation must be at least two characters long. The ones acted on are "gt", "lt", "eq"
        // and "neq".
        if (operation.length() < 2) {
            throw new RuntimeException("Failed process");
        }
    }

    /**
     * Create a command from an XML element
     * 
     * @param element The element containing the XML description for this command
     */
    public IfCommand(XMLElement element) {
        attribute = element.getAttribute("attribute");
        operation = element.getAttribute("operation");
        compare = element.getIntAttribute("compare");
        // The element's nested commands form the script that runs when the condition holds.
        result = ScriptParser.parse(element);
        
        if (operation.length() < 2) {
            throw new RuntimeException("Failed process");
        }
    }
    
    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // An attribute matching none of the checks below leaves value at 0. Each check is
        // separate, so a later match overwrites an earlier one.
        long value = 0;
        
        if (attribute.startsWith("upgrade")) {
            value = model.getPlayer().getStats().getUpgradeType();
        }
        if (attribute.startsWith("stat-")) {
            value = model.getPlayer().getStats().getAttribute(attribute.substring(5));
        }
        if (attribute.startsWith("random-")) {
            // "random-N" yields a number from 0 to N-1, so "random-6" gives 0 to 5. A fresh Random
            // is made on each run.
            String[] parts = attribute.split("-");
            
            Random random = new Random();
            value = random.nextInt(Integer.parseInt(parts[1]));
        }
        if (attribute.startsWith("session-")) {
            // Expects "session-<id>-<index>". Because the split is on "-", the id itself cannot
            // contain a hyphen.
            String[] parts = attribute.split("-");
            
            Session session = model.getPlayer().getSession();
            value = session.getProperty(parts[1], Integer.parseInt(parts[2]));
        }
        if (attribute.startsWith("count-")) {
            String itemTypeName = attribute.substring("count-".length());
            ItemType itemType = ItemTypes.getByName(itemTypeName);
            
            if (itemType != null) {
                // Counts both the carried inventory and the stash, so 2 carried plus 3 stashed
                // compares as 5.
                value = model.getPlayer().getInvent().getCountOfType(itemType);
                value += model.getPlayer().getStash().getCountOfType(itemType);
            } else {
                value = 0;
            }
        }
        if (attribute.startsWith("class-")) {
            String className = attribute.substring("class-".length());
            // Gives 1 when the player's type name matches, ignoring case, and 0 otherwise.
            value = model.getPlayer().getType().getName().equalsIgnoreCase(className) ? 1 : 0;
        }
        if (attribute.equals("hasFreeSlot")) {
            value = model.getPlayer().getInvent().hasFreeSlot() ? 1 : 0;
        }
        if (attribute.equals("gold")) {
            value = model.getPlayer().getStats().getGold();
        }
        
        // An unrecognised operation leaves invoke false, so the nested script is not run.
        boolean invoke = false;
        
        if (operation.equals("gt")) {
            invoke = value > compare; 
        }
        if (operation.equals("lt")) {
            invoke = value < compare; 
        }
        if (operation.equals("eq")) {
            invoke = value == compare; 
        }
        if (operation.equals("neq")) {
            invoke = value != compare; 
        }
        
        // model is kept so that isComplete can check whether the nested script is still the
        // model's current one.
        if (invoke) {
            this.model = model;
            this.running = true;
            
            model.invoke(invoker, result);
        }
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#isComplete()
     */
    public boolean isComplete() {
        // While the nested script is active this command stays incomplete, which holds the outer
        // script until the nested one finishes.
        if (running) {
            return (model.getScript() != result);
        }
        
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
        String result = "<if attribute=\""+attribute+
                        "\" operation=\""+operation+
                        "\" compare=\""+compare+
                        "\" >";
        
        result += this.result.toXML(false);
        
        result += "</if>";
        
        return result;
    }
}
