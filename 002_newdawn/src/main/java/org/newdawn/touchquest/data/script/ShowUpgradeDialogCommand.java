/*
 * Script command for the upgrade choice. init takes the player from the model and asks the model
 * to show the upgrade dialog with this command as listener. The answer arrives through
 * optionSelected, which maps the option index to an upgrade type based on which resource the
 * player's stats already have. It then rebuilds the stats, saves and shows a closing message.
 */
package org.newdawn.touchquest.data.script;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.Dialog;
import org.newdawn.touchquest.game.DialogListener;

public class ShowUpgradeDialogCommand implements Command, DialogListener {
	private boolean complete;
	private Actor player;
	private Model model;
	
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		player = model.getPlayer();
		this.model = model;
		
		model.showUpgradeDialog(this);
	}

	public boolean isComplete() {
		return complete;
	}

	public void run(ModelContext context, Model model, ObjectActor invoker) {
	}

	/**
	 * rebuildStats replays every level from the actor type's base values, so the upgrade type set
	 * just before takes effect, including the fixed maximum applied at the upgrade level.
	 */
	private void showComplete() {
		player.getStats().rebuildStats(player.getType());
		model.save("Level 50 Upgrade!", 0xFFFF00, false, true);
		model.showMessageDialog(193,"Kayla", "Congratulations again hero, your future is bright!");
	}
	
	public void optionSelected(Dialog dialog, String selected, int index) {
		// Set first, so the command completes even when no branch or case matches; in that case no
		// upgrade type is set and nothing is rebuilt.
		complete = true;
		
		// the two options offered are the resources the player's class doesn't have yet
		if (player.getStats().hasCharge()) {
			switch (index) {
			case 0: player.getStats().setUpgradeType(Statistics.UPGRADE_ZEN); showComplete(); break;
			case 1: player.getStats().setUpgradeType(Statistics.UPGRADE_RAGE); showComplete(); break;
			}
		} else if (player.getStats().hasZen()) {
			switch (index) {
			case 0: player.getStats().setUpgradeType(Statistics.UPGRADE_CHARGE); showComplete(); break;
			case 1: player.getStats().setUpgradeType(Statistics.UPGRADE_RAGE); showComplete(); break;
			}
		} else if (player.getStats().hasRage()) {
			switch (index) {
			case 0: player.getStats().setUpgradeType(Statistics.UPGRADE_CHARGE); showComplete(); break;
			case 1: player.getStats().setUpgradeType(Statistics.UPGRADE_ZEN); showComplete(); break;
			}
		}
	}

	public String toXML() {
		return "<showUpgradeDialog/>";
	}

}
