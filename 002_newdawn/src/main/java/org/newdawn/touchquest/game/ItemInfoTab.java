package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.SkillRecord;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.util.Util;

/**
 * A tab rendering details on a single item
 */
public class ItemInfoTab implements Tab {
	/** The maximum length allowed per item */
	private static final int MAX_LENGTH = 15;
	/** The length used to split lines of item description up */
	private static final int LINE_LENGTH = 25;

	/** The item to be described by this tab */
	private Item item;
	/** The game holding this tab */
	private TouchQuest quest;
	/** The name of this item shortned to fit on a tab */
	private String itemName;
	/** The dialog that this tab replaces */
	private Dialog dialog;
	/** The PC tab to revert to, or null to revert to the dialog */
	private Tab tab;
	
	/**
	 * Create a new tab describing an item
	 * 
	 * @param quest The game being displayed
	 * @param item The item to be described in this tab
	 * @param dialog The dialog which we'll revert back to when leaving this tab
	 * @param tab The PC tab to revert to
	 */
	public ItemInfoTab(TouchQuest quest, Item item, Dialog dialog, Tab tab) {
		// The constructor keeps no copies, so this tab shows the same item, dialog and tab objects
		// that it was given.
		this.item = item;
		this.quest = quest;
		this.dialog = dialog;
		this.tab = tab;
		
		// The name is cut once here, not on every draw. Any name longer than MAX_LENGTH keeps only
		// its first 15 characters.
		itemName = item.getType().getName();
		if (itemName.length() > MAX_LENGTH) {
			itemName = itemName.substring(0, MAX_LENGTH);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#getIcon()
	 */
	public int getIcon() {
		return 0;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return false;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#back()
	 */
	public boolean back() {
		return false;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#show(org.newdawn.touchquest.data.Model)
	 */
	public void show(Model model) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#setup(org.newdawn.touchquest.data.Model, GameContext)
	 */
	public void setup(Model model, GameContext container) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#logic(org.newdawn.touchquest.data.Model)
	 */
	public void logic(Model model) {
	}

	/**
	 * Draw the small representation of health
	 * 
	 * @param model The model holding the values to be rendred
	 * @param container The container holding the game
	 */
	private void renderGUI(Model model, GameContext container) {
		Statistics stats = model.getStats();

		// Centres a fixed 480x320 layout. On a 560x400 screen, for example, both offsets are 40.
		int xoffset = (container.getScreenWidth() - 480) / 2;
		int yoffset = (container.getScreenHeight() - 320) / 2;
		
		// The translate here and the one below must mirror each other, or every later draw call
		// would be shifted.
		container.translate(-xoffset,-yoffset);
		container.fillRect(4,5,16,99, 0);
		// The bar fills upward from y 101 and is at most 96 pixels tall. A health of 0.5 draws 48
		// pixels starting at y 53.
		container.fillRect(4, 101 - (int) (stats.health() * 96), 16, (int) (stats.health() * 96), HEALTH_COLOR);
		Images.STAT_BAR.draw(container, 0,4,0);
		container.translate(xoffset, yoffset);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#draw(org.newdawn.touchquest.data.Model, GameContext)
	 */
	public void draw(Model model, GameContext g) {
		Images.ITEMS.draw(g, 40,10,item.getType().getIcon());
		g.drawString(itemName, 90.0f, 30.0f, Images.BIG_FONT, 0xFFFFFF);
		// Only the first two split lines of the description are drawn. Any text past them is not
		// shown.
		g.drawString(Util.split(item.getType().getDescription(), 0, LINE_LENGTH), 90.0f, 60.0f, Images.FONT, 0xBBBBBB);
		g.drawString(Util.split(item.getType().getDescription(), 1, LINE_LENGTH), 90.0f, 74.0f, Images.FONT, 0xBBBBBB);
		
		g.drawString("Level "+item.getType().getLevel()+" required",90.0f, 100.0f, Images.FONT, 0xBBBBBB);
		String ideal = item.getType().getIdealClass();
		// An empty ideal class means the item has no class limit, so it is shown as "All".
		if (ideal.length() == 0) {
			ideal = "All";
		}
		g.drawString("Class "+ideal,90.0f, 115.0f, Images.FONT, 0xBBBBBB);
		
		int atk = item.getAttackMod(null);
		// Negative values already carry their own minus sign, so only zero and positive values get
		// a "+" added. Zero shows as "+0".
		g.drawString((atk >= 0 ? "+"+atk : ""+atk) +" ATTACK",90.0f, 138.0f, Images.FONT, 0xBBBBBB);
		int def = item.getDefenceMod(null);
		g.drawString((def >= 0 ? "+"+def : ""+def) +" DEFENCE",90.0f, 152.0f, Images.FONT, 0xBBBBBB);
		
		ArrayList<Modifier> mods = item.getMods();
		for (int i=0;i<mods.size();i++) {
			// Each modifier sits 14 pixels below the one before. Enchantments are drawn green and
			// other modifiers yellow.
			g.drawString(mods.get(i).describe(), 90.0f, 174+(i*14), Images.FONT, mods.get(i).isEnchantment() ? 0xFF00 : 0xFFFF00);
		}
		
		if (item.getType().getChargeUsage() > 0) {
			int index = ItemTypes.getSkillIndex(item);
			String fuelType = "Charge";
			if (index >= 0) {
				SkillRecord record = ItemTypes.getSkillRecord(index);
				if (record != null) {
					// Both checks run in turn. A required class that contains both words ends up
					// as "Zen".
					if (record.getRequiredClass().contains("warrior")) {
						fuelType = "Rage";
					}
					if (record.getRequiredClass().contains("archer")) {
						fuelType = "Zen";
					}
				}
			}
			g.drawString(fuelType+" used: "+item.getType().getChargeUsage(),90.0f, 260.0f, Images.FONT, 0xBBBBBB);
		}

		renderGUI(model, g);
		g.fillRect(166,282,108,30,0x666666);
		g.fillRect(170,286,100,22,0x999999);
		g.drawString("Back",194.0f, 302.0f, Images.FONT, 0xFFFFFF);
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDown(GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseDown(GameContext container, Model model, int x, int y) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseUp(GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseUp(GameContext container, Model model, int x, int y) 
	{
		// The Back button spans x 166 to 274, below y 280.
		if ((x > 166) & (x < 274))
		{
			if (y > 280) {
				// A null tab means this tab was opened from a dialog. The last tab is restored
				// first and the dialog is then shown again.
				if (tab == null) {
					quest.revertToLastTab();
					quest.showDialog(dialog);
				} else {
					quest.moveToTab(2);
				}
			}
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDragged(GameContext, int, int, int, int)
	 */
	public void mouseDragged(GameContext container, int oldx, int oldy, int newx, int newy) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#displayMessage(java.lang.String)
	 */
	public void displayMessage(String message) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#setGame(org.newdawn.touchquest.game.TouchQuest)
	 */
	public void setGame(TouchQuest game) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#controlPressed(org.newdawn.touchquest.data.Model, int)
	 */
	public boolean controlPressed(Model model, int control) {
		return false;
	}
}
