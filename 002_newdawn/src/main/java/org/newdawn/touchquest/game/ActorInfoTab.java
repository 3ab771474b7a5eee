package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.util.Util;

/**
 * A screen showing information about an actor
 * 
 */
public class ActorInfoTab implements Tab {
	/** The maximum number of characters shown of the actor's name */
	private static final int MAX_LENGTH = 15;
	/** The maximum number of characters per line */
	private static final int LINE_LENGTH = 25;
	
	/** The actor to be shown */
	private Actor actor;
	/** The name of the actor */
	private String actorName;
	/** The game this screen is associated with */
	private TouchQuest quest;

	/** The list of ratings to show for different actors */
	private static final String[] ratings = new String[] {"Wimpy","Flyweight","Monster","Challenge","Nasty","Vicious","Crazy","Evil","Argh, no!"}; 
	
	/**
	 * Create a new actor info screen
	 * 
	 * @param quest The game this screen is associated with
	 * @param actor The actor to show
	 */
	public ActorInfoTab(TouchQuest quest, Actor actor) {
		this.actor = actor;
		this.quest = quest;
		
		// Names longer than MAX_LENGTH are cut. A 20 character name keeps its first 15.
		actorName = actor.getTypeName();
		if (actorName.length() > MAX_LENGTH) {
			actorName = actorName.substring(0, MAX_LENGTH);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Tab#show(org.newdawn.touchquest.data.Model)
	 */
	public void show(Model model) {}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Tab#getIcon()
	 */
	public int getIcon() {
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Tab#setup(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void setup(Model model, GameContext context) {}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Tab#logic(org.newdawn.touchquest.data.Model)
	 */
	public void logic(Model model) {}

	/**
	 * Handle input key events
	 * 
	 * @param model The model describing the current game state
	 * @param control The key pressed
	 * @return True if the game was paused, otherwise false
	 */
	public boolean controlPressed(Model model, int control) {
		return false;
	}
	
	/**
	 * Render gui elements for this screen
	 * 
	 * @param model The model describing the current game state
	 * @param context The graphics context on which to render
	 */
	private void renderGUI(Model model, GameContext context) {
		Statistics stats = model.getStats();
		
		// These offsets centre a 480x320 layout on a bigger screen. For example, an 800x480 screen
		// gives offsets of 160 and 80. Translating by the negative offset draws the bar at the
		// real screen corner.
		int xoffset = (context.getScreenWidth() - 480) / 2;
		int yoffset = (context.getScreenHeight() - 320) / 2;
		
		context.translate(-xoffset,-yoffset);
		context.fillRect(4,5,16,99,0x000000);
		// The bar grows upward from y=101 with a full height of 96. A health() of 0.5 fills 48
		// pixels, from y=53 to 101.
		context.fillRect(4,101-(int) (stats.health() * 96),16,(int) (stats.health() * 96),HEALTH_COLOR);
		Images.STAT_BAR.draw(context, 0, 4, 0);
		// The translation must be undone here, or the Back button drawn after renderGUI would be
		// shifted.
		context.translate(xoffset,yoffset);
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return false;
	}
		
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(Model model, GameContext context) {
		Images.CHARS.draw(context, 40, 10, actor.getType().getTile());
		context.drawString(actorName, 90, 30, Images.BIG_FONT, 0xffffff);
		// Only the first three LINE_LENGTH wide lines of the description are drawn. Any text
		// beyond them is not shown.
		context.drawString(Util.split(actor.getType().getDescription(), 0, LINE_LENGTH), 90, 60, Images.FONT, 0xbbbbbb);
		context.drawString(Util.split(actor.getType().getDescription(), 1, LINE_LENGTH), 90, 74, Images.FONT, 0xbbbbbb);
		context.drawString(Util.split(actor.getType().getDescription(), 2, LINE_LENGTH), 90, 88, Images.FONT, 0xbbbbbb);
		
		String king = actor.getType().getKingdom();
		// A null or empty kingdom shows as "Unknown".
		if (king == null || king.length() == 0) {
			king = "Unknown";
		}
		context.drawString("Kingdom: "+king, 90, 110, Images.FONT, 0xbbbbbb);
		
		if (actor.isPlayer()) {
			context.drawString("Rating: Its you", 90, 140, Images.FONT, 0xbbbbbb);
		} else {
			// The rating index is the total dice divided by 10, capped at the last entry. 37 dice
			// gives index 3 ("Challenge"). 95 gives 9, which is capped to 8 ("Argh, no!").
			int rating = actor.getStats().getAttackDice() + actor.getStats().getDefenceDice();
			rating = Math.min(ratings.length - 1, rating / 10);
			context.drawString("Rating: " + ratings[rating], 90, 140, Images.FONT, 0xbbbbbb);
		}
		
		context.drawString("Health: " + actor.getStats().getHP()+"/"+actor.getStats().getMaxHP(), 90, 180, Images.FONT, 0xbb0000);
		if (actor.isPet()) {
			context.drawString("Charge: " + actor.getStats().getCharge()+"/"+actor.getStats().getMaxCharge(), 90, 200, Images.FONT, 0xbbbb00);
			String level = "Level: "+actor.getStats().getLevel();
			// "(MAX)" is shown once the level reaches the pet type's maximum level.
			if (actor.getStats().getLevel() >= actor.getPetType().getMaxLevel()) {
				level += " (MAX)";
			}
			context.drawString(level, 90, 220, Images.FONT, 0xbbbb00);
			// This shows the XP still needed. For example, a next level of 200 with 150 XP shows
			// 50.
			context.drawString("Next Level: "+(actor.getStats().getNextLevel() - actor.getStats().getXP()), 90, 240, Images.FONT, 0xbbbb00);
		}
		
		renderGUI(model, context);
		
		context.fillRect(160+6,320-38,108,30,0x666666);
		context.fillRect(160+10,320-34,100,22,0x999999);
		context.drawString("Back", 160+34, 320-18, Images.FONT, 0xffffff);
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseUp(GameContext context, Model model, int x, int y) {
		// Only taps below y=280 with x from 201 to 299 go back. Every other tap is ignored.
		if ((x > 200) & (x < 300)) {
			if (y > 280) {
				quest.revertToLastTab();
				return;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(GameContext context, int startX, int startY, int endX, int endY) {}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#mouseDown(int, int)
	 */
	public void mouseDown(GameContext context, Model model, int x, int y) {}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Tab#displayMessage()
	 */
	public void displayMessage(String message) {
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	public boolean back() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Tab#setGame(org.newdawn.touchquest.game.TouchQuest)
	 */
	public void setGame(TouchQuest game) {
	}

}
