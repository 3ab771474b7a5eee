package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;

/**
 * Global game options
 *
 */
public class GlobalOptionsScreen implements Screen {
	/** The game instance of interest */
	private TouchQuest game;
	/** The option mouse is over */
	private int over = -1;

	/**
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	public void setup() {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#update(org.newdawn.touchapi.Game)
	 */
	public void update(Game game) {
		// game stays null until the first update, and draw and mouseReleased do nothing until
		// then.
		this.game = (TouchQuest) game;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(GameContext container) {
		if (game == null) {
			return;
		}
		
		container.drawString("OPTIONS", 158,32, Images.BIG_FONT, 0xFFFFFF);
		
		// desktop platform
		if (container.getPlatform() == 4) {
			container.drawString("Big Screen", 100,120, Images.FONT, 0xFFFFFF);
			container.drawString("Full Screen", 100,240, Images.FONT, 0xFFFFFF);
		}
		container.drawString("Hard Core Mode", 100,160, Images.FONT, 0xFFFFFF);
		container.drawString("Perma-death", 100,200, Images.FONT, 0xFFFFFF);
		
		if (container.getPlatform() == 4) {
			// Each toggle sits 20px above its label's baseline, e.g. the label at y=120 has its
			// toggle spanning 100 to 130.
			drawToggle(container, 300, 100, game.isBigMode());
			drawToggle(container, 300, 220, game.isFullScreen());
		}
		drawToggle(container, 300, 140, game.isHardcore());
		drawToggle(container, 300, 180, game.isPermadeath());
		
		container.fillRect(205,288, 88,30, 0x666666);
		container.fillRect(209,292, 80,22, 0x999999);
		container.drawString("Back", 225,308, Images.FONT, 0xFFFFFF);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		if (game == null) {
			return;
		}
		
		// Back hits when x is 201 to 299 and y is above 290, around the button drawn at 205 to
		// 293.
		if ((x > 200 & x < 300) && (y > 290)) {
			Sounds.playSound(Sounds.BUTTON);
			back();
			return;
		}

		// desktop platform
		if (game.getPlatform() == 4) {
			// Toggle rows are 40px apart and 30px tall, so one release flips at most one setting.
			if (checkToggle(300, 100, x, y)) {
				game.setBigMode(!game.isBigMode());
			}
			if (checkToggle(300, 220, x, y)) {
				game.setFullScreen(!game.isFullScreen());
			}
		}
		
		if (checkToggle(300, 140, x, y)) {
			game.setHardcore(!game.isHardcore());
		}
		if (checkToggle(300, 180, x, y)) {
			// Turning permadeath on goes through showPermaDeathDialog rather than the setter, but
			// turning it off is immediate.
			if (!game.isPermadeath()) {
				game.showPermaDeathDialog();
			} else {
				game.setPermadeath(false);
			}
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
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	public boolean back() {
		if (game != null) {
			// Returns false when no game has been set by update, so nothing changes.
			game.changeScreen(TouchQuest.TITLE_SCREEN);
			return true;
		}
		
		return false;
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x, int y) {
	}
	
	/**
	 * Draw the toggle in the on/off state
	 * 
	 * @param container The container holding this game
	 * @param x The x position of the toggle
	 * @param y The y position of the toggle
	 * @param on True if the toggle is in the on state
	 */
	private void drawToggle(GameContext container, int x, int y, boolean on) {
		container.fillRect(x,y, 80,30, 0x666666);
		container.fillRect(x+4,y+4, 72,22, 0x999999);
		String txt = on ? "ON" : "OFF";
		container.drawString(txt, x+((80-Images.FONT.getWidth(txt)) / 2),y+20, Images.FONT, 0xFFFFFF);
	}
	
	/**
	 * Check if we've clicked on the toggle
	 * 
	 * @param x The x position of the toggle
	 * @param y The y position of the toggle
	 * @param mx The x position the mouse is at
	 * @param my The y position the mouse is at
	 * @return True if the mouse is over the toggle
	 */
	private boolean checkToggle(int x, int y, int mx, int my) {
		if ((mx > x) && (mx < (x+80)) && (my > y) && (my < y+30)) {
			return true;
		}
		
		return false;
	}
}
