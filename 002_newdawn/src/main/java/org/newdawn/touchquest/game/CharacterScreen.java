package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.player.Statistics;

/**
 * The screen showing character selection
 * 
 */
public class CharacterScreen implements Screen {
	/** The index of the selected option */
	private int selected = -1;
	/** Information about the game save games */
	private SaveGame[] games = new SaveGame[10];
	
	/** The index of the option selected by the player */
	private int typeSelected = 0;
	/** The state of starting the selected game */
	private int start;
	/** The level to start in */
	private int startLevel;
	/** The actor selected for use in the game */
	private Actor actor;
	/** The ID of the overland map selected */
	private String overlandMapID;
	/** The models selection of X position on the overland map */
	private int overlandX;
	/** The models selection of Y position on the overland map */
	private int overlandY;
	/** True if the user is to be positioned on the stairs that go up */
	private boolean stairsUp;
	/** The version of the save game that will be used */
	private long version;
	/** The stop on hit option */
	private boolean stopOnHit;
	
	/** The game this screen is associated with */
	private TouchQuest quest;
	
	/** True if at least one save game was found */
	private boolean foundGame = false;
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	public void setup() {
		start = 0;
		
		// Every slot gets an empty SaveGame, so draw and the tap handling can call isEmpty()
		// without null checks.
		for (int i=0;i<10;i++) {
			games[i] = new SaveGame();
		}
	}
	
	/**
	 * Load existing game information
	 */
	private void loadGames() {
		for (int i=0;i<10;i++) {
			// Only slots that have stored data are replaced. Once any slot is found, foundGame
			// stays true.
			String saved = quest.load("game"+i);
			if (saved != null) {
				games[i] = SaveGame.decode(saved);
				foundGame = true;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#update(TouchQuest)
	 */
	public void update(Game game) {
		// quest is set only on the first update, which also loads the slots. Clearing it after a
		// game starts makes the next update reload them.
		if (quest == null) {
			quest = (TouchQuest) game;
			loadGames();
		}
		// start runs through these states: 0 is idle, and 1 is set by Continue. draw turns any
		// non-zero value into 2 after showing LOADING GAME, and update then starts the game and
		// moves to 3. This way the loading text is drawn at least once before configure runs.
		if (start == 2) {
			start = 3;
			
			games[selected] = new SaveGame(version, actor, startLevel, overlandMapID, overlandX, overlandY, stairsUp);
			games[selected].setStopOnHit(stopOnHit);
			quest.setSave("game"+selected);
			quest.configure(version, actor, startLevel, overlandMapID, overlandX, overlandY, stairsUp, stopOnHit);
			quest.changeScreen(null);
			quest = null;
		}
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(GameContext context) {
		if (start > 0) {
			context.drawString("LOADING GAME", 68, 32, Images.BIG_FONT, 0xffffff);
			start = 2;
			return;
		}
		
		context.drawString("SELECT SAVE GAME", 48, 32, Images.BIG_FONT, 0xffffff);
		
		if (!foundGame) {
			context.drawString("NO SAVE GAMES", 90, 160, Images.BIG_FONT, 0xcccccc);
		}
		
		for (int x=0;x<5;x++) {
			for (int y=0;y<2;y++) {
				// The slot index is x + y*5, so row 1, column 2 is slot 7. Cells are 80 pixels
				// apart, starting at (48,40).
				int hit = x+(y*5);
				if (!games[hit].isEmpty()) {
					Actor actor = games[hit].getActor();
					if (actor != null) {
						Images.CHARS.draw(context, 48+(x*80), 40+(y*80), 64, 64, actor.getPortrait());
					} else {
						Images.CHARS.draw(context, 48+(x*80), 40+(y*80), 64, 64, 163);
					}
					if (selected == x+(y*5)) {
						Images.CHARS.draw(context, 48+(x*80), 40+(y*80), 64, 64, 164);
					}
				}
			}
		}
		
		if (selected != -1) {
			SaveGame game = games[selected];
			if (!game.isEmpty()) {
				Actor actor = game.getActor();
				Statistics stats = actor.getStats();
				
				Images.CHARS.draw(context, 16, 210, 64, 64, actor.getPortrait());
				
				context.drawString("TIER", 90, 224, Images.FONT, 0xffffff);
				context.drawString(""+(game.getTier()+1), 180, 224, Images.FONT, 0xaaaaaa);
				context.drawString("HP", 90, 240, Images.FONT, 0xffffff);
				context.drawString(""+stats.getMaxHP(), 180, 240, Images.FONT, 0xaaaaaa);
				context.drawString("XP", 90, 256, Images.FONT, 0xffffff);
				context.drawString(stats.getXP()+"", 180, 256, Images.FONT, 0xaaaaaa);
				context.drawString("LEVEL", 90, 272, Images.FONT, 0xffffff);
				context.drawString(stats.getLevel()+"", 180, 272, Images.FONT, 0xaaaaaa);
					
				context.fillRect(276,198,188,30,0x666666);
				context.fillRect(276+4,202,180,22,0x999999);
				context.drawString(" Delete Game",276+20,218,Images.FONT,0xffffff);

				context.fillRect(276,238,188,30,0x666666);
				context.fillRect(276+4,242,180,22,0x999999);
				context.drawString("  Copy Game",276+20,258,Images.FONT,0xffffff);

				context.fillRect(276,278,188,30,0x666666);
				context.fillRect(276+4,282,180,22,0x999999);
				context.drawString("Continue Game", 276+20, 298, Images.FONT, 0xffffff);
			}
		}
		
		if (selected == -1) {
			context.fillRect(205, 320-32, 88, 30, 0x666666);
			context.fillRect(209, 292, 80, 22, 0x999999);
			context.drawString("Back", 225, 308, Images.FONT, 0xffffff);
		}
	}
	
	/**
	 * Attempt to copy the current game into a spare slot
	 * 
	 * @param game The game to be copied
	 */
	public void copyGame(SaveGame game) {
		// The first slot with no actor counts as free.
		int slot = -1;
		for (int i=0;i<10;i++) {
			if (games[i].getActor() == null) {
				slot = i;
				break;
			}
		}
		
		if (slot == -1) {
			Dialog dialog = new Dialog("Failed","No free slots to save in","OK", 167);
			quest.showDialog(dialog);
		} else {
			quest.configure(version, actor, startLevel, overlandMapID, overlandX, overlandY, stairsUp, game.getStopOnHit());
			Model model = quest.getModel();
			SaveGame copy = new SaveGame(model.getVersion(), model.getPlayer(), model.getMapIndex(), model.getOverlandMap().getID(), model.getOverlandX(), model.getOverlandY(), model.getLastStairsUp());
			copy.setStopOnHit(game.getStopOnHit());
			
			// The copy is written and then read back, so the slot holds the same decoded form that
			// loadGames would produce.
			quest.save("game"+slot, copy.encode(), true);
			games[slot] = SaveGame.decode(quest.load("game"+slot));
			
			Dialog dialog = new Dialog("Success","Game Save Copied","OK", 167);
			quest.showDialog(dialog);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		// Back is only reachable with nothing selected, for a tap below y=290 with x from 201 to
		// 299.
		if (selected == -1) {
			if ((x > 200) & (x < 300)) {
				if (y > 290) {
					Sounds.playSound(Sounds.BUTTON);
					back();
					return;
				}
			}
		}
		
		if (selected != -1) {
			Sounds.playSound(Sounds.BUTTON);
			SaveGame game = games[selected];
			
			if (game.isEmpty()) {
				selected = -1;
				return;
			}
			
			// In the right column, above 278 is Continue, 239 to 278 is Copy and 209 to 238 is
			// Delete. Taps at 208 or above fall through to the grid hit test.
			if (x > 276) {
				if (y > 278) {
					if (selected >= 0) {
						start = 1;
					}
					return;
				} else if (y > 238) {
					DialogListener listener = new DialogListener() {
						public void optionSelected(Dialog dialog, String selectedOption, int index) {
							if (index == 0) {
								// This reads selected at the moment the option is chosen.
								copyGame(games[selected]);
							}
						}
					};
					
					Dialog dialog = new Dialog("Copy?","Are you sure want to copy this game to a free slot?.",new String[] {"Copy","Cancel"}, 167, listener);
					quest.showDialog(dialog);
					
					return;
				} else if (y > 208) {
					DialogListener listener = new DialogListener() {
						public void optionSelected(Dialog dialog, String selectedOption, int index) {
							if (index == 0) {
								games[selected] = new SaveGame();
								// The slot is cleared both in memory and in storage.
								quest.save("game"+selected, "", true);
								selected = -1;
							}
						}
					};
					
					Dialog dialog = new Dialog("Delete?","Are you sure want to delete this game? All progress will be lost.",new String[] {"Delete","Cancel"}, 167, listener);
					quest.showDialog(dialog);
					
					return;
				}
			}
		}
		
		// The origin is subtracted and checked before dividing because integer division rounds
		// toward zero. -30/80 would give 0 and wrongly hit the first cell. For example, a tap at
		// (300,150) gives 252/80=3 and 110/80=1, which is slot 8.
		x -= 48;
		if (x < 0) {
			selected = -1;
			return;
		}
		x /= 80;
		y -= 40;
		if (y < 0) {
			selected = -1;
			return;
		}
		y /= 80;
		if ((x < 0) || (y < 0) || (x >= 5) || (y >= 2)) {
			selected = -1;
			return;
		}

		Sounds.playSound(Sounds.BUTTON);
		int hit = x+(y*5);
		selected = hit;
		
		SaveGame game = games[selected];
		if (!game.isEmpty()) {
			// These fields are kept so that Continue can rebuild the save in update. Picking an
			// empty slot clears the selection instead.
			actor = game.getActor();
			startLevel = game.getTier();
			overlandMapID = game.getOverlandMapID();
			overlandX = game.getOverlandX();
			overlandY = game.getOverlandY();
			version = game.getVersion();
			stairsUp = game.getStairsUp();
			stopOnHit = game.getStopOnHit();
		} else {
			selected = -1;
		}
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	public void enter() {
		start = 0;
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
		if (quest != null) {
			quest.changeScreen(TouchQuest.TITLE_SCREEN);
			return true;
		}
		return false;
	}
}
