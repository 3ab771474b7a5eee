package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Font;
import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;

/**
 * The screen shown with options relating to accounts
 * 
 */
public class AccountScreen implements Screen {
	/** The game this screen is associated with */
	private TouchQuest game;

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	public void enter() {
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	public void setup() {
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#update(org.newdawn.touchapi.Game)
	 */
	public void update(Game g) {
		// The game is only known once update() has run. Until then mouseReleased and back do
		// nothing.
		game = (TouchQuest) g;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(GameContext context) {
		// The layout assumes a 480x320 screen, and each y value here is a text baseline.
		centerLine(context, "Click here to create an account",40);
		centerLine(context, "Enter a username and password",55);
		centerLine(context, "to create the new account",70);

		context.drawImage(Images.BUTTON, 100, 80);
		centerLine(context, "CREATE", 108, Images.BIG_FONT);

		centerLine(context, "Click here to use an existing",180);
		centerLine(context, "account. Enter the username and",195);
		centerLine(context, "password to load your games",210);

		context.drawImage(Images.BUTTON, 100, 220);
		centerLine(context, "LOGIN", 248, Images.BIG_FONT);
		
		context.fillRect(195, 320-32, 88, 30, 0x666666);
		context.fillRect(199, 320-28, 80, 22, 0x999999);
		context.drawString("Back", 215, 308, Images.FONT, 0xffffff);
	}

	/**
	 * A utility to center a line (i.e. find a point in the middle of the 
	 * screen)
	 * 
	 * @param context The graphics context to use for rendering
	 * @param line The line to be drawn
	 * @param y The y position at which to draw this line
	 */
	private void centerLine(GameContext context, String line, int y) {
		centerLine(context, line, y, Images.FONT);
	}
	
	/**
	 * A utility to center a line (i.e. find a point in the middle of the 
	 * screen)
	 * 
	 * @param context The graphics context to use for rendering
	 * @param line The line to be drawn
	 * @param y The y position at which to draw this line
	 * @param font The font to draw the line with
	 */
	private void centerLine(GameContext context, String line, int y, Font font) {
		// This centres on a fixed width of 480. For example, a line 100 pixels wide starts at
		// x=190.
		context.drawString(line, (480 - font.getWidth(line)) / 2, y, font, 0xffffff);
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		if (game == null) {
			return;
		}
		// The bands are tested from the bottom up, so each one covers the space above the last.
		// Below 270 is Back, 221 to 270 is LOGIN and 81 to 220 is CREATE. Taps at 80 or above do
		// nothing.
		if (y > 320-50) {
			back();
		} else if (y > 220) {
			// The LOGIN band passes false and the CREATE band passes true.
			game.requestLogin(false);
		} else if (y > 80) {
			game.requestLogin(true);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int startX, int startY, int endX, int endY) {}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x, int y) {}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	public boolean back() {
		// This reports false while no game has been received from update().
		if (game != null) {
			game.changeScreen(TouchQuest.TITLE_SCREEN);
			return true;
		}
		return false;
	}
}
