package org.newdawn.touchquest.game;

import org.newdawn.touchquest.data.Task;

/**
 * A confirmation dialog
 * 
 *
 */
public class ConfirmDialog extends Dialog {
	/** The task to execute on a positive response */
	private Task task;

	/**
	 * Create a new confirmation dialog
	 * 
	 * @param text The text to render
	 * @param task The task to execute on a positive response
	 */
	public ConfirmDialog(String text, Task task) {
		// The listener cannot be passed to super, because creating the inner class needs "this",
		// which is not available yet. It is assigned after the call instead.
		super("Confirm", text, new String[] {"Yes","No"}, 166, null);
		this.task = task;
		listener = new ResponseListener();
	}
	
	/**
	 * A response to the dialog
	 * 
	 *
	 */
	private class ResponseListener implements DialogListener {
		/**
		 * @see org.newdawn.touchquest.game.DialogListener#optionSelected(org.newdawn.touchquest.game.Dialog, java.lang.String, int)
		 */
		public void optionSelected(Dialog dialog, String selected, int index) {
			// Only "Yes" at index 0 runs the task, and "No" does nothing.
			if (index == 0) {
				task.run();
			}
		}
	}

}
