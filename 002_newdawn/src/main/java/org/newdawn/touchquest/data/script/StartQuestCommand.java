/*
 * Script command that activates a quest by id in the player's session, tells the model a quest has
 * started and saves the game.
 */
package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Session;

public class StartQuestCommand implements Command {
	private String id;

	public StartQuestCommand(String id) {
		this.id = id;
	}
	
	public StartQuestCommand(XMLElement element) {
		this.id = element.getAttribute("id");
	}
	
	/**
	 * All the work happens here. Because run does nothing and isComplete is always true, the
	 * owning script moves past this command on its next step.
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		Session session = model.getPlayer().getSession();
		session.activate(id);
		
		model.startQuest();
		model.save("Game Saved", 0xFFFFFF, true, true);
	}

	public boolean isComplete() {
		return true;
	}

	public void run(ModelContext context, Model model, ObjectActor invoker) {
	}
	
	public String toXML() {
		return "<startQuest id=\""+id+"\" />";
	}
}
