package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Font;
import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.PurchaseListener;
import org.newdawn.touchquest.util.Util;

/**
 * A screen for upgrading to the full version
 * 
 */
public class UScreen implements Screen, PurchaseListener {
	/** The game needed for the new game state */
	private TouchQuest game;
	/** The message we're currently presenting */
	private String message;
	/** The status message we're currently presenting */
	private String status;
	/** The context for drawing we saved */
	private GameContext context;
	/** The text shown on the bottom button */
	private String button = "BACK";
	/** The countdown until we upgrade */
	private int countDown = -1;
	/** True if the mouse is down on the purchase button */
	private boolean over;
	/** True if the purchase succeeded */
	private boolean success;
	
	/**
	 * Create a new screen for updating the game
	 * 
	 * @param game The game needed for the new game state
	 */
	public UScreen(TouchQuest game) {
		this.game = game;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	public void enter() {
		over = false;
		success = false;
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	public void setup() {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#update(org.newdawn.touchapi.Game)
	 */
	public void update(Game game) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(GameContext context) {
		if (countDown > 0) {
			countDown--;
			
			if (countDown == 0) {
				countDown = -1;
				game.purchase();
			}
		}
		this.context = context;
		
		if (message == null) {
			message = context.getResourceContents("upgrade.txt");
		}
		
		String title = "Upgrade";
		context.drawString(title, (480 - Images.BIG_FONT.getWidth(title)) / 2, 480 - 450, 
				   Images.BIG_FONT, 0xffffff);
		
		if (status != null) {
			centerLine(context, status, 480 - 280, Images.FONT, 0xffffff);
		} else {
			if (!Util.fullVersion(context)) {
				for (int i=0;i<15;i++) {
					String line = Util.split(message, i, 40);
					context.drawString(line, (480 - Images.FONT.getWidth(line)) / 2, 480 - 430 + (i * 15), 
										Images.FONT, 0xffffff);
				}
				context.drawImage(Images.BUTTON, 100, 230);
				centerLine(context, "UPGRADE", 480 - 222, Images.BIG_FONT, over ? 0xffffff : 0xcccccc);
			} else {
				centerLine(context, "Thank you for upgrading!", 480 - 280, Images.FONT, 0xffffff);
				button = "OK";
			}
		}
		
		context.fillRect(190, 480 - 192, 88, 30, 0x666666);
		context.fillRect(194, 480 - 188, 80, 22, 0x999999);
		context.drawString(button, 190 + (88 - Images.FONT.getWidth(button)) / 2, 480 - 172, 
				   Images.FONT, 0xffffff);
		
	}

	/**
	 * Centre line of text and draw it to the screen
	 * 
	 * @param context The context to draw text too
	 * @param line The line to be drawn
	 * @param y The y position to draw it at
	 * @param font The font to draw the line with
	 * @param col The packed colour to use
	 */
	private void centerLine(GameContext context, String line, int y, Font font, int col) {
		context.drawString(line, (480 - font.getWidth(line)) / 2, y, 
						   font, col);
		
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		over = false;
		
		if (status != null) {
			status = null;
			this.button = "Back";
			return;
		}
		if ((status == null) && (!Util.fullVersion(context))) {
			if ((y > 480 - 300) && (y < 480 - 200)) {
				status = "Trying to connect...";
				Sounds.playSound(Sounds.BUTTON);
				countDown = 3;
				return;
			}
		}
		if (y > 480 - 200) {
			if (success) {
				this.game.complete();
			}
			Sounds.playSound(Sounds.BUTTON);
			back();
			return;
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int x1, int y1, int x2, int y) {
		if ((y > 480 - 300) && (y < 480 - 200)) {
			over = true;
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x, int y) {
		if ((y > 480 - 300) && (y < 480 - 200)) {
			over = true;
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	public boolean back() {
		game.changeScreen(TouchQuest.TITLE_SCREEN);
		return false;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseRequestSubmitted(java.lang.String)
	 */
	public void purchaseRequestSubmitted(String itemid) {
		status = "Purchasing...";
		button = "Back";
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseRequestFailed(java.lang.String)
	 */
	public void purchaseRequestFailed(String itemid) {
		status = "Failed to Connect or Submit";
		button = " OK ";
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseFailed(java.lang.String, boolean)
	 */
	public void purchaseFailed(String itemid, boolean revert) {
		if (revert) {
			game.cancel();
			status = "Failed to Purchase";
			button = " OK ";
		} else {
			status = "Done";
			button = " OK ";
		}
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseComplete(java.lang.String)
	 */
	public void purchaseComplete(String itemid) {
		success = true;
		game.complete();
		status = "Purcahse Complete! Thanks!";
		button = " OK ";
	}
}
