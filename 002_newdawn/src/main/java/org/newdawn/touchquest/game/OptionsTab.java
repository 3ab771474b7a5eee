package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;

/**
 * A tab displaying and managing the optional control features
 * 
 *
 */
public class OptionsTab implements Tab {
	/** The containing game */
	private TouchQuest game;

	/**
	 * Create a new Options tab
	 * 
	 */
	public OptionsTab() {
	}
	
	public void setGame(TouchQuest game) {
		this.game = game;
	}
	
	/**
	 * @see Tab#getIcon()
	 */
	public int getIcon() {
		return 5;
	}
	

	/**
	 * @see Tab#setup(Model, GameContext)
	 */
	public void setup(Model model, GameContext g) {
	}

	/**
	 * @see Tab#show(Model)
	 */
	public void show(Model model) {
	}
	
	/**
	 * @see Tab#addMessage(String)
	 */
	public void addMessage(String message) {
	}
	
	/**
	 * @see Tab#displayMessage(String)
	 */
	public void displayMessage(String message) {
	}
	
	/**
	 * @see Tab#logic(Model)
	 */
	public void logic(Model model) {
	}
	
	/**
	 * @see Tab#draw(Model, GameContext)
	 */
	public void draw(Model model, GameContext g) {
		// This bottom bar, y 278 and down, holds Save Game on the left and Quit Session on the
		// right. mouseUp splits it at x 220.
		g.fillRect(0, 278, 400, 50, 0x000000);
		g.fillRect(26, 282, 188, 30, 0x666666);
		g.fillRect(226, 282, 188, 30, 0x666666);
		g.fillRect(30, 286, 180, 22, 0x999999);
		g.fillRect(230, 286, 180, 22, 0x999999);
		g.drawString("Save Game", 65, 302, Images.FONT,0xFFFFFF);
		g.drawString("Quit Session", 258, 302, Images.FONT,0xFFFFFF);
		
		g.drawString("DPAD", 30, 50, Images.FONT,0xFFFFFF);
		g.drawString("Log", 230, 50, Images.FONT, 0xFFFFFF);
		
		g.drawString("Music", 30, 90, Images.FONT,0xFFFFFF);
		g.drawString("Sound", 230, 90, Images.FONT,0xFFFFFF);

		g.drawString("Stop On", 30, 126, Images.FONT,0xFFFFFF);
		g.drawString("Hit", 30, 141, Images.FONT,0xFFFFFF);

		g.drawString("MoveLock", 230, 126, Images.FONT,0xFFFFFF);
		g.drawString("Support", 230, 141, Images.FONT,0xFFFFFF);

		g.drawString("Destroy", 30, 166, Images.FONT,0xFFFFFF);
		g.drawString("JunkLoot", 30, 181, Images.FONT,0xFFFFFF);

		// The Battery label and its toggle are drawn only where the context reports battery
		// support.
		if (g.supportsBattery()) {
			g.drawString("Battery", 230, 166, Images.FONT,0xFFFFFF);
		}
		g.drawString("Meter", 230, 181, Images.FONT,0xFFFFFF);
		
		g.drawString("IJKL", 30, 206, Images.FONT,0xFFFFFF);
		g.drawString("Keys", 30, 219, Images.FONT,0xFFFFFF);
		
		g.drawString("Vibrate", 230, 210, Images.FONT,0xFFFFFF);
		
		g.drawString("Monster", 30, 246, Images.FONT,0xFFFFFF);
		g.drawString("Info", 30, 259, Images.FONT,0xFFFFFF);

		// The DPAD setting is an int state rather than a flag, so it uses the multi-state switch.
		drawSwitch(g, 130, 30, game.isCursorsOn());
		drawToggle(g, 330, 30, game.isLogOn());
		drawToggle(g, 130, 70, game.isMusicOn());
		drawToggle(g, 330, 70, game.isSoundOn());
		drawToggle(g, 130, 116, game.isStopOnHit());
		drawToggle(g, 330, 116, game.isMoveLockSupported());
		drawToggle(g, 130, 156, game.ignoreJunkItems());
		if (g.supportsBattery()) {
			drawToggle(g, 330, 156, game.isShowingBattery());
		}
		drawToggle(g, 130, 196, game.useIJKL());
		drawToggle(g, 330, 196, game.useVibrate());
		drawToggle(g, 130, 236, game.isMonsterInfoEnabled());
	}
	
	private void drawCenter(GameContext g, String msg, int y) {
		g.drawString(msg, (440 - Images.FONT.getWidth(msg))/2, y, Images.FONT,0xFFFFFF);
	}
	
	/**
	 * Draw a toggle switch
	 * 
	 * @param g The graphics context
	 * @param x The x position
	 * @param y The y position
	 * @param on True if the switch is on
	 */
	private void drawToggle(GameContext g, int x, int y, boolean on) {
		// Toggles are 80 x 30 px, the same size checkToggle tests for taps.
		g.fillRect(x,y,80,30,0x666666);
		g.fillRect(x+4,y+4,72,22,0x999999);
		String txt = on ? "ON" : "OFF";		
		// The label is centred in the 80 px box: a 24 px wide "ON" starts at x + 28.
		g.drawString(txt, x+((80 - Images.FONT.getWidth(txt))/2), y+20, Images.FONT,0xFFFFFF);
	}

	/**
	 * Draw a multi-state switch
	 * 
	 * @param g The graphics context
	 * @param x The x position
	 * @param y The y position
	 * @param value The value to show
	 */
	private void drawSwitch(GameContext g, int x, int y, int value) {
		g.fillRect(x,y,80,30,0x666666);
		g.fillRect(x+4,y+4,72,22,0x999999);
		String txt = "OFF";
		// 10, 20 and 30 map to LEFT, RIGHT and CENTER. Any other value shows OFF.
		if (value == 10) {
			txt = "LEFT";
		}
		if (value == 20) {
			txt = "RIGHT";
		}
		if (value == 30) {
			txt = "CENTER";
		}
		g.drawString(txt, x+((80 - Images.FONT.getWidth(txt))/2), y+20, Images.FONT,0xFFFFFF);
	}
	
	/**
	 * Check the location of a toggle button
	 * 
	 * @param x The x position of the toggle
	 * @param y The y position of the toggle
	 * @param mx The x position of the mouse
	 * @param my The y position of the mouse
	 * @return True if the toggle should be altered
	 */
	private boolean checkToggle(int x, int y, int mx, int my) {
		// Bounds are strict, so a tap exactly on an edge does not count.
		if ((mx > x) && (mx < (x+80))) {
			if ((my > y) && (my < y+30)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * @see Tab#mouseUp(GameContext, Model, int, int)
	 */
	public void mouseUp(GameContext g, Model model, int x, int y) {
		// Nothing returns after the bottom bar is handled. No toggle reaches this band (the lowest
		// ends at y 266), so one tap never does both.
		if (y > 286) {
			if (x < 220) {
				game.saveGame(model.getMapIndex(), "Game Saved", 0xFFFFFF, true, true);
				Dialog dialog = new Dialog("Save","Player progress saved. / / Thanks for playing!","OK",167);
				
				game.showDialog(dialog);
			} else {
				game.showQuitDialog();
			}
		}
		
		// cycle the dpad setting: off, right, left, center
		if (checkToggle(130, 30, x, y)) {
			if (game.isCursorsOn() == 0) {
				// The cycle runs 0, 20, 10, 30, then back to 0. Any value outside it resets to 0.
				game.setCursorsOn(20);
			} else if (game.isCursorsOn() == 20) {
				game.setCursorsOn(10);
			} else if (game.isCursorsOn() == 10) {
				game.setCursorsOn(30);
			} else {
				game.setCursorsOn(0);
			}
		}
		// Each hit area matches the position its toggle is drawn at in draw. Change the two
		// together.
		if (checkToggle(130, 70, x, y)) {
			game.setMusicOn(!game.isMusicOn());
		}
		if (checkToggle(330, 70, x, y)) {
			game.setSoundOn(!game.isSoundOn());
		}
		if (checkToggle(330, 30, x, y)) {
			game.setLogOn(!game.isLogOn());
		}
		if (checkToggle(130, 116, x, y)) {
			game.setStopOnHit(!game.isStopOnHit());
		}
		if (checkToggle(330, 116, x, y)) {
			game.setMoveLockSupported(!game.isMoveLockSupported());
		}
		if (checkToggle(130, 156, x, y)) {
			game.setIgnoreJunkItems(!game.ignoreJunkItems());
		}
		if (checkToggle(330, 156, x, y)) {
			game.setShowBattery(!game.isShowingBattery());
		}
		if (checkToggle(130, 196, x, y)) {
			game.setIJKL(!game.useIJKL());
		}
		if (checkToggle(330, 196, x, y)) {
			game.setVibrate(!game.useVibrate());
		}
		if (checkToggle(130, 236, x, y)) {
			game.setMonsterInfoEnabled(!game.isMonsterInfoEnabled());
		}
	}

	/**
	 * @see Tab#mouseDragged(GameContext, int, int, int, int)
	 */
	public void mouseDragged(GameContext g, int sx, int sy, int x, int y) {
	}
	
	/**
	 * @see Tab#mouseDown(GameContext, Model, int, int)
	 */
	public void mouseDown(GameContext g, Model model, int x, int y) {
	}
	
	/**
	 * @see Tab#controlPressed(Model, int)
	 */
	public boolean controlPressed(Model model, int control) {
		return false;
	}
	
	/**
	 * @see Tab#back()
	 */
	public boolean back() {
		return false;
	}
	
	/**
	 * @see Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return false;
	}
}
