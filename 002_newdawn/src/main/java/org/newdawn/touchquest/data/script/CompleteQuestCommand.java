package org.newdawn.touchquest.data.script;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command to complete the current quest
 */
public class CompleteQuestCommand implements Command {
    /**
     * Create a command to complete the current quest.
     */
    public CompleteQuestCommand() {
    }

    /**
     * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
     */
    public void init(ModelContext context, Model model, ObjectActor invoker) {
        // Acts on whichever quest is current when the command starts, not when it was built.
        model.completeCurrentQuest();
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
        // No attributes are needed, since the command carries no state.
        return "<completeQuest/>";
    }
}
