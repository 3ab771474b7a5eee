package org.newdawn.touchquest.game;

/**
 * A listener notified when an option on a dialog is selected
 * 
 */
public interface DialogListener {
	/**
	 * Notification that an option has been selected on a dialog
	 * 
	 * @param dialog The dialog the option was selected on
	 * @param selected The label of the option selected
	 * @param index The index of the option selected
	 */
	public void optionSelected(Dialog dialog, String selected, int index);
}
