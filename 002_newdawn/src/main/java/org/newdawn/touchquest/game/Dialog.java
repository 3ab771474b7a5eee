package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;
import org.newdawn.touchapi.xml.VerboseRuntimeException;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.util.Util;

/**
 * A simple dialogue box with one or more selectable actions
 */
public class Dialog {
	/** The face of the enemy */
	private int face;
	/** The text description (placed in the dialog box) */
	private String text;
	/** The name to place at the head of the dialog */
	private String name;
	/** The actions the user can select from */
	protected String[] actions;
	/** The listener to be notified of option selection */
	protected DialogListener listener;
	/** True if this dialog should be removed when any button is pressed */
	private boolean clearOnAnyPress = true;
	/** The index of the action selected with the controls, or -1 if none */
	private int actionIndex = -1;
	
	/**
	 * Create a new dialog box to be displayed
	 * 
	 * @param name The name of the character 
	 * @param text The text to display in the box
	 * @param action The action to place for the user to select
	 * @param face The image of the enemy
	 */
	public Dialog(String name, String text, String action, int face) {
		this.name = name;
		this.text = text;
		// This constructor leaves listener null, so choosing the action only plays the sound and
		// clears the dialog until setListener is called.
		this.actions = new String[] {action};
		this.face = face;
	}

	/**
	 * Create a new dialog box to be displayed
	 * 
	 * @param name The name of the character 
	 * @param text The text to display in the box
	 * @param actions The list of actions to give to the user
	 * @param face The image of the enemy
	 * @param listener The listener to be informed of option selection
	 */
	public Dialog(String name, String text, String[] actions, int face, DialogListener listener) {
		this.name = name;
		this.text = text;
		this.actions = actions;
		this.face = face;
		this.listener = listener;
		
		// An empty array is rejected because render and mousePressed divide 262 by actions.length.
		// The fields are already assigned when this throws.
		if (actions.length == 0) {
			throw new VerboseRuntimeException("No options specified for dialog");
		}
	}
	
	/**
	 * Set the listener that will be informed of action selection
	 * 
	 * @param listener The listener to be informed of selection
	 */
	public void setListener(DialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Indicate that this dialog shouldn't be cleared on any button
	 */
	public void persist() {
		// After this call, selectOption no longer removes the dialog. The listener must replace or
		// clear it.
		this.clearOnAnyPress = false;
	}
	
	/**
	 * Get the action listener
	 * 
	 * @return the listener 
	 */
	public DialogListener getListener() {
		return listener;
	}
	
	/**
	 * Get the name for the dialog
	 * 
	 * @return The name for the dialog
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the content for the dialog
	 * 
	 * @return The content for the dialog
	 */
	public String getText() {
		return text;
	}

	/**
	 * Get the actions available to the user
	 * 
	 * @return The actions available to the user
	 */
	public String[] getActions() {
		return actions;
	}
	
	/**
	 * Get the face image index to use for this dialog
	 * 
	 * @return The index of the face image to use
	 */
	public int getFace() {
		return face;
	}
	
	/**
	 * Render the text content displayed below the face and name
	 * 
	 * @param container The container holding this game
	 */
	public void renderContent(GameContext container) {
		// Draws six rows 15px apart from y=130, each centred in a 180px band starting at x=144.
		// Rows are taken from the text at width 24.
		for (int i=0;i<6;i++) {
			String line = Util.split(getText(), i, 24);
			int xp = (180 - Images.FONT.getWidth(line)) / 2;
			container.drawString(line, 144+xp,130 + (i*15), Images.FONT, 0xDDDDDD);
		}
	}
	
	/**
	 * Get the image of the face to display
	 * 
	 * @param anim The index requested (the dialog's own face is used)
	 * @return The face image
	 */
	protected Image getFaceImage(int anim) {
		// anim is ignored here. Subclasses may override this to choose a frame.
		return Images.CHARS.getImage(getFace());
	}
	
	/**
	 * Render the dialog box
	 * 
	 * @param container The container holding this game
	 */
	public void render(GameContext container) {
		container.fillRect(80,40,310,240,0x222222);
		container.fillRect(84,44,302,232,0x444444);
		container.fillRect(100+1,228,270,40,0x666666);
		container.drawImage(getFaceImage(face), 96,56,48,48);
		
		for (int i=0;i<2;i++) {
			String line = Util.split(getName(), i, 12);
			container.drawString(line, 150+4,75+(i*20),Images.BIG_FONT, 0xFFFFFF);
		}
		
		renderContent(container);
		
		String[] actions = getActions();
		// The 262px action bar is shared equally between the actions. With 3 actions step is 87,
		// each button is 83 wide, and 1px is left over.
		int step = 262 / actions.length;
		
		for (int i=0;i<actions.length;i++) {
			// actionIndex is -1 until a left or right press, so no button is highlighted at first.
			if (actionIndex != i) {
				container.fillRect(106+1+(i*step),232,step-4,32,0x999999);
			} else {
				container.fillRect(106+1+(i*step),232,step-4,32,0x999900);
			}
			
			String action = actions[i];
			int xp = (step - Images.FONT.getWidth(action)) / 2;
			container.drawString(action, 106+1+xp+(i*step),253, Images.FONT, 0xFFFFFF);
		}
	}
	
	/**
	 * Notification of a control press
	 * 
	 * @param quest The game that the dialog belongs to
	 * @param model The model of the game that the dialog belongs to
	 * @param ctrl The control pressed 
	 * @return True if the control was processed
	 */
	public boolean controlPressed(TouchQuest quest, Model model, int ctrl) {
		// select
		if (ctrl == Game.SELECT) {
			// Select with nothing highlighted picks the first action.
			selectOption(quest, model, (actionIndex >= 0) ? actionIndex : 0);
			return true;
		}
		// right
		if (ctrl == Game.CURSOR_RIGHT) {
			// Right wraps from the last action to the first, and left wraps the other way.
			actionIndex++;
			if (actionIndex >= actions.length) {
				actionIndex = 0;
			}
			
			return true;
		}
		// left
		if (ctrl == Game.CURSOR_LEFT) {
			actionIndex--;
			if (actionIndex < 0) {
				actionIndex = actions.length-1;
			}
			
			return true;
		}

		return false;
	}
	
	/**
	 * Handle the mouse pressed event, look to see if a button was clicked
	 * 
	 * @param quest The quest that this dialog belongs to 
	 * @param model The model of the game that the dialog belongs to
	 * @param x The x coordinate of the mouse
	 * @param y The y coordinate of the mouse
	 * @return True if the button was handled
	 */
	public boolean mousePressed(TouchQuest quest, Model model, int x, int y) {
		String[] actions = getActions();
		int step = 262 / actions.length;
		
		for (int i=0;i<actions.length;i++) {
			int rx = 102+(i*step);
			int ry = 232;
			// Click columns are step wide from x=102 and leave no gaps. Rows cover y 222 to 293,
			// taller than the drawn button at 232 to 263.
			if ((x >= rx) && ((x < rx+(step)) && (y >= ry-10) && (y < ry+62))) {
				selectOption(quest, model, i);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Notification from the system that the according action should be handled
	 * 
	 * @param quest The quest that the dialog belongs to
	 * @param model The model of the game that the dialog belongs to
	 * @param option the option that should be handled
	 */
	private void selectOption(TouchQuest quest, Model model, int option) {
		Sounds.playSound(Sounds.BUTTON);
		// The dialog clears only if it is still the one shown, so it never removes another dialog.
		// Clearing happens before the listener runs, so a dialog the listener shows survives.
		if ((clearOnAnyPress) && (quest.getDialog() == this)) {
			quest.showDialog(null);
		}
		if (listener != null) {
			listener.optionSelected(this, actions[option], option);
		}
	}
	
	/**
	 * Empty method - of interest really only to the menu items
	 * 
	 * @param game The game of interest
	 * @param model The game model in question
	 * @param x The x pos mouse is now at
	 * @param y The y pos mouse is now at
	 */
	public void mouseDragged(TouchQuest game, Model model, int x, int y) {
	}
}
