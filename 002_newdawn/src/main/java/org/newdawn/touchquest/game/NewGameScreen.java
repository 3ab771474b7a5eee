package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.util.Util;

/**
 * A screen shown to capture the new game data
 * 
 *
 */
public class NewGameScreen implements Screen {
	/** The main game */
	private TouchQuest game;
	/** The list of games they can load */
	private SaveGame[] games = new SaveGame[10];
	/** The selected game index */
	private int selected = -1;
	/** The creation state: 0 choosing, 1 class chosen, 2 creating, 3 created */
	private int start;
	/** The index of the chosen class */
	private int newType;
	
	
	/**
	 * Each time the screen is entered it starts back at the class choice.
	 */
	public void enter() {
		start = 0;
	}
	
	/**
	 * @see Screen#setup()
	 */
	public void setup() {
		for (int i=0;i<games.length;i++) {
			games[i] = new SaveGame();
		}
	}
	
	/**
	 * Load the game information
	 */
	private void loadGames() {
		for (int i=0;i<games.length;i++) {
			// Slots are stored under the keys "game0" to "game9". The first empty one becomes the
			// slot for the new game.
			String data = game.load("game"+i);
		
			if ((data != null) && (data.length() > 0)) {
				games[i] = SaveGame.decode(data);
			} else {
				if (selected == -1) {
					selected = i;
				}
			}
		}
		
		// If every slot is taken, the screen shows a notice and returns to the title screen.
		if (selected == -1) {
			Dialog dialog = new Dialog("No Space","There are no free save game slots!","OK",167);
			
			game.showDialog(dialog);
			back();
		}
	}
	
	/**
	 * @see Screen#update(Game)
	 */
	public void update(Game g) {
		// The game is captured on the first update, and the slot list is loaded then.
		if (game == null) {
			game = (TouchQuest) g;
			loadGames();
		}
		
		if (start == 2) {
			// The state moves to 3 before the work starts, so a successful creation runs only
			// once.
			start = 3;
			ActorType type = ActorTypes.getByID(newType);
			if (type != null) {
				Actor actor = new Actor(null, type, true);
				
				int map = 0;
				System.out.println("Creating new save game: "+actor+","+map);
				
				// SaveGame and configure receive the same starting values; keep the two calls in
				// step.
				games[selected] = new SaveGame(10L,
											   		actor,
											   		map,"aria",-1,-1,false);
				game.save("game"+selected, games[selected].encode());
				game.setSave("game"+selected);
				game.configure(10L,
						   		actor, map,"aria",-1,-1,false,newType != 0);
				
				game.changeScreen(null);
				// Clearing game makes the next visit load the slots again.
				game = null;
			}
		}
	}
	
	private void drawPage(GameContext g, Image tile, String name, String desc, int y) {
		g.fillRect(41,y-8,408,76,0x666666);
		g.fillRect(45,y-4,400,68,0x999999);
		
		g.drawImage(tile, 50,y-2,64,64);
		
		g.drawString(name, 130, y+13, Images.FONT, 0xFFFFFF);
		
		ActorType type = ActorTypes.getByName(name);
		// The class name must match an actor type name; the portrait comes from that type.
		Images.CHARS.draw(g, 370, y-2, 64,64, type.getTile());
		
		for (int i=0;i<3;i++) {
			g.drawString(Util.split(desc,i,24), 130, y+30+(i*14), Images.FONT, 0x00);
		}
	}
	
	/**
	 * @see Screen#draw(GameContext)
	 */
	public void draw(GameContext g) {
		if (start > 0) {
			g.drawString("CREATING GAME", 98, 32, Images.BIG_FONT,0xFFFFFF);
			// Setting state 2 here means "CREATING GAME" is painted before update does the
			// creation work.
			start = 2;
			return;
		}
		
		g.drawString("CHOOSE YOUR CLASS", 42, 32, Images.BIG_FONT,0xFFFFFF);
	
		drawPage(g, Images.CHARS.getImage(160), "Warrior", "A master of melee combat, expert in bladed weapons.", 50);
		drawPage(g, Images.CHARS.getImage(162), "Archer", "An expert in ranged weapons and light weight combat", 130);
		drawPage(g, Images.CHARS.getImage(161), "Wizard", "Educated in the mysterious arts of magic", 210);
		
		g.fillRect(205, 288, 88, 30, 0x666666);
		g.fillRect(209, 292, 80, 22, 0x999999);
		g.drawString("Back", 225, 308, Images.FONT, 0xFFFFFF);
	}

	/**
	 * @see Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x, int y) {
	}
	
	/**
	 * @see Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		// The Back button spans x 200 to 300 and y above 290.
		if ((x > 200) & (x < 300)) {
			if (y > 290) {
				Sounds.playSound(Sounds.BUTTON);
				back();
				return;
			}
		}
		
		// Rows are 80 px tall starting at y 50: y 140 gives (140 - 50) / 80 = 1, which is Archer.
		// The row index is used as the actor type id in update, so the row order must match those
		// ids.
		newType = (y - 50) / 80;
		Sounds.playSound(Sounds.BUTTON);
		// Above y 50 (the title) and from row 3 down there is no class, so a tap there plays the
		// sound and changes nothing.
		if ((y >= 50) && (newType < 3)) {
			start = 1;
		}
	}

	/**
	 * @see Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int sx, int sy, int x, int y) {
	}
	
	/**
	 * @see Screen#back()
	 */
	public boolean back() {
		if (game != null) {
			game.changeScreen(TouchQuest.TITLE_SCREEN);
			return true;
		}
		
		return false;
	}
}
