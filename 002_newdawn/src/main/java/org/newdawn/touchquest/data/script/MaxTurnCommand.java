package org.newdawn.touchquest.data.script;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command that responds based on the number of turns since it last succeeded
 */
public class MaxTurnCommand implements Command {
    /** The number of turns that must pass after a success before it can succeed again */
    private int turnCount;
    /** The script that will be run on success */
    private Script success;
    /** The script that will be run on failure */
    private Script fail;
    /** The script to be run after descision taken */
    private Script proxy;
    /** The turn count when we last succeeded */
    private int lastCount;
    /** The model we're working on */
    private Model model;
    
    /**
     * Create a new script command that lets you take action depending on how
     * quickly you did something
     * 
     * @param turnCount The number of turns that must pass between successes 
     * (ie. think of this as a minmum time for the action)
     * @param success The script to execute if this succeeds
     * @param fail The script to execute if this fails
     */
    public MaxTurnCommand(int turnCount, Script success, Script fail) {
        this.turnCount = turnCount;
        this.success = success;
        this.fail = fail;
    }
    
    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // A lastCount of 0 means no success yet, so the first run always succeeds. After that the
        // gap must exceed turnCount: with turnCount 100 and a success on turn 50, turn 150 fails
        // and turn 151 succeeds. A success on turn 0 records 0 and so starts no wait.
        if ((lastCount != 0) && ((model.getTurn() - lastCount) <= turnCount)) {
            proxy = fail;
        } else {
            proxy = success;
            // Only a success restarts the wait; failures leave lastCount alone.
            lastCount = model.getTurn();
        }
        this.model = model;
        // The chosen script is handed to the model to run for the same invoker.
        model.invoke(invoker, proxy);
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
        String result = "<maxTurn turnCount=\""+turnCount+"\">";
        
        result += success.toXML(false);
        result += fail.toXML(false);
        
        result += "</maxTurn>";
        
        return result;
    }
}
