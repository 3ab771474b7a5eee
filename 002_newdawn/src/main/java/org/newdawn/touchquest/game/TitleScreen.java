/*
 * Draws the title menu and turns taps on it into screen changes or account actions. update()
 * stores the game and draw() stores the context, so until update has run the game is null and draw
 * shows only the background while taps do nothing. mouseDown and mouseDragged set over to
 * highlight the row under the finger; mouseReleased clears it and acts on the same y bands, so the
 * two methods must be changed together.
 */
package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.util.Util;

/**
 * A basic title screen for the main game
 * 
 */
public class TitleScreen implements Screen {
	/** The game */
	private TouchQuest game;
	/** The button the mouse is over */
	private int over = -1;
	/** The context for drawing we saved */
	private GameContext context;

	/**
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	public void setup() {
	}

	
	/**
	 * @see org.newdawn.touchquest.game.Screen#update(org.newdawn.touchapi.Game)
	 */
	public void update(Game game) {
		this.game = (TouchQuest) game;
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(GameContext context) {
		this.context = context;
		
		context.drawImage(Images.TITLE, 0, 0);
		
		// Without the game, login state and platform cannot be read, so only the title image is
		// drawn.
		if (game == null) {
			return;
		}

		String str;
		str = "LOGIN";
		if (game.isLoggedIn()) {
			str = "LOGOUT";
		}
		// Text is centred on the 480-wide screen: a word 100 pixels wide is drawn at x = (480 -
		// 100) / 2 = 190.
		context.drawString(str, (480 - Images.BIG_FONT.getWidth(str)) / 2, 480 - 241, 
					   Images.BIG_FONT, over == 1 ? 0xffffff : 0xaaaaaa);

		str = "LOAD GAME";
		context.drawString(str, (480 - Images.BIG_FONT.getWidth(str)) / 2, 480 - 286, 
					   Images.BIG_FONT, over == 2 ? 0xffffff : 0xaaaaaa);

		str = "NEW GAME";
		context.drawString(str, (480 - Images.BIG_FONT.getWidth(str)) / 2, 480 - 330, 
					   Images.BIG_FONT, over == 3 ? 0xffffff : 0xaaaaaa);

		// Util reads the context saved by its own init, not the one passed here. The upgrade row
		// appears only when billing is supported and the game is not yet full.
		if (Util.supportsUpgrade(context) && !Util.fullVersion(context)) {
			str = "UPGRADE";
			if ((game.getPlatform() == 1) || 
				(game.getPlatform() == 5) || 
				(game.getPlatform() == 4)) {
				str = "SUPPORT";
			}
			context.drawString(str, (480 - Images.BIG_FONT.getWidth(str)) / 2, 480 - 177, 
							   Images.BIG_FONT, over == 4 ? 0xffffff : 0xaaaaaa);
		} else {
			// Blanks the band where the menu rows sit before drawing the status text.
			context.fillRect(0, 255, 480, 85, 0x000000);
			if (Util.fullVersion(context)) {
				String full = "Full Version";
				context.drawString(full, (480 - Images.FONT.getWidth(full)) / 2, 480 - 165, 
									   Images.FONT, 0xffffff);
			}
			if (!Util.supportsUpgrade(context)) {
				String full = "Upgrade Not Available";
				context.drawString(full, (480 - Images.FONT.getWidth(full)) / 2, 480 - 165, 
									   Images.FONT, 0xffffff);
			}
		}
		
		Images.ICONS.draw(context, 5, 480 - 210, 21);
		if (game.getPlatform() == 2) {
			Images.ICONS.draw(context, 430, 480 - 210, 23);
		}
		String version = "V"+Util.getVersion(context);
		// Right-aligned so the version text ends at x 475.
		context.drawString(version, 475 - Images.FONT.getWidth(version), 18, 
						   Images.FONT, 0xcccccc);
		
		if (game.isFullScreen()) {
			context.drawString("X", 500, 480 - 430, 
					   Images.BIG_FONT, 0xffffff);
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		over = -1;
		
		if (game == null) {
			return;
		}
		
		if (context != null) {
			// The top-right corner matches the X drawn in full screen. No return follows, but y
			// below 50 passes none of the band tests further down, whose lowest bound is 110.
			if ((x > 500) && (y < 50)) {
				back();
			}
		}
		
		// The corner icons are tested before the row bands, so a tap at x 30, y 300 opens options
		// rather than the upgrade row.
		if ((x < 60) && (y > 480 - 220)) {
			if (game != null) {
				Sounds.playSound(Sounds.BUTTON);
				game.changeScreen(TouchQuest.GLOBAL_OPTIONS_SCREEN);
				return;
			}
		} else if ((x > 430) && (y > 480 - 220)) {
			if (game != null) {
				Sounds.playSound(Sounds.BUTTON);
				game.checkin();
			}
		} else if (y > 480 - 230) {
			if (Util.supportsUpgrade(null)) {
				if (!Util.fullVersion(null)) {
					if (game != null) {
						Sounds.playSound(Sounds.BUTTON);
						if ((game.getPlatform() == 1) || 
							(game.getPlatform() == 5) || 
							(game.getPlatform() == 4)) {
							game.changeScreen(TouchQuest.B_SCREEN);
						} else {
							game.changeScreen(TouchQuest.U_SCREEN);
						}
					}
				}
			}
		} else if (y > 480 - 280) {
			Sounds.playSound(Sounds.BUTTON);
			if (game.isLoggedIn()) {
				game.logOut();
			} else {
				game.changeScreen(TouchQuest.ACCOUNT_SCREEN);
			}
		} else if (y > 480 - 320) {
			Sounds.playSound(Sounds.BUTTON);
			game.changeScreen(new CharacterScreen());
		} else if (y > 480 - 370) {
			Sounds.playSound(Sounds.BUTTON);
			game.changeScreen(new NewGameScreen());
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	public void enter() {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int oldx, int oldy, int newx, int newy) {
		// Dragging reuses mouseDown so the highlight follows the finger.
		mouseDown(newx, newy);
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	public boolean back() {
		if (game == null) {
			return false;
		}
		
		// Only platform 4 leaves full screen and exits; false is returned in every case.
		if (game.getPlatform() == 4) {
			if (game.isFullScreen()) {
				game.setFullScreen(false);
			}
			game.exit();
		}
		
		return false;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x, int y) {
		over = -1;

		// Rows highlight only between the icon columns, x 60 to 430. The bands run 250+ upgrade,
		// 200+ login, 160+ load, 110+ new game.
		if (x > 60) {
			if (x < 430) {
				if (y > 480 - 230) {
					over = 4;
				} else if (y > 480 - 280) {
					over = 1;
				} else if (y > 480 - 320) {
					over = 2;
				} else if (y > 480 - 370) {
					over = 3;
				}
			}
		}
	}
}
