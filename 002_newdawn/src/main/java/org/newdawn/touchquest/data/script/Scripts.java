/*
 * Builds fixed NPC scripts by wiring Script objects into trees, where each dialog command picks a
 * follow-up script by the position of the option chosen. load fills the static HEALER, SHOP and
 * TIPS fields, so they stay null until it has run. getElderScript builds a new tree on every call,
 * so each elder keeps its own healing cooldown state.
 */
package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.Shops;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A registry of built in scripts
 */
public class Scripts {
    /** The healing script */
    public static Script HEALER;
    /** The tips screen */
    public static Script TIPS;
    /** A Script that opens up the shop */
    public static Script SHOP;
    
    /**
     * Generate the various scripts that can be executed
     * 
     * @param context The context in which we operate
     */
    public static void load(GameContext context) {
        HEALER = new Script();
        SHOP = new Script();
        
        // Opens the merchant shop in init; isComplete returns true at once, so the script moves on
        // without waiting for the shop to close.
        SHOP.addCommand(new Command() {
            public void init(ModelContext context, Model model, ObjectActor invoker) {
                context.showShop(Shops.getShop("merchant"));
            }
            public boolean isComplete() {
                return true;
            }
            public void run(ModelContext context, Model model, ObjectActor invoker) {
            }
            public String toXML() { return ""; }
        });
                
        Script nomore = new Script();
        // A single OK option with an empty script just closes the dialog.
        ShowDialogCommand dialog2 = new ShowDialogCommand("Priest", "Sorry, I can be no more help to you.", 176, new String[] {"OK"}, new Script[] {new Script()});
        nomore.addCommand(dialog2);
        
        Script healing = new Script();
        healing.addCommand(new UpdateStatCommand("hp", 5000));
        // Replaces the running actor's script with nomore, so once it has healed, later talks only
        // show the refusal.
        healing.addCommand(new SetScriptCommand(nomore));
        // Labels pair with scripts by index: "Heal Me" runs healing and "Not Now" runs an empty
        // script.
        ShowDialogCommand dialog = new ShowDialogCommand("Priest", "Welcome my child, are you in need of healing?", 176, new String[] {"Heal Me", "Not Now"}, new Script[] {healing, new Script()});

        HEALER.addCommand(dialog);
        
        TIPS = ScriptParser.parse(context, "tips.xml");
    }
    
    /**
     * Generate the standard elder NPC script
     * 
     * @param name The name of the NPC
     * @param townName The name of the town
     * @param portrait The portrait of the NPC
     * @return The created script
     */
    public static Script getElderScript(final String name, final String townName, final int portrait) {
        Script script = new Script();
        
        // One empty script is shared by both single-button dialogs below.
        Script empty = new Script();
        
        Script healing = new Script();
        healing.addCommand(new UpdateStatCommand("hp", 1000));
        healing.addCommand(new UpdateStatCommand("charge", 1000));
        ShowDialogCommand healingDialog = new ShowDialogCommand(name, "By my power, your wounds are healed!", portrait, new String[] {"Thanks!"}, new Script[] {empty});
        ShowDialogCommand failheal = new ShowDialogCommand(name, "My powers are drained! Come back later and I will help!", portrait, new String[] {"Ok!"}, new Script[] {empty});
        healing.addCommand(healingDialog);
        
        Script fail = new Script();
        fail.addCommand(failheal);
        
        Script quests = new Script();
        // Captures the final name and portrait parameters so the quest list shows the elder's own
        // identity.
        quests.addCommand(new Command() {
            public void init(ModelContext context, Model model, ObjectActor invoker) {
                model.showQuestsDialog(name, portrait);
            }
            public boolean isComplete() {
                return true;
            }
            public void run(ModelContext context, Model model, ObjectActor invoker) {
            }
            public String toXML() { return ""; }
        });
        
        Script finalHeal = new Script();
        // The first request always heals because lastCount starts at 0; after a heal at turn 250,
        // a request at 340 (gap 90, not over 100) fails, and one at 351 (gap 101) heals.
        finalHeal.addCommand(new MaxTurnCommand(100, healing, fail));
        
        // "Assist" runs the cooldown-guarded heal and "Quests" opens the quest list.
        ShowDialogCommand dialog = new ShowDialogCommand(name, "Welcome to "+townName+" adventurer, let us assist you. " +
                "We have need of help, are you interested?", portrait, 
                new String[] {"Assist", "Quests"}, new Script[] {finalHeal, quests});
        
        script.addCommand(dialog);
        
        return script;
    }
}
