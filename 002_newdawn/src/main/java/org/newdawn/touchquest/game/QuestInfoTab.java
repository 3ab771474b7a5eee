/*
 * Shows the active quest's title, wrapped summary, target and return locations and per-property
 * progress, with Give Up, Reject and Back buttons along the bottom. Touches on the first two
 * buttons open confirmation dialogs, and Back returns to the previous tab. The quest is held in a
 * field set at construction and re-read from the model after the player confirms giving up or
 * rejecting, so the next draw shows whatever quest the model then reports. Most other Tab
 * callbacks are empty or return fixed values.
 */
package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.Quest;
import org.newdawn.touchquest.data.QuestProperty;
import org.newdawn.touchquest.util.Util;

/**
 * A tab to show information about the current quest
 * 
 */
public class QuestInfoTab implements Tab {
	/** The game's state */
	private TouchQuest game;
	/** The current quest */
	private Quest currentQuest;
	

	/** The length in characters of the line for the quest summary */
	private static final int LINE_LENGTH = 30;
	
	/**
	 * Create a new quest information tab
	 * 
	 * @param game The game's state
	 * @param currentQuest The active quest
	 */
	public QuestInfoTab(TouchQuest game, Quest currentQuest) {
		this.game = game;
		this.currentQuest = currentQuest;
	}
	
	/**
	 * @see Tab#show(Model)
	 */
	public void show(Model model) {
	}

	/**
	 * @see Tab#back()
	 */
	public boolean back() {
		// Always returns false; leaving this tab is handled by the Back button in mouseUp instead.
		return false;
	}
	
	/**
	 * @see Tab#displayMessage(String)
	 */
	public void displayMessage(String message) {
	}

	/**
	 * @see Tab#controlPressed(Model,int)
	 */
	public boolean controlPressed(Model model, int control) {
		return false;
	}
	
	/**
	 * @see Tab#getIcon()
	 */
	public int getIcon() {
		return 0;
	}

	/**
	 * @see Tab#mouseDragged(GameContext,int,int,int,int)
	 */
	public void mouseDragged(GameContext context, int oldx, int oldy, int newx, int newy) {
	}

	/**
	 * @see Tab#setup(Model,GameContext)
	 */
	public void setup(Model model, GameContext context) {
	}
	
	/**
	 * @see Tab#setGame(TouchQuest)
	 */
	public void setGame(TouchQuest game) {
	}
	
	/**
	 * @see Tab#logic(Model)
	 */
	public void logic(Model model) {
	}
	
	/**
	 * @see Tab#draw(Model,GameContext)
	 */
	public void draw(final Model model, final GameContext context) {
		// The quest can become null after a give-up or reject, since the field is then refreshed
		// from the model.
		if (currentQuest == null) {
			context.drawString("NO QUEST",20,40,Images.BIG_FONT,0xFFFFFF);
		} else {
			context.drawString(currentQuest.getTitle(),20,40,Images.BIG_FONT,0xFFFFFF);
			// Asks Util.split for line indexes 0, 1 and 2 with a 30-character limit, drawing three
			// rows 14 pixels apart at y 70, 84 and 98.
			context.drawString(Util.split(currentQuest.getSummary(),0,LINE_LENGTH),20,70,Images.FONT,0xBBBBBB);
			context.drawString(Util.split(currentQuest.getSummary(),1,LINE_LENGTH),20,84,Images.FONT,0xBBBBBB);
			context.drawString(Util.split(currentQuest.getSummary(),2,LINE_LENGTH),20,98,Images.FONT,0xBBBBBB);
			
			// Quest locations are IDs, so each is resolved to an overland map through the model to
			// get a display name; townName is then reused for the return location.
			String townName = model.getOverlandMapByID(currentQuest.getTargetLocation()).getName();
			context.drawString("Search: "+townName+" (and dungeons)",20,120,Images.FONT,0xFFFFFF);
			
			townName = model.getOverlandMapByID(currentQuest.getLocation()).getName();
			context.drawString("Return to: "+townName,20,140,Images.FONT,0xFFFFFF);
			
			context.drawString("Progress",20,165,Images.FONT,0xFFFFFF);
			int count = currentQuest.getPropertyCount();
			// Rows are spaced 15 pixels apart from y 185, so property 3 lands at y 230; each
			// description depends on the quest ID and the player's session.
			for (int i=0;i<count;i++) {
				QuestProperty prop = currentQuest.getProperty(i);
				context.drawString(prop.getDescription(currentQuest.getID(), model.getPlayer().getSession()),20,185+(i*15),Images.FONT,0xBBBBBB);
			}
		}

		// Each button is a darker rectangle with a lighter one inset 4 pixels, giving a border;
		// Reject spans x 156 to 274.
		context.fillRect(156, 282, 118, 30, 0x666666);
		context.fillRect(160, 286, 110, 22, 0x999999);
		context.drawString("Reject",182,302,Images.FONT,0xFFFFFF);
		
		context.fillRect(6, 282, 118, 30, 0x666666);
		context.fillRect(10, 286, 110, 22, 0x999999);
		context.drawString("Give Up",26,302,Images.FONT,0xFFFFFF);

		context.fillRect(316, 282, 108, 30, 0x666666);
		context.fillRect(320, 286, 100, 22, 0x999999);
		context.drawString("Back",344,302,Images.FONT,0xFFFFFF);
	}

	/**
	 * @see Tab#mouseDown(GameContext, Model, int,int)
	 */
	public void mouseDown(GameContext context, Model model, int x, int y) {
	}

	/**
	 * @see Tab#mouseUp(GameContext, Model, int,int)
	 */
	public void mouseUp(GameContext context, final Model model, int x, int y) {
		// Only releases below y 280 count; x from 7 to 149 is Give Up, and the return stops the
		// later regions from being tested.
		if (x > 6 & x < 150 && y > 280) {
			Dialog dialog = new Dialog("Quit?","Are you sure you want to give up on the quest hero?!",
					                   new String[] {"Yes","No"},167,new DialogListener() {
				public void optionSelected(Dialog dialog, String option, int index) {
					if (index == 0) {
						model.giveUpQuest();
						// Re-reading the quest lets the next draw reflect the change.
						currentQuest = model.getCurrentQuest();
					}
				}
			});
			// The listener runs later when an option is picked; index 0 is "Yes".
			game.showDialog(dialog);
			
			return;
		}
		if (x > 150 & x < 306 && y > 280) {
			Dialog dialog = new Dialog("Reject?","If you reject the quest, you can never go back to it, are you sure?",
                    new String[] {"Yes","No"},167,new DialogListener() {
				public void optionSelected(Dialog dialog, String option, int index) {
					if (index == 0) {
						model.rejectQuest();
						currentQuest = model.getCurrentQuest();
					}
				}
			});
			game.showDialog(dialog);
			
			return;
		}
		// x from 317 to 439 is Back.
		if (x > 316 & x < 440 && y > 280) {
			game.revertToLastTab();
			return;
		}
	}
	
	/**
	 * @see Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return false;
	}
}
