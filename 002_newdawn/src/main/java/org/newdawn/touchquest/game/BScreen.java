package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Font;
import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.PurchaseListener;
import org.newdawn.touchquest.util.Util;

/**
 * The screen shown to buy or activate the full version of the game
 * 
 */
public class BScreen implements Screen, PurchaseListener {
	/** The game this screen is associated with */
	private TouchQuest game;
	/** The message shown on the screen */
	private String message;
	/** The graphics context on which to render information */
	private GameContext context;
	/** The description on the "back" button */
	private String button = "BACK";
	/** 
	 * The time to count down until the purchase should be started
	 */
	private int countDown = -1;
	/** True if button 1 is pressed */
	private boolean over1;
	/** True if button 2 is pressed */
	private boolean over2;
	
	/**
	 * Create a new screen
	 * 
	 * @param game The game this screen is associated with
	 */
	public BScreen(TouchQuest game) {
		this.game = game;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	public void enter() {
		over1 = false;
		over2 = false;
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	public void setup() {
	}
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#update(TouchQuest)
	 */
	public void update(Game game) {
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(GameContext context) {
		// A countDown of -1 means idle. It drops by one each drawn frame, and the purchase fires
		// once when it reaches 0. It is then reset to -1 so it cannot fire again.
		if (countDown > 0) {
			countDown--;
			if (countDown == 0) {
				countDown = -1;
				game.purchase();
			}
		}
		
		// mouseReleased and activate use the context kept from the most recent draw.
		this.context = context;
		
		// The support text is read once and cached for later frames.
		if (message == null) {
			message = context.getResourceContents("support.txt");
		}
		if (!Util.fullVersion(context)) {
			// Up to 15 lines of the message are drawn, wrapped at 40 characters and spaced 15
			// pixels apart, from y=15 to y=225.
			for (int i=0;i<15;i++) {
				String line = Util.split(message, i, 40);
				context.drawString(line, (480 - Images.FONT.getWidth(line)) / 2, 15 + (i * 15), Images.FONT, 0xffffff);
			}
			
			context.drawImage(Images.BUTTON, 100, 180);
			centerLine(context, "BUY", 208, Images.BIG_FONT, over1 ? 0xffffff : 0xcccccc);
	
			context.drawImage(Images.BUTTON, 100, 230);
			centerLine(context, "ENTER CODE", 258, Images.BIG_FONT, over2 ? 0xffffff : 0xcccccc);
		} else {
			centerLine(context, "Thank you for upgrading!", 200, Images.FONT, 0xffffff);
			// Once the full version is detected, the bottom button stays labelled OK.
			button = "OK";
		}
		
		context.fillRect(190, 320-32, 88, 30, 0x666666);
		context.fillRect(194, 320-28, 80, 22, 0x999999);
		// The label is centred inside the 88 pixel button that starts at x=190.
		context.drawString(button, 190+(88-Images.FONT.getWidth(button))/2, 308, Images.FONT, 0xffffff);
	}
	
	/**
	 * A utility to center a line (i.e. find a point in the middle of the 
	 * screen)
	 * 
	 * @param context The graphics context to use for rendering
	 * @param line The line to be drawn
	 * @param y The y position at which to draw this line
	 * @param font The font to draw the line with
	 * @param col The colour to use when rendering
	 */
	private void centerLine(GameContext context, String line, int y, Font font, int col) {
		context.drawString(line, (480 - font.getWidth(line)) / 2, y, font, col);
	}

	/**
	 * Active the game using on-line account details
	 */
	private void activate() {
		String username = context.load("username");
		String password = context.load("password");
		
		// A missing stored username or password becomes "0" before encryption and activation.
		if (username == null) {
			username = "0";
		}
		if (password == null) {
			password = "0";
		}
		
		password = TouchQuest.encrypt(password);
		context.activate(username, password);
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		// Any release clears both pressed highlights. Drags and presses only ever set them.
		over1 = false;
		over2 = false;

		if (!Util.fullVersion(context)) {
			// The bands match the buttons: 181 to 229 is BUY and 231 to 279 is ENTER CODE. A y of
			// exactly 230 hits neither. In the full version only the bottom band is checked.
			if ((y > 180) && (y < 230)) {
				context.show("http://www.game-site.example/?page=donate");
				return;
			}
			if ((y > 230) && (y < 280)) {
				if (game.isLoggedIn()) {
					activate();
				} else {
					// Option 0 activates without logging in. Any other option goes to the account
					// screen.
					Dialog dialog = new Dialog("Login first?","You are not logged in / / If you activate now your activation will only apply on this machine",
												new String[] {"Activate","Login"}, 167, new DialogListener() {
						public void optionSelected(Dialog dialog, String selected, int index) {
							if (index == 0) {
								activate();
							} else {
								game.changeScreen(TouchQuest.ACCOUNT_SCREEN);
							}
						}
					});
					game.showDialog(dialog);
				}
				
				return;
			}
		}
		if (y > 320 - 40) {
			back();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int startX, int startY, int endX, int y) {
		if ((y > 180) && (y < 230)) {
			over1 = true;
		}
		if ((y > 230) && (y < 280)) {
			over2 = true;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x, int y) {
		if ((y > 180) && (y < 230)) {
			over1 = true;
		}
		if ((y > 230) && (y < 280)) {
			over2 = true;
		}
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	public boolean back() {
		game.changeScreen(TouchQuest.TITLE_SCREEN);
		return false;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseRequestSubmitted(java.lang.String)
	 */
	public void purchaseRequestSubmitted(String id) {
		button = "Back";
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseRequestFailed(java.lang.String)
	 */
	public void purchaseRequestFailed(String id) {
		button = " OK ";
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseFailed(java.lang.String, boolean)
	 */
	public void purchaseFailed(String id, boolean revert) {
		if (revert) {
			button = " OK ";
		} else {
			button = " OK ";
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseComplete(java.lang.String)
	 */
	public void purchaseComplete(String id) {
		button = " OK ";
	}

}
