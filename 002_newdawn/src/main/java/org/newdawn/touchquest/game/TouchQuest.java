package org.newdawn.touchquest.game;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.LoginPromptListener;
import org.newdawn.touchapi.Sound;
import org.newdawn.touchapi.http.HttpPoster;
import org.newdawn.touchapi.xml.VerboseRuntimeException;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.data.DynamicLocations;
import org.newdawn.touchquest.data.Levels;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.Task;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.Quests;
import org.newdawn.touchquest.data.Shops;
import org.newdawn.touchquest.data.ViewType;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Mixture;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.PetTypes;
import org.newdawn.touchquest.data.common.SkillRecord;
import org.newdawn.touchquest.data.common.TreasureMapRecord;
import org.newdawn.touchquest.data.map.LoadedMap;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.towns.OverlandMap;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.script.Scripts;
import org.newdawn.touchquest.util.Util;
import org.newdawn.touchquest.util.UtilProperties;

/**
 * The main game class for Legends of Yore
 */
public class TouchQuest implements ModelContext, Game, LoginPromptListener {
	/** A property representing that big mode is enabled */
	private static final String BIG_MODE = "big.mode";
	/** A property representing that hard core mode is enabled */
	private static final String HARDCORE_MODE = "hard.core";
	/** A property representing that perma death is enabled */
	private static final String PERMADEATH = "perma.death";
	/** Flag indicating no cursor is displayed */
	public static final int CURSORS_OFF = 0;
	/** Flag indicating cursor are displayed on the left */
	public static final int CURSORS_LEFT = 10;
	/** Flag indicating cursor are displayed on the right */
	public static final int CURSORS_RIGHT = 20;
	/** Flag indicating cursor are displayed in the center */
	public static final int CURSORS_CENTER = 30;
	/** THe item name for upgrades */
	private static final String ITEM_NAME = "upgrade";
	/** The overall main screen with the logo */
	public static final Screen TITLE_SCREEN = new TitleScreen();
	/** The screen showing the currently selected account properties */
	public static final Screen ACCOUNT_SCREEN = new AccountScreen();
	/** The screen showing the game options */
	public static final Screen GLOBAL_OPTIONS_SCREEN = new GlobalOptionsScreen();
	/** The store url where games are saved */
	private static final String STORE_URL = "https://store.example/store";
	/** The time interval between movements when moving around the board */
	private static final int MOVE_TIMER_INTERVAL = 5;
	/** The time interval before the first movements */
	private static final int MOVE_TIMER_INITIAL = 15;
	/** The special screen that lets users upgrade */
	public static UScreen U_SCREEN;
	/** The special screen that lets users support the game or activate it */
	public static BScreen B_SCREEN;
	
	/** The game context provided by the runtime */
	private GameContext context;
	/** The model the game will display */
	private Model model;
	/** The tab used to display user settings */
	private OptionsTab logTab = new OptionsTab();
	/** The tab that represents the dungeon play (i.e. most of the game */
	private DungeonTab dungeonTab = new DungeonTab();
	/** The tab that allows the player to check the map */
	private MapTab mapTab = new MapTab();
	/** The list of tabs to be displayed */
	private Tab[] tabs = new Tab[] {
		dungeonTab,
		new StatisticsTab(),
		new InventoryTab(),
		mapTab,
		logTab
	};
	/** The currently active tab */
	private Tab currentTab;
	/** The last tab made active */
	private Tab lastTab;
	/** The timer used to trigger the end of the toast display */
	private int toastTimer;
	/** The currently active screen thats above the game */
	private Screen screen;
	/** The currently displayed dialog, null is no dialog */
	private Dialog dialog = null;
	/** The last save used in the game */
	private String lastSave;
	/** The remote save game properties from an online save */
	private UtilProperties remoteSaves = new UtilProperties();
	/** The username used for online gaming */
	private String username;
	/** The password used for online gaming */
	private String password;
	/** True if we're logged in */
	private boolean loggedIn;
	/** True if we're in the process of logging in */
	private boolean loggingIn;
	/** The number of calls to update before we actually try and login */
	private int loggingInCount = 0;
	/** True if the login process is trying to create a new user */
	private boolean createAccount;
	/** True if we failed to create an account */
	private boolean failedCreate;
	/** The first reason for a failure */
	private String reason1 = "";
	/** The second reason for a failure */
	private String reason2 = "";
	/** The placement mode of the on screen cursors */
	private int cursorsOn = CURSORS_OFF;
	/** True if the music is on */
	private boolean musicOn = false;
	/** True if the sound effects are on */
	private boolean soundOn = false;
	/** True if the mouse is down */
	private boolean mouseDown;
	/** True if the move lock is supported */
	private boolean moveLockSupported = false;
	/** True if the move lock is on */
	private boolean moveLock = false;
	/** True if junk items should be ignored */
	private boolean ignoreJunkItems = false;
	/** The time until next move */
	private int moveTimer = -1;
	/** The command if the next move */
	private int moveRepeat;
	/** True if the mouse release registered outside a dialog - prevents and issues */
	private boolean mouseReleasedBeforeDialog = true;
	/** The screen offset x and y - used when the screen size is too big */
	private int screenOffsetX, screenOffsetY;
	/** The number of cycles counted before loading starts at 3, set to 10 once loading is done */
	private int loadCycleCount;
	/** Indicates if we're in stash mode */
	private boolean stashing;
	/** The current mode we're stashing in */
	private boolean stashMode;
	/** True if the game log should be shown */
	private boolean gameLogOn = true;
	/** True if the battery meter should be shown */
	private boolean showBattery = false;
	/** True if the device should vibrate when shaken */
	private boolean vibrate = true;
	/** True if long presses show monster info and toggle the pet's waiting */
	private boolean monsterInfoEnabled = true;
	/** The offset into the stash at which stashed items are placed */
	private int stashOffset;
	/** The page currently displayed quick slots */
	private int quickSlotPage;
	/** True if the auto moves should/shouldn't stop when hit */
	private boolean stopOnHit = false;
	/** The list of things to load in game */
	private ArrayList<Runnable> loadables = new ArrayList<Runnable>();
	/** True if the UI should be invisible */
	private boolean ui;
	/** The music currently playing */
	private Sound currentMusic;
	/** The music most recently requested */
	private Sound lastRequestedMusic;

	private void startMusic(Sound music) {
		lastRequestedMusic = music;
		if (currentMusic == music) {
			return;
		}
		if (currentMusic != null) {
			currentMusic.stop();
		}
		if (isMusicOn()) {
			currentMusic = music;
			currentMusic.loop();
		}
	}
	
	private void stopMusic() {
		if (currentMusic != null) {
			currentMusic.stop();
			currentMusic = null;
		}
	}
	
	/**
	 * Get the page of quick slots current displayed
	 * 
	 * @return The page of quick squares displayed
	 */
	public int getQuickSlotPage() {
		return quickSlotPage;
	}
	
	/**
	 * Set the page of quick slots to display
	 * 
	 * @param page The page to display
	 */
	public void setQuickSlotPage(int page) {
		this.quickSlotPage = page;
	}
	
	/**
	 * Move to the next page of quick slots
	 */
	public void nextSlotPage() {
		quickSlotPage++;
		if (quickSlotPage > 2) {
			quickSlotPage = 0;
		}
	}
	
	/**
	 * Add and effect to be shown
	 * 
	 * @param effect The effec t to start showing
	 */
	public void addEffect(Effect effect) {
		dungeonTab.addEffect(effect);
	}
	
	/**
	 * Get the model we're dealing with
	 * 
	 * @return The model the game is operating from
	 */
	public Model getModel() {
		return model;
	}
	
	/**
	 * Change the current screen
	 * 
	 * @param screen The new screen to be displayed
	 */
	public void changeScreen(Screen screen) {
		this.screen = screen;
		if (screen != null) {
			screen.setup();
			screen.enter();
		} else {
			clearToast();
			this.currentTab = tabs[0];
		}
	}
	
	/**
	 * Load the game
	 * 
	 * @param c The game context provided by the container
	 */
	public void setup(GameContext c) {
		context = c;
		if (isBigMode()) {
			setBigMode(true);
		}
		context.getUUID();
		Util.init(context);
		
		if ((context.getID().endsWith("ull")) && (context.getID().startsWith("org"))) {
			complete();
		}
		
		cursorsOn = ((context.getPlatform() == GameContext.APPLET) || (context.getPlatform() == GameContext.DESKTOP)) ? CURSORS_OFF : CURSORS_RIGHT;
		loadOptions();
		
		logTab.setGame(this);
		Images.preinit(context);
		Sounds.setSoundOn(soundOn);
		
		final LoadingScreen loadingScreen = new LoadingScreen();
		loadables.add(new Runnable() {
			public void run() {
				loadingScreen.setMessage("Loading sounds and music..");
				try {
					Sounds.doRemotes(context);
					Sounds.setup(context);
					if (musicOn) {
						startMusic(Sounds.TITLE);
					}
				} catch (Throwable e) {
					throw new VerboseRuntimeException("Unable to load data files: ", e);
				}
			}
		});

		loadables.add(new Runnable() {
			public void run() {
				loadingScreen.setMessage("Loading images..");
				Images.setup(context);
			}
		});
		
		loadables.add(new Runnable() {
			public void run() {
				loadingScreen.setMessage("Starting Legends of Yore..");
				try {
					ItemTypes.load(context, "itemtypes.xml");
					ActorTypes.load(context, "actortypes.xml", isHardcore());
					PetTypes.load(context, "pets.xml");
				} catch (IOException e) {
					throw new VerboseRuntimeException("Unable to load data files: ", e);
				}
			}
		});
		loadables.add(new Runnable() {
			public void run() {
				try {
					Scripts.load(context);
					Levels.load(context, "levels.xml");
					Shops.init(context);
					DynamicLocations.init(context);
				} catch (IOException e) {
					throw new VerboseRuntimeException("Unable to load data files: ", e);
				}
			}
		});
		loadables.add(new Runnable() {
			public void run() {
				try {
					Quests.load(context, "quests/quests.xml");
					U_SCREEN = new UScreen(TouchQuest.this);
					B_SCREEN = new BScreen(TouchQuest.this);
					context.setPurchaseListener(U_SCREEN);
				} catch (IOException e) {
					throw new VerboseRuntimeException("Unable to load data files: ", e);
				}
			}
		});
		loadables.add(new Runnable() {
			public void run() {
				System.out.println("Loading Model");
				model = new Model(TouchQuest.this);
				
				for (int i=0;i<tabs.length;i++) {
					tabs[i].setGame(TouchQuest.this);
					tabs[i].setup(model, context);
				}
				currentTab = tabs[0];
				
				changeScreen(new TitleScreen());
			}
		});
		
		changeScreen(loadingScreen);
	}

	private void load(GameContext context) {
		if (loadables.size() > 0) {
			loadables.remove(0).run();
		} else {
			loadCycleCount = 10;
		}
	}

	/**
	 * Clear the help message
	 */
	private void clearToast() {
		for (int i=0;i<tabs.length;i++) {
			tabs[i].displayMessage(null);
		}
	}
	
	/**
	 * Update the game state once per frame
	 */
	public void update() {
		if (loadCycleCount < 3) {
			loadCycleCount++;
			return;
		} else if (loadCycleCount == 3) {
			load(context);
		}
		
		if (moveTimer > 0) {
			moveTimer--;
			if (moveTimer == 0) {
				moveTimer = MOVE_TIMER_INTERVAL;
				controlPressed(moveRepeat);
			}
		}
		if (loggingIn) {
			loggingInCount--;
			if (loggingInCount >= 0) {
				return;
			}
			
			try {
				remoteSaves = loadProperties();
				if (createAccount) {
					if (!failedCreate) {
						for (int i=0;i<10;i++) {
							String key = "game"+i;
							String value = context.load(key);
							if ((value != null) && (value.length() > 0)) {
								remoteSaves.setProperty(key, value);
							}
						}
					
						saveProperties(remoteSaves);
					}
				} else {
					// merge the local and remote saves, keeping the newest of each
					for (int i=0;i<10;i++) {
						String key = "game"+i;
						String remote = remoteSaves.getProperty(key);
						String local = context.load(key);
						
						if (remote == null) {
							remote = "";
						}
						if (local == null) {
							local = "";
						}
						
						if ((remote.length() == 0) && (local.length() != 0)) {
							remoteSaves.setProperty(key,local);
						}
						if ((local.length() == 0) && (remote.length() != 0)) {
							context.save(key,remote);
						}
						
						if ((local.length() > 0) && (remote.length() > 0)) {
							SaveGame rs = SaveGame.decode(remote);
							SaveGame ls = SaveGame.decode(local);
							
							if (ls.getVersion() > rs.getVersion()) {
								remoteSaves.setProperty(key,local);
							} else {
								context.save(key,remote);
							}
						}
					}
					saveProperties(remoteSaves);
				}
			} catch (IOException e) {
				e.printStackTrace();
				loggedIn = false;
				failedCreate = true;
				reason1 = "Failed to connect to server";
				reason2 = "Check internet connection.";
			}
			loggingIn = false;
			return;
		}
		
		if (screen != null) {
			screen.update(this);
		} else if (dialog != null) {
			return;
		} else {
			logic();
			if (toastTimer > 0) {
				toastTimer--;
				if (toastTimer < 1) {
					clearToast();
				}
			}
		}
	}
	
	/**
	 * Update the game logit
	 */
	public void logic() {
		if ((currentTab != dungeonTab) && (currentTab != null)) {
			currentTab.logic(model);
		}
		dungeonTab.logic(model);
	}

	/**
	 * Draw the game
	 */
	public void draw() {
		screenOffsetX = (context.getScreenWidth() - 480)/2;
		screenOffsetY = (context.getScreenHeight() - 320)/2;
		
		if (screenOffsetX != 0) {
			Actor.MAX_SEARCH_DISTANCE = 30;
		}
		
		if (failedCreate) {
			String msg = reason1;
			if (reason1 != null) {
				context.drawString(msg, (480 - Images.FONT.getWidth(msg))/2, 150, Images.FONT, 0xffffff);
			}
			if (reason2 != null) {
				msg = reason2;
				context.drawString(msg, (480 - Images.FONT.getWidth(msg))/2, 180, Images.FONT, 0xffffff);
			}
			
			msg = "Touch to Continue";
			context.drawString(msg, (480 - Images.FONT.getWidth(msg))/2, 220, Images.FONT, 0xffffff);
			return;
		}
		if (loggingIn) {
			String msg = "Loading Games...";
			context.drawString(msg, (480 - Images.BIG_FONT.getWidth(msg))/2, 150, Images.BIG_FONT, 0xffffff);
			return;
		}
		if (screen != null) {
			context.translate(screenOffsetX, screenOffsetY);
			screen.draw(context);
			context.translate(-screenOffsetX, -screenOffsetY);
		} else {
			if (!currentTab.supportsBigScreen()) {
				context.translate(screenOffsetX, screenOffsetY);
			}
			currentTab.draw(model, context);
			if (!currentTab.supportsBigScreen()) {
				context.translate(-screenOffsetX, -screenOffsetY);
			}
			
			renderGUI();
		}
		renderDialog();
	}
	
	public boolean renderUI() {
		return !ui;
	}
	
	/**
	 * Render the core buttons to the screen
	 */
	private void renderGUI() {
		if (ui) {
			return;
		}
		
		for (int i=0;i<tabs.length-1;i++) {
			Images.ICONS.draw(context, context.getScreenWidth()-52, 4+i*48, tabs[i].getIcon());
			
			if (tabs[i] == currentTab) {
				Images.ICONS.draw(context, context.getScreenWidth()-52, 4+i*48, 4);
			}
		}
		
		Actor player = model.getPlayer();
		context.drawImage(player.getImage(), context.getScreenWidth()-44,12);
		
		if (moveLock) {
			context.drawImage(Images.ITEMS.getImage(75), context.getScreenWidth()-44,12);
		}
		
		if (player.showDamage()) {
			String txt = ""+player.getLastDamage();
			int tile = 64;
			if (player.getLastDamage() < 0) {
				tile = 65;
				txt = ""+(-player.getLastDamage());
			}
			if (player.getLastDamage() == 0) {
				tile = 66;
			}
			if (player.getLastDamageSpecial()) {
				tile = 71;
			}
			if (player.getLastDamageKill()) {
				tile = 72;
			}
			
			context.drawImage(Images.ITEMS.getImage(tile), context.getScreenWidth()-44,12);
			context.drawString(txt, context.getScreenWidth()-44+(32-Images.FONT.getWidth(txt))/2,34, Images.FONT, 0xFFFFFF);
		}
		
		if (currentTab == dungeonTab) {
			Images.ICONS.draw(context, context.getScreenWidth()-52,4, player.busy() ? 6 : 7);
			if (moveLock) {
				context.drawImage(Images.ITEMS.getImage(75), context.getScreenWidth()-44,12);
			}
			
			if (cursorsOn != CURSORS_OFF) {
				if (cursorsOn == CURSORS_CENTER) {
					Images.ICONS.draw(context, (context.getScreenWidth()-40)/2 - 20 - 120,context.getScreenHeight()/2 - 20, 13);
					Images.ICONS.draw(context, (context.getScreenWidth()-40)/2 - 20 + 120,context.getScreenHeight()/2 - 20, 15);
					Images.ICONS.draw(context, (context.getScreenWidth()-40)/2 - 20,context.getScreenHeight()/2 - 20 + 120, 14);
					Images.ICONS.draw(context, (context.getScreenWidth()-40)/2 - 20,context.getScreenHeight()/2 - 20 - 120, 12);
				} else {
					int x = context.getScreenWidth() - 144 - 20;
					
					if (cursorsOn == CURSORS_LEFT) {
						x = 50;
					}
					
					Images.ICONS.draw(context, x, context.getScreenHeight()-44, 13);
					Images.ICONS.draw(context, x+48, context.getScreenHeight()-44, 14);
					Images.ICONS.draw(context, x+96, context.getScreenHeight()-44, 15);
					Images.ICONS.draw(context, x+48, context.getScreenHeight()-92, 12);
				}
			}
		}
		int i=4;
		Images.ICONS.draw(context, context.getScreenWidth()-52, 4+i*48, tabs[i].getIcon());
		
		if (tabs[i] == currentTab) {
			Images.ICONS.draw(context, context.getScreenWidth()-52, 4+i*48, 4);
		}
	}

	/**
	 * Check if the move lock is supported
	 * 
	 * @return True if the move lock is supported
	 */
	public boolean isMoveLockSupported() {
		return moveLockSupported;
	}
	
	/**
	 * Check if the move lock is currently on
	 * 
	 * @return True if the move lock is currently on
	 */
	public boolean isMoveLock() {
		return moveLock;
	}
	
	/**
	 * Render the dialog currently being displayed (if any)
	 */
	private void renderDialog() {
		if (dialog != null) {
			context.translate(screenOffsetX, screenOffsetY);
			dialog.render(context);
			context.translate(-screenOffsetX, -screenOffsetY);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.data.ModelContext#viewChanged(org.newdawn.touchquest.data.ViewType)
	 */
	public void viewChanged(ViewType type) {
		
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#viewUpdated()
	 */
	public void viewUpdated() {
		
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#displayMessage(java.lang.String, int, boolean)
	 */
	public void displayMessage(String message, int col, boolean fade) {
		if (fade) {
			if (!gameLogOn) {
				return;
			}
		} 
		
		toastTimer = 100;

		currentTab.displayMessage(message);
		logTab.addMessage(message);

		dungeonTab.displayMessage(message, col, fade);
	}
	
	/**
	 * Check if the main mouse button is down user the cursor controls. Used 
	 * to loop through movement even when no mouse transitions are occuring.
	 * 
	 * @return True if the main mouse button is down
	 */
	public boolean isMouseDown() {
		return mouseDown;
	}
	
	/**
	 * Notification that the mouse has been released
	 * 
	 * @param x The x location of the release
	 * @param y The y location of the release
	 */
	public void mouseUp(int x, int y) {
		if (currentTab != dungeonTab) {
			dungeonTab.clearDragging();
		}
		mouseDown = false;
		moveTimer = -1;
		
		if (!mouseReleasedBeforeDialog) {
			mouseReleasedBeforeDialog = true;
			return;
		}
		if (failedCreate) {
			failedCreate = false;
			return;
		}
		
		if (dialog != null) {
			dialog.mousePressed(this, model, x-screenOffsetX, y-screenOffsetY);
			return;
		}
	
		if (screen != null) {
			screen.mouseReleased(x-screenOffsetX, y-screenOffsetY);
			return;
		}
		
		if (x > context.getScreenWidth() - 52) {
			int tab = y / 48;
			if (tab < tabs.length) {
				if (model.getTargetSelectionListener() != null) {
					return;
				}
				if (tab > 0) {
					clearToast();
					moveToTab(tab);
					return;
				}
				if (tab == 0) {
					if (currentTab == dungeonTab) {
						model.skipTurn();
						return;
					} else {
						clearToast();
						moveToTab(tab);
						return;
					}
				}
			}
			if (isCursorsOn() == TouchQuest.CURSORS_RIGHT) {
				return;
			}
		} 
		
		if ((currentTab == dungeonTab) && (cursorsOn != CURSORS_OFF)) {
			int xp = x - (context.getScreenWidth() - 144 - 20);
			int yp = y - (context.getScreenHeight() - 92);
			
			xp = xp / 48;
			yp = yp / 48;
			
			if (cursorsOn == CURSORS_LEFT) {
				if (cursorsOn == CURSORS_LEFT) {
					xp = x - 50;
					yp = y - (context.getScreenHeight() - 92);
					
					if (xp < 0) {
						xp = -1000;
					}

					xp = xp / 48;
					yp = yp / 48;
				}
			}
			
			if (cursorsOn == CURSORS_CENTER) {
				xp = -1;
				yp = -1;
				
				if (close(x,y, (context.getScreenWidth()-40)/2 - 20 - 120,context.getScreenHeight()/2 - 20, 30)) {
					xp = 0;
					yp = 1;
				}
				if (close(x,y, (context.getScreenWidth()-40)/2 - 20 + 120,context.getScreenHeight()/2 - 20, 30)) {
					xp = 2;
					yp = 1;
				}
				if (close(x,y, (context.getScreenWidth()-40)/2 - 20,context.getScreenHeight()/2 - 20 + 120, 30)) {
					xp = 1;
					yp = 1;
				}
				if (close(x,y, (context.getScreenWidth()-40)/2 - 20,context.getScreenHeight()/2 - 20 - 120, 30)) {
					xp = 1;
					yp = 0;
				}
			}
			
			if ((xp == 1) && (yp == 0)) {
				return;
			}
			if ((xp == 0) && (yp == 1)) {
				return;
			}
			if ((xp == 1) && (yp == 1)) {
				return;
			}
			if ((xp == 2) && (yp == 1)) {
				return;
			}
			if ((xp == 2) && (yp == 0)) {
				return;
			}
		}
		
		if (!currentTab.supportsBigScreen()) {
			x -= screenOffsetX;
			y -= screenOffsetY;
		}
		currentTab.mouseUp(context, model, x, y);
	}

	/**
	 * Switch to one of the current main tabs
	 * 
	 * @param tab The tab to move to
	 */
	public void moveToTab(int tab) {
		if (tab >= tabs.length) {
			return;
		}
		if ((stashing) && (tab == 2)) {
			switchStash(!stashMode);
			return;
		}
		
		stashing = false;
		if (currentTab != tabs[tab]) {
			recordLastTab(currentTab);
			
			currentTab = tabs[tab];
			currentTab.show(model);
		} else {
			if (lastTab != null) {
				currentTab = lastTab;
				currentTab.show(model);
			}
		}
	}

	/**
	 * Record the last tab selected
	 * 
	 * @param tab The last tab to have been selected
	 */
	private void recordLastTab(Tab tab) {
		for (int i=0;i<tabs.length;i++) {
			if (tabs[i] == tab) {
				lastTab = tab;
			}
		}
		if (tab == null) {
			lastTab = null;
		}
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#showContainer(int, java.lang.String, org.newdawn.touchquest.data.player.Inventory)
	 */
	public void showContainer(int icon, String type, Inventory inventory) {
		int width = 4;
		int height = 4;
		
		if (icon != 82) {
			Sounds.playSound(Sounds.DOOR);
		}
		setTab(new InventoryTab(this, icon, type, inventory, model, width, height));
	}
	
	/**
	 * Set the current tab (creating a transient tab)
	 * 
	 * @param tab The tab to make active
	 */
	public void setTab(Tab tab) {
		stashing = false;
		recordLastTab(currentTab);
		currentTab = tab;
	}
	
	/**
	 * Return to the last selected tab
	 */
	public void revertToLastTab() {
		currentTab = lastTab;
		if (currentTab != null) {
			currentTab.show(model);
		}
	}

	/**
	 * Notification that the alternate (long) press has occured
	 * 
	 * @param x The x location of the press
	 * @param y The y location of the press
	 */
	public void mouseAltPressed(int x, int y) {
		mouseDown = false;
		moveTimer = -1;
		
		if (!mouseReleasedBeforeDialog) {
			mouseReleasedBeforeDialog = true;
			return;
		}
		
		if (currentTab == dungeonTab) {
			if ((x > (context.getScreenWidth()-52)) && (y < 48)) {
				toggleMoveLock();
			} else {
				dungeonTab.considerLongPress(context, model, x, y);
			}
		} else {
			mouseUp(x, y);
		}
		dungeonTab.clearDragging();
	}
	
	/**
	 * Toggle the move lock and display message
	 */
	public void toggleMoveLock() {
		if (!moveLockSupported) {
			return;
		}
		
		moveLock = !moveLock;
		if (moveLock) {
			displayMessage("Move Lock Enabled", 0xFFFFFF, false);
		} else {
			displayMessage("Move Lock Disabled", 0xFFFFFF, false);
		}
	}

	/**
	 * Set whether move lock is supported
	 * 
	 * @param lock True if the move lock is supported
	 */
	public void setMoveLockSupported(boolean lock) {
		moveLockSupported = lock;
		saveOptions();
	}
	
	/**
	 * Notification that the player has moved to a new map
	 * 
	 * @param map The map moved to
	 * @param index The index of the level
	 * @param message The message to report when saving
	 * @param save True if the game should be saved
	 */
	public void movedTo(Map map, int index, String message, boolean save) {
		mouseDown = false;
		moveTimer = -1;

		if (save) {
			saveGame(index, message, 0xFFFFFF, true);
		}
		mapTab.center();
		dungeonTab.releasePan();
		
		// switch music track to match the map type
		if (model.isOverland()) {
			startMusic(Sounds.TOWN);
		} else {
			startMusic(Sounds.DUNGEON);
		}
	}

	/**
	 * Configure the model for a new or loaded game
	 */
	public void configure(long version, Actor actor, int startLevel, String overlandMapID, int overlandX, int overlandY, boolean up, boolean stopOnHit) {
		try {
			this.stopOnHit = stopOnHit;
			Quests.load(context, "quests/quests.xml");
			dungeonTab.clearLog();
			model.configure(context, version, actor, startLevel, overlandMapID, overlandX, overlandY, up, null);
		} catch (IOException e) {
			throw new VerboseRuntimeException("Failed to load overland map XML");
		}
	}
	
	/**
	 * Show a dialog, null to clear the current dialog
	 * 
	 * @param dialog The dialog to show
	 */
	public void showDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#setToastTimer()
	 */
	public void setToastTimer() {
		toastTimer = 100;
	}

	/**
	 * Add an effect to represent an attack
	 * 
	 * @param source The actor that fired
	 * @param target The target of the attack
	 * @param weapon The weapon being using
	 * @param x The location targeted
	 * @param y The location targeted
	 * @param damage The damage done by the attack
	 */
	public void attackOccured(Actor source, Actor target, Item weapon, int x, int y, int damage) {
		if (weapon == null) {
			return;
		}
		if ((!weapon.getType().isRanged()) && (!weapon.getType().isAmmo())) {
			return;
		}
		
		int sx = source.getX()*32;
		int sy = source.getY()*32;
		int tx = x*32;
		int ty = y*32;
		int tile = weapon.getType().getProjectile();
		
		if (damage == 0) {
			float dx = tx - sx;
			float dy = ty - sy;
			float len = (float) Math.sqrt((dx * dx) + (dy * dy));
			tx = (int) (tx + ((dx / len) * 96));
			ty = (int) (ty + ((dy / len) * 96));
		}
		ProjectileEffect effect = new ProjectileEffect(sx, sy, tx, ty, tile);
		addEffect(effect);
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#showMessageDialog(int, java.lang.String, java.lang.String)
	 */
	public void showMessageDialog(int icon, String name, String message) {
		showDialog(new Dialog(name, message, "ok", icon));
	}

	/**
	 * Notification that a control has been pressed
	 * 
	 * @param control The control pressed
	 * @return True if the control was consumed
	 */
	public boolean controlPressed(int control) {
		if (control == Game.MAIN) {
			moveToTab(0);
			return true;
		}
		if (control == Game.STATS) {
			moveToTab(1);
			return true;
		}
		if (control == Game.INVENT) {
			moveToTab(2);
			return true;
		}
		if (control == Game.MAP) {
			moveToTab(3);
			return true;
		}
		if (control == Game.OPTIONS) {
			moveToTab(4);
			return true;
		}
		if (control == Game.TOGGLE) {
			toggleMoveLock();
			return true;
		}
		if (control == Game.BACK) {
			if (dungeonTab.isTargetting()) {
				dungeonTab.back();
				recordLastTab(null);
				return true;
			}
			if (dialog != null) {
				showDialog(null);
				model.setScript(null);
			} else if (screen != null) {
				return screen.back();
			} else if ((currentTab instanceof InventoryTab) && (((InventoryTab) currentTab).acceptsBack())) {
				((InventoryTab) currentTab).back(model);
			} else if ((currentTab != lastTab) && (lastTab != null)) {
				revertToLastTab();
			} else {
				if (!currentTab.back()) {
					showQuitDialog();
				}
			}
			return true;
		}
		
		if (dialog != null) {
			return dialog.controlPressed(this, model, control);
		} else if ((screen == null) && (dialog == null) && (currentTab != null) 
				&& (currentTab.controlPressed(model, control))) {
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Check if a mouse press is close to a virtual button with the specified location
	 * 
	 * @param x The x location of the mouse
	 * @param y The y location of the mouse
	 * @param dx The x location of the button
	 * @param dy The y location of the button
	 * @param distance The maximum distance from the button
	 * @return True if the mouse click can be accepted as a button press
	 */
	private boolean close(int x, int y, int dx, int dy, int distance) {
		dx += 20;
		dy += 20;
		return (Math.abs(x - dx) < distance) && (Math.abs(y - dy) < distance);
	}
	
	/**
	 * Notification that the mouse has been pressed
	 * 
	 * @param x The x location of the press
	 * @param y The y location of the press
	 */
	public void mouseDown(int x, int y) {
		if (dialog != null) {
			return;
		}
		if (screen != null) {
			screen.mouseDown(x-screenOffsetX, y-screenOffsetY);
			return;
		}
		
		mouseDown = true;
		
		if ((currentTab == dungeonTab) && (cursorsOn != CURSORS_OFF)) {
			int xp = x - (context.getScreenWidth() - 144 - 20);
			int yp = y - (context.getScreenHeight() - 92);
			
			xp = xp / 48;
			yp = yp / 48;
			
			if (cursorsOn == CURSORS_LEFT) {
				xp = x - 50;
				yp = y - (context.getScreenHeight() - 92);
				
				if (xp < 0) {
					xp = -1000;
				}

				xp = xp / 48;
				yp = yp / 48;
			}
			
			if (cursorsOn == CURSORS_CENTER) {
				xp = -1;
				yp = -1;
				
				if (close(x,y, (context.getScreenWidth()-40)/2 - 20 - 120,context.getScreenHeight()/2 - 20, 30)) {
					xp = 0;
					yp = 1;
				}
				if (close(x,y, (context.getScreenWidth()-40)/2 - 20 + 120,context.getScreenHeight()/2 - 20, 30)) {
					xp = 2;
					yp = 1;
				}
				if (close(x,y, (context.getScreenWidth()-40)/2 - 20,context.getScreenHeight()/2 - 20 + 120, 30)) {
					xp = 1;
					yp = 1;
				}
				if (close(x,y, (context.getScreenWidth()-40)/2 - 20,context.getScreenHeight()/2 - 20 - 120, 30)) {
					xp = 1;
					yp = 0;
				}
			}
			
			if ((xp == 1) && (yp == 0)) {
				moveTimer = MOVE_TIMER_INITIAL;
				moveRepeat = Game.CURSOR_UP;
				controlPressed(moveRepeat);
				mouseReleasedBeforeDialog = false;
				return;
			}
			if ((xp == 0) && (yp == 1)) {
				moveTimer = MOVE_TIMER_INITIAL;
				moveRepeat = Game.CURSOR_LEFT;
				controlPressed(moveRepeat);
				mouseReleasedBeforeDialog = false;
				return;
			}
			if ((xp == 1) && (yp == 1)) {
				moveTimer = MOVE_TIMER_INITIAL;
				moveRepeat = Game.CURSOR_DOWN;
				controlPressed(moveRepeat);
				mouseReleasedBeforeDialog = false;
				return;
			}
			if ((xp == 2) && (yp == 1)) {
				moveTimer = MOVE_TIMER_INITIAL;
				moveRepeat = Game.CURSOR_RIGHT;
				controlPressed(moveRepeat);
				mouseReleasedBeforeDialog = false;
				return;
			}
		}
		
		if (model.getTargetSelectionListener() != null) {
			return;
		}
		
		if (!currentTab.supportsBigScreen()) {
			x -= screenOffsetX;
			y -= screenOffsetY;
		}
		currentTab.mouseDown(context, model, x, y);
	}

	public void deactivate() {
		
	}

	/**
	 * Notification that the mouse has been dragged
	 * 
	 * @param x1 The x location the drag started from
	 * @param y1 The y location the drag started from
	 * @param x2 The x location the drag moved to
	 * @param y2 The y location the drag moved to
	 */
	public void mouseDragged(int x1, int y1, int x2, int y2) {
		if (dialog != null) {
			return;
		}
		if (screen != null) {
			screen.mouseDragged(x1-screenOffsetX, y1-screenOffsetY, x2-screenOffsetX, y2-screenOffsetY);
			return;
		}
		if (!currentTab.supportsBigScreen()) {
			x1 -= screenOffsetX;
			y1 -= screenOffsetY;
			x2 -= screenOffsetX;
			y2 -= screenOffsetY;
		}
		currentTab.mouseDragged(context, x1, y1, x2, y2);
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#showShop(org.newdawn.touchquest.game.ShopDefinition)
	 */
	public void showShop(ShopDefinition def) {
		Shop shop = new Shop(this, model, def);
		shop.show();
	}

	/**
	 * Show the quit game dialog
	 */
	public void showQuitDialog() {
		Dialog dialog = new Dialog("Quit?", "Are you sure you want quit? Progress since last save will be lost!", new String[] {"Quit", "Cancel"}, 167, new DialogListener() {
			public void optionSelected(Dialog dialog, String selected, int index) {
				if (index == 0) {
					startMusic(Sounds.TITLE);
					changeScreen(new TitleScreen());
				}
			}
		});
		
		showDialog(dialog);
	}
	
	/**
	 * Save a value locally and, when logged in, to the server
	 * 
	 * @param name The name of the value
	 * @param value The value to save
	 */
	public void save(String name, String value) {
		context.save(name, value);
		if (loggedIn) {
			if (!name.startsWith("__")) {
				remoteSaves.setProperty(name, value);
				try {
					saveProperties(remoteSaves);
				} catch (IOException e) {
					e.printStackTrace();
					displayMessage("Failed to save game!", 0xFFFFFF, false);
				}
			}
		}
	}
	
	/**
	 * Save a value locally and, when logged in, to the server
	 * 
	 * @param name The name of the value
	 * @param value The value to save
	 * @param force Unused, the value is always saved as save(String, String) does
	 */
	public void save(String name, String value, boolean force) {
		save(name, value);
	}
	
	/**
	 * Load a locally saved value
	 * 
	 * @param name The name of the value
	 * @return The value or null if none
	 */
	public String load(String name) {
		return context.load(name);
	}

	/**
	 * Show the login prompt
	 * 
	 * @param create True if a new account should be created
	 */
	public void requestLogin(boolean create) {
		createAccount = create;
		String username = context.load("username");
		String password = context.load("password");
		
		if (username == null) {
			username = "";
		}
		if (password == null) {
			password = "";
		}
		
		context.showLoginPrompt(this, username, password);
	}

	/**
	 * @see org.newdawn.touchapi.LoginPromptListener#loginRequested(java.lang.String, java.lang.String)
	 */
	public void loginRequested(String name, String password) {
		if ((name.length() < 3) || (password.length() < 3)) {
			failedCreate = true;

			reason1 = "Longer Username";
			reason2 = "or Password please";

			return;
		}

		context.save("username", name);
		context.save("password", password);

		loggingIn = true;
		username = new String(name);
		this.password = encrypt(password);
		loggedIn = true;
		
		loggingInCount = 10;
	}

	/**
	 * @see org.newdawn.touchapi.LoginPromptListener#loginCancelled()
	 */
	public void loginCancelled() {
		loggedIn = false;
	}

	/**
	 * Escape text for use inside an XML attribute value
	 * 
	 * @param text The text to escape
	 * @return The escaped text
	 */
	private String escape(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Load the properties from the store
	 * 
	 * @return The loaded properties
	 * @throws IOException Indicates a failure to laod the properties
	 */
	private UtilProperties loadProperties() throws IOException {
		UtilProperties props = new UtilProperties();

		String xml = "<data user=\""+escape(username)+"\" pass=\""+escape(password)+"\" game=\"legends\" create=\""+createAccount+"\">\n";
		xml = xml + "</data>";

		HttpPoster poster = context.getHttpPoster();
		String response = poster.postSync(STORE_URL, xml);
		
		XMLElement root = XMLUtil.parse(context, response);
		ArrayList<XMLElement> children = root.getChildren();
		
		for (int i=0;i<children.size();i++) {
			XMLElement element = children.get(i);
			props.setProperty(element.getAttribute("name"), element.getAttribute("value"));
		}
		
		failedCreate = false;
		if ("true".equals(root.getAttribute("fail"))) {
			reason1 = root.getAttribute("reason1");
			reason2 = root.getAttribute("reason2");

			loggedIn = false;
			failedCreate = true;
		} else {
			if (children.size() > 0) {
				changeScreen(new CharacterScreen());
			} else {
				changeScreen(TITLE_SCREEN);
			}
		}
		
		props.setProperty("uuid", context.getUUID());
		if ((props.getProperty("status") != null) && (props.getProperty("status").equals(""))) {
			context.setSecureSetting("upgraded", true);
			props.setProperty("status", context.getUUID());
			showDialog(new Dialog("Alric","Upgrade Complete", "Awesome", 166));
		}
		
		return props;
	}

	/**
	 * Save the properties to the server
	 * 
	 * @param props The properties to save
	 * @throws IOException Indicates a failure to save the properties
	 */
	private void saveProperties(UtilProperties props) throws IOException {
		String xml = "<data user=\""+escape(username)+"\" pass=\""+escape(password)+"\" game=\"legends\">\n";
		for (int i=0;i<10;i++) {
			String key = "game"+i;
			String value = props.getProperty(key);
			
			if (value != null) {
				xml = xml + "<property name=\""+key+"\" value=\""+escape(value)+"\"/>\n";
			}
		}
		String key = "status";
		String value = props.getProperty(key);
		if (value != null) {
			xml = xml + "<property name=\""+key+"\" value=\""+escape(value)+"\"/>\n";
		}
		key = "uuid";
		value = props.getProperty(key);
		if (value != null) {
			xml = xml + "<property name=\""+key+"\" value=\""+escape(value)+"\"/>\n";
		}
		xml = xml + "</data>\n";
		final String content = xml;
		
		final HttpPoster poster = context.getHttpPoster();
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					poster.postSync(STORE_URL, content);
				} catch (IOException e) {
					e.printStackTrace();
					displayMessage("Failed to save game!", 0xFFFFFF, false);
					System.out.println("Failed to save game");
				}
			}
		};
		t.start();
	}
	
	/**
	 * Check if we're logged in
	 * 
	 * @return True if we're logged in
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}
	
	/**
	 * Set the save slot used when saving the game
	 * 
	 * @param save The save to use
	 */
	public void setSave(String save) {
		System.out.println("Setting save to: '"+save+"'");
		lastSave = save;
	}
	
	/**
	 * Logout from the owline environment
	 */
	public void logOut() {
		loggedIn = false;
	}
	
	/**
	 * Do some purely cosmetic password encryption
	 * 
	 * @param text The text to encrypt
	 * @return The encypted version
	 */
	static String encrypt(String text) {
		String result = "";
		
		for (int i=0;i<text.length();i++) {
			char c = (char) (text.charAt(i)+1);
			if (c == '"') {
				c = '0';
			}
			result += c;
		}
		
		return result;
	}

	/**
	 * Get the placement mode of the cursors
	 * 
	 * @return The cursor mode, CURSORS_OFF if the cursors are off
	 */
	public int isCursorsOn() {
		return cursorsOn;
	}
	
	/**
	 * Check if the music is on
	 * 
	 * @return True if the music is on
	 */
	public boolean isMusicOn() {
		return musicOn;
	}
	
	/**
	 * Check if the sound effects are on
	 * 
	 * @return True if the sound effects are on
	 */
	public boolean isSoundOn() {
		return soundOn;
	}
	
	/**
	 * Set sound effects on and off
	 * 
	 * @param soundOn True if the sound should be on
	 */
	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
		Sounds.setSoundOn(soundOn);
		saveOptions();
	}

	/**
	 * Set music on and off
	 * 
	 * @param musicOn True if the music should be on
	 */
	public void setMusicOn(boolean musicOn) {
		this.musicOn = musicOn;
		if (musicOn) {
			startMusic(lastRequestedMusic);
		} else {
			stopMusic();
		}
		saveOptions();
	}

	/**
	 * Set the placement mode of the cursors
	 * 
	 * @param cursorsOn The cursor mode to use
	 */
	public void setCursorsOn(int cursorsOn) {
		this.cursorsOn = cursorsOn;
		saveOptions();
	}
	
	/**
	 * Load back up any options saved locally
	 */
	private void loadOptions() {
		String loadOptions = load("__options");
		if ((loadOptions != null) && (loadOptions.length() > 0)) {
			String[] parts = loadOptions.split(",");
			
			int n = 0;
			if (n < parts.length) {
				String setting = parts[n++];
				if ("false".equals(setting)) {
					cursorsOn = TouchQuest.CURSORS_OFF;
				} else if ("true".equals(setting)) {
					cursorsOn = TouchQuest.CURSORS_RIGHT;
				} else {
					try {
						cursorsOn = Integer.parseInt(setting);
					} catch (NumberFormatException e) {
						cursorsOn = TouchQuest.CURSORS_RIGHT;
					}
				}
			}
			if (n < parts.length) {
				musicOn = "true".equals(parts[n++]);
			}
			if (n < parts.length) {
				soundOn = "true".equals(parts[n++]);
			}
			if (n < parts.length) {
				gameLogOn = "true".equals(parts[n++]);
			}
			if (n < parts.length) {
				moveLockSupported = "true".equals(parts[n++]);
			}
			if (n < parts.length) {
				moveLock = "true".equals(parts[n++]);
			}
			if (n < parts.length) {
				ignoreJunkItems = "true".equals(parts[n++]);
			}
			if (n < parts.length) {
				showBattery = "true".equals(parts[n++]);
				context.setShowBattery(showBattery);
			}
			if (n < parts.length) {
				context.setIJKL("true".equals(parts[n++]));
			}
			if (n < parts.length) {
				vibrate = "true".equals(parts[n++]);
			}
			if (n < parts.length) {
				monsterInfoEnabled = "true".equals(parts[n++]);
			}
		}
	}
	
	/**
	 * Save the options to the local properties
	 */
	private void saveOptions() {
		save("__options", cursorsOn+","+musicOn+","+soundOn+","+gameLogOn+","+moveLockSupported+","+moveLock+","+ignoreJunkItems
				+","+showBattery+","+context.useIJKL()+","+vibrate+","+monsterInfoEnabled);
	}
	
	/**
	 * Save the game
	 * 
	 * @param index The index of the level at which the game was saved
	 * @param saveMessage The message to report to the user
	 * @param col The colour to report the save in
	 * @param fade True of the message should fade into the background
	 */
	public void saveGame(int index, String saveMessage, int col, boolean fade) {
		currentTab.displayMessage(saveMessage);
		dungeonTab.displayMessage(saveMessage, col, fade);
		
		SaveGame game = new SaveGame(model.getVersion(), model.getPlayer(), index, 
				model.getOverlandMap().getID(), model.getOverlandX(), model.getOverlandY(), 
				model.getLastStairsUp());
		game.setStopOnHit(stopOnHit);
		save(lastSave, game.encode());
		model.setVersion(game.getVersion());
	}

	/**
	 * Save the game
	 * 
	 * @param index The index of the level at which the game was saved
	 * @param saveMessage The message to report to the user
	 * @param col The colour to report the save in
	 * @param fade True of the message should fade into the background
	 * @param force Unused, the game is always saved
	 */
	public void saveGame(int index, String saveMessage, int col, boolean fade, boolean force) {
		saveGame(index, saveMessage, col, fade);
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#loadMap(java.lang.String)
	 */
	public LoadedMap loadMap(String ref) {
		return new LoadedMap(context, ref);
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#dungeonEventOccured()
	 */
	public void dungeonEventOccured() {
		recordLastTab(null);
		moveToTab(0);
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#levelUp(int)
	 */
	public void levelUp(int index) {
		saveGame(index, "Game Saved", 0xFFFFFF, true);
	}
	
	/**
	 * Get the debug content from the game
	 * 
	 * @return The debug content
	 */
	public String getDebugContent() {
		String content = "";
		String username = context.load("username");
		if (username == null) {
			username = "";
		}
		String version = Util.getVersion(context);
		
		content += "----------------------------\n";
		content += "Legends of Yore\n";
		content += "Version: "+version+"\n";
		content += "ID: "+context.getUUID()+"\n";
		content += "Username: "+username+"\n";
		
		return content;
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#getUpdateRange()
	 */
	public int getUpdateRange() {
		return (context.getScreenWidth() / 48) + 1;
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#getViewRangeWidth()
	 */
	public int getViewRangeWidth() {
		return (context.getScreenWidth() / 48) + 1;
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#getViewRangeHeight()
	 */
	public int getViewRangeHeight() {
		return (context.getScreenHeight() / 48) + 1;
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#shake()
	 */
	public void shake() {
		if (vibrate) {
			context.vibrate();
		}
	}

	/**
	 * Get the platform the game is running on
	 * 
	 * @return The platform identifier provided by the context
	 */
	public int getPlatform() {
		return context.getPlatform();
	}
	
	/**
	 * Check if the game is running full screen
	 * 
	 * @return True if the game is running full screen
	 */
	public boolean isFullScreen() {
		return context.isFullScreen();
	}
	
	/**
	 * Set whether the game runs full screen
	 * 
	 * @param fs True if the game should run full screen
	 */
	public void setFullScreen(boolean fs) {
		context.setFullScreen(fs);
	}
	
	/**
	 * Exit the game
	 */
	public void exit() {
		context.exit();
	}
	
	/**
	 * Check in with the platform
	 */
	public void checkin() {
		context.checkin();
	}
	
	/**
	 * Force a few more frames to be updated
	 */
	public void forceUpdate() {
		context.forceUpdate();
	}
	
	/**
	 * @see org.newdawn.touchapi.Game#updateAgain()
	 */
	public boolean updateAgain() {
		// loading, paths, monster turns, effects and timers all run on frames
		return true;
	}
	
	/**
	 * Call into the purchase system
	 */
	public void purchase() {
		context.purchase(ITEM_NAME);
	}

	/**
	 * Upgrade the game
	 */
	public void complete() {
		context.setSecureSetting("upgraded", true);
	}

	/**
	 * Remove the upgrade from the game
	 */
	public void cancel() {
		context.setSecureSetting("upgraded", false);
	}
	
	/**
	 * Get the current dialog on display
	 * 
	 * @return The current dialog
	 */
	public Dialog getDialog() {
		return dialog;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.ModelContext#getDialogShowing()
	 */
	public Dialog getDialogShowing() {
		return dialog;
	}
	
	/**
	 * Show the stash and explain its use
	 * 
	 * @param stash The stash inventory
	 * @param invent The player's inventory
	 */
	public void showStash(Inventory stash, Inventory invent) {
		switchStash(true);

		Dialog dialog = new Dialog("Stash", "For saving items / / Items here are kept in town and won't be lost in combat", "OK", 167);
		showDialog(dialog);
	}

	public void switchStash(boolean stash) {
		stashMode = stash;
		InventoryTab tab = new InventoryTab(this, stash ? model.getPlayer().getStash() : model.getPlayer().getInvent(), model, stash);
		setTab(tab);
		stashing = true;
	}
	
	/**
	 * Switch between the stash and the bag, recording where stashed items are placed
	 * 
	 * @param stash True if the stash should be shown
	 * @param offset The offset into the stash at which stashed items are placed
	 */
	public void switchStash(boolean stash, int offset) {
		stashOffset = offset;
		switchStash(stash);
	}
	
	/**
	 * Get the offset into the stash at which stashed items are placed
	 * 
	 * @return The offset into the stash
	 */
	public int getStashOffset() {
		return stashOffset;
	}
	
	/**
	 * Input debug cheat codes to the game
	 * 
	 * @param input The code to be input
	 */
	public void inputCode(String input) {
		if (input == null) {
			return;
		}
		
		String[] parts = input.split(" ");
		if ("go".equals(parts[0])) {
			OverlandMap map = model.getOverlandMapByID(parts[1]);
			int startx = map.getStartX()-1;
			int starty = map.getStartY();
			model.moveToOverland(map, startx, starty, false);
		} 
		if ("reload".equals(parts[0])) {
			try {
				String id = model.getMap().getID();
				model.reloadMaps(context);
				OverlandMap map = model.getOverlandMapByID(id);
				int startx = map.getStartX()-1;
				int starty = map.getStartY();
				model.moveToOverland(map, startx, starty, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		if ("up".equals(parts[0])) {
			model.useStairsUp();
		} 
		if ("down".equals(parts[0])) {
			model.useStairsDown();
		} 
		if ("rage".equals(parts[0])) {
			int value = Integer.parseInt(parts[1]);
			model.getPlayer().getStats().adjustRage(value);
		}
		if ("zen".equals(parts[0])) {
			int value = Integer.parseInt(parts[1]);
			model.getPlayer().getStats().adjustZen(value);
		}
		if ("hp".equals(parts[0])) {
			int value = Integer.parseInt(parts[1]);
			model.getPlayer().getStats().adjustHP(value);
		}
		if ("poison".equals(parts[0])) {
			int value = Integer.parseInt(parts[1]);
			model.getPlayer().poison(value);
		}
		if ("level".equals(parts[0])) {
			int level = Integer.parseInt(parts[1]);
			model.getPlayer().getStats().setLevel(level);
			model.getPlayer().getStats().rebuildStats(model.getPlayer().getType());
		}
		if ("class".equals(parts[0])) {
			int c = Integer.parseInt(parts[1]);
			model.getPlayer().setType(ActorTypes.getByID(c));
		}
		if ("upgrade".equals(parts[0])) {
			int c = Integer.parseInt(parts[1]);
			model.getPlayer().getStats().setUpgradeType(c);
			model.getPlayer().getStats().rebuildStats(model.getPlayer().getType());
		}
		if ("get".equals(parts[0])) {
			String name = input.substring(parts[0].length()+1);
			Item item = new Item(ItemTypes.getByName(name));
			model.getPlayer().getInvent().addItem(item);
		}
		if ("remove".equals(parts[0])) {
			String name = input.substring(parts[0].length()+1);
			Item item = new Item(ItemTypes.getByName(name));
			model.getPlayer().getInvent().removeItemType(item.getType());
		}
		if ("getn".equals(parts[0])) {
			int count = Integer.parseInt(parts[1]);
			String name = input.substring(parts[0].length()+1+parts[1].length()+1);
			Item item = new Item(ItemTypes.getByName(name), count);
			model.getPlayer().getInvent().addItem(item);
		}
		if ("gold".equals(parts[0])) {
			int delta = Integer.parseInt(parts[1]);
			model.getPlayer().getStats().adjustGold(delta);
		}
		if ("charge".equals(parts[0])) {
			int delta = Integer.parseInt(parts[1]);
			model.getPlayer().getStats().setMaxCharge(delta);
			model.getPlayer().getStats().setCharge(delta);
		}
		if ("loc".equals(parts[0])) {
			System.out.println("Location: "+model.getPlayer().getX()+","+model.getPlayer().getY());
		}
		if ("pos".equals(parts[0])) {
			model.getPlayer().setLocation(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		}
		if ("hide".equals(parts[0])) {
			dungeonTab.toggleHidden();
		}
		if ("ui".equals(parts[0])) {
			ui = !ui;
		}
		if ("enchant".equals(parts[0])) {
			int index = Integer.parseInt(parts[1]);
			Item item = model.getPlayer().getInvent().getItem(index);
			
			if (item != null) {
				Modifier modifier = new Modifier("undead", "atk", 1, true);
				item.enchant(modifier);
				System.out.println("Enchanted: "+item);
			} else {
				System.out.println("No item found");
			}
		}
	}

	/**
	 * Set whether the game log should be shown
	 * 
	 * @param logOn True if log should be on
	 */
	public void setLogOn(boolean logOn) {
		this.gameLogOn = logOn;
		saveOptions();
	}

	/**
	 * Check if we want the log produced 
	 * 
	 * @return True if the log should be on
	 */
	public boolean isLogOn() {
		return gameLogOn;
	}
	
	/**
	 * Show the upgrade screen
	 */
	public void showUpgradeScreen() {
		Sounds.playSound(Sounds.BUTTON);
		changeScreen(U_SCREEN);
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#inventoryEventOccured()
	 */
	public void inventoryEventOccured() {
		recordLastTab(null);
		moveToTab(2);
	}

	/**
	 * Set whether auto moves should stop when hit
	 * 
	 * @param stopOnHit True if auto moves should stop when hit
	 */
	public void setStopOnHit(boolean stopOnHit) {
		this.stopOnHit = stopOnHit;
		saveOptions();
	}
	
	/**
	 * Check if we should stop on hit at all
	 * 
	 * @return True if we should stop on a hit
	 */
	public boolean isStopOnHit() {
		return stopOnHit;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.ModelContext#shouldStopOnHit()
	 */
	public boolean shouldStopOnHit() {
		return isStopOnHit();
	}

	/**
	 * Allow the player to learn skills
	 * 
	 * @param trainer The trainer of the skill
	 * @param name The name of the trainer
	 */
	public void showTrainer(final Actor trainer, final String name) {
		final Actor player = model.getPlayer();
		final SkillRecord record = ItemTypes.getNextSkill(player, name);
		
		if (record == null) {
			showMessageDialog(trainer.getType().getPortrait(), trainer.getType().getName(), "Welcome hero, I know many things! Unfortunately there is nothing I can teach you at the moment.");
		} else {
			if (!record.validFor(player)) {
				showMessageDialog(trainer.getType().getPortrait(), trainer.getType().getName(), "Welcome hero, I know many things! I can not teach you until level "+record.getLevel(player));
				return;
			}
			
			showDialog(new Dialog(trainer.getType().getName(), "I can train you in "+record.getSkill().getName()+". Would you like to learn?", 
					new String[] {"Yes","No"}, trainer.getType().getPortrait(), 
					new DialogListener() {
				public void optionSelected(Dialog dialog, String selected, int index) {
					if (index == 0) {
						showMessageDialog(trainer.getType().getPortrait(), trainer.getType().getName(), record.getDescription());
						player.getSkillSet().addItem(new Item(record.getSkill()));
						
						model.save("Game Saved", 0xFFFFFF, true, false);
					}
				}
			}));
		}
	}

	/**
	 * Show the next map for sale by a local NPC
	 * 
	 * @param npc The NPC making the offer
	 * @param name The name of the NPC
	 */
	public void showMaps(final Actor npc, final String name) {
		final Actor player = model.getPlayer();
		final TreasureMapRecord record = ItemTypes.getNextMap(player);
		
		if (record == null) {
			showMessageDialog(npc.getType().getPortrait(), npc.getType().getName(), "I haven't found any maps recently!");
		} else {
			if (record.getLevel() > player.getStats().getLevel()) {
				showMessageDialog(npc.getType().getPortrait(), npc.getType().getName(), "I have a lead on a map, come back at level "+record.getLevel());
				return;
			}
			
			showDialog(new Dialog(npc.getType().getName(), "I have a map! I'll sell it for "+record.getCost()+" gold. Would you like to buy?", 
					new String[] {"Yes","No"}, npc.getType().getPortrait(), 
					new DialogListener() {
				public void optionSelected(Dialog dialog, String selected, int index) {
					if (index == 0) {
						if (player.getStats().getGold() < record.getCost()) {
							showMessageDialog(npc.getType().getPortrait(), npc.getType().getName(), "You don't have the cash, come back later!");
						} else {
							showMessageDialog(npc.getType().getPortrait(), npc.getType().getName(), "Here's your map, good luck!");
							player.getInvent().addItem(new Item(record.getMap()));
							player.getStats().adjustGold(-record.getCost());
						}
					} 
				}
			}));
		}
	}

	/**
	 * @see org.newdawn.touchquest.data.ModelContext#showPets(org.newdawn.touchquest.data.common.Actor, java.lang.String)
	 */
	public void showPets(Actor npc, String name) {
		new PetShop(this, model, npc).show();
	}

	/**
	 * Show a pop effect at the location specified
	 * 
	 * @param x The x location of the pop
	 * @param y The y location of the pop
	 */
	public void popOccured(int x, int y) {
		PopEffect effect = new PopEffect(x * 32 - 16, y * 32 - 16);
		addEffect(effect);
	}

	/**
	 * Offer the mixtures an NPC can craft
	 * 
	 * @param npc The NPC crafting the item
	 * @param name The name of the NPC
	 */
	public void showCraft(final Actor npc, final String name) {
		showDialog(new Dialog(npc.getType().getName(), "I can craft a few things, would you like to see?", 
				new String[] {"Yes","No"}, npc.getType().getPortrait(), 
				new DialogListener() {
			public void optionSelected(Dialog dialog, String selected, int index) {
				if (index == 0) {
					ArrayList<Mixture> mixtures = ItemTypes.getMixtures(name);
					
					MixtureDialog mixDialog = new MixtureDialog(TouchQuest.this, npc, mixtures, model);
					showDialog(mixDialog);
				} 
			}
		}));
	}

	/**
	 * Set whether we should ignore junk items when auto picking up items
	 * 
	 * @param ignore True if we should ignore junk
	 */
	public void setIgnoreJunkItems(boolean ignore) {
		ignoreJunkItems = ignore;
		saveOptions();
	}
	
	/**
	 * Check if the we should ignore junk items while picking up
	 * 
	 * @return True if we should ignore junk
	 */
	public boolean ignoreJunkItems() {
		return ignoreJunkItems;
	}
	
	/**
	 * Set whether the battery meter is shown
	 * 
	 * @param show True if the battery meter should be shown
	 */
	public void setShowBattery(boolean show) {
		showBattery = show;
		context.setShowBattery(show);
		saveOptions();
	}
	
	/**
	 * Check if the battery meter is shown
	 * 
	 * @return True if the battery meter is shown
	 */
	public boolean isShowingBattery() {
		return showBattery;
	}
	
	/**
	 * Set whether the IJKL keys move the player
	 * 
	 * @param ijkl True if the IJKL keys should move the player
	 */
	public void setIJKL(boolean ijkl) {
		context.setIJKL(ijkl);
		saveOptions();
	}
	
	/**
	 * Check if the IJKL keys move the player
	 * 
	 * @return True if the IJKL keys move the player
	 */
	public boolean useIJKL() {
		return context.useIJKL();
	}
	
	/**
	 * Set whether the device vibrates when shaken
	 * 
	 * @param vibrate True if the device should vibrate
	 */
	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
		saveOptions();
	}
	
	/**
	 * Check if the device vibrates when shaken
	 * 
	 * @return True if the device vibrates
	 */
	public boolean useVibrate() {
		return vibrate;
	}
	
	/**
	 * Set whether long presses show monster info and toggle the pet's waiting
	 * 
	 * @param enabled True if monster info should be enabled
	 */
	public void setMonsterInfoEnabled(boolean enabled) {
		monsterInfoEnabled = enabled;
		saveOptions();
	}
	
	/**
	 * Check if long presses show monster info and toggle the pet's waiting
	 * 
	 * @return True if monster info is enabled
	 */
	public boolean isMonsterInfoEnabled() {
		return monsterInfoEnabled;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.ModelContext#effectOccured(int, int, int, int, int)
	 */
	public void effectOccured(int type, int x1, int y1, int x2, int y2) {
		if (type == 1) {
			addEffect(new ChargeEffect(x1,y1,x2,y2));
		}
	}

	/**
	 * Check if BIG mode is enabled or not
	 * 
	 * @return True if we should be running in BIG mode
	 */
	public boolean isBigMode() {
		return "true".equals(context.getLocalProperty(BIG_MODE,"false"));
	}

	/**
	 * Check if hardcore mode is enabled or not
	 * 
	 * @return True if we should be running in hardcore mode
	 */
	public boolean isHardcore() {
		return "true".equals(context.getLocalProperty(HARDCORE_MODE,"false"));
	}

	/**
	 * Check if permadeath is enabled
	 * 
	 * @return True if we should be running in permadeath mode
	 */
	public boolean isPermadeath() {
		return "true".equals(context.getLocalProperty(PERMADEATH,"false"));
	}

	/**
	 * Indicate tha the game should run in BIG mode or not
	 * 
	 * @param setting The new setting
	 */
	public void setBigMode(boolean setting) {
		context.setLocalProperty(BIG_MODE, ""+setting);
		
		if (setting) {
			context.setResolution(800, 600);
		} else {
			context.setResolution(480, 320);
		}
	}
	
	/**
	 * Set whether hardcore mode is enabled, reloading the actor types
	 * 
	 * @param setting True if we're running in hardcore mode
	 */
	public void setHardcore(boolean setting) {
		context.setLocalProperty(HARDCORE_MODE, ""+setting);
		try {
			ActorTypes.load(context, "actortypes.xml", setting);
		} catch (IOException e) {
			throw new VerboseRuntimeException("Unable to load data files: ", e);
		}
	}

	/**
	 * Set whether permadeath is enabled
	 * 
	 * @param setting True if permadeath is enabled
	 */
	public void setPermadeath(boolean setting) {
		context.setLocalProperty(PERMADEATH, ""+ setting);
	}
	
	/**
	 * Ask the player to confirm turning permadeath on
	 */
	public void showPermaDeathDialog() {
		showDialog(new ConfirmDialog("With perma-death on, dying deletes your saved game. Are you sure?", new Task() {
			public void run() {
				setPermadeath(true);
			}
		}));
	}
	
	/**
	 * Remove then current the game from local and server store
	 */
	public void deleteGame() {
		currentTab.displayMessage("Game Ended");
		save(lastSave, "");
		changeScreen(new TitleScreen());
	}
}
