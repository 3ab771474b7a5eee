package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.util.TileSet;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.util.Util;

/**
 * A dialog displayed to list items in stock. This is used for both
 * shops and items to sell.
 */
public class ItemsDialog extends Dialog implements DialogListener {
	/** The list of items currently items to be listed */
	private ArrayList<StockItem> stock = new ArrayList<StockItem>();
	/** The index of the item currently selected */
	private int item;
	/** True if this is a sell dialog, false if this is a buy dialog */
	private boolean sellMode;
	/** The inventory used for selling items */
	private Inventory inventory;
	/** The model holding the player */
	private Model model;
	/** The action listener who should be told about the selection result */
	private DialogListener proxyListener;
	/** The game holding the dialog */
	private TouchQuest game;
	/** The dialog used to select the count of the item being selected */
	private CountDialog countDialog;
	/** The number selected to be bough or sold */
	private int countRequested;
	/** The scale applied to the price of items sold */
	private float adjustScale = 1;
	/** The tile set used to render the item */
	private TileSet tileSet;
	/** The original label of the first action */
	private String defaultAction;
	
	/**
	 * Create a new dialog to allow selection of items
	 * 
	 * @param game The game the dialog is being opened in 
	 * @param model The model holding the game data 
	 * @param title The title to give the dialog
	 * @param message The text to appear in the dialog
	 * @param opts The optiosn to show in the dialog
	 * @param icon The icon to show in the dialog
	 * @param listener The listener to be told what the user has selected
	 * @param tile The tile set used to draw the items 
	 */
	public ItemsDialog(TouchQuest game, 
			           Model model,
			           String title, 
			           String message, 
			           String[] opts,
			           int icon, 
			           DialogListener listener,
			           TileSet tile) 
	{
		// The base dialog gets no listener here because this object sets itself as the listener
		// below. Its option choices reach optionSelected, which then forwards them to
		// proxyListener.
		super(title, message, opts, icon, null);
		
		// The first action label is saved because renderContent can replace actions[0] with
		// "Stable" and later needs to put it back.
		this.defaultAction = opts[0];
		this.tileSet = tile;
		
		setListener(this);
		this.proxyListener = listener;
		this.game = game;
		this.model = model;
		countRequested = 1;
		
		// Sell prices are scaled by 0.05 only when Util.f() returns false and the player is level
		// 20 or higher.
		if (!Util.f()) {
			int level = model.getPlayer().getStats().getLevel();
			if (level >= 20) {
				adjustScale = 0.05f;
			}
		}
	}
	
	/**
	 * Add an item to the stock being sold in this dialog
	 * 
	 * @param item The item to be added to the collection
	 */
	public void addItem(StockItem item) {
		stock.add(item);
	}

	/**
	 * Remove an item from the stock
	 * 
	 * @param item The item to be removed from the stock
	 */
	public void removeItem(StockItem item) {
		stock.remove(item);
		// This puts the cursor back at 0 when it falls past the end. With an empty stock the limit
		// is -1, so the cursor ends up at 0.
		if (this.item > (stock.size()-1)) {
			this.item = 0;
		}
	}
	
	/**
	 * Set the inventory from which items will be selected.
	 * 
	 * This gets the list of items to be sold to the shop.
	 * 
	 * @param inventory The inventory to be used as the source of items to sell
	 * @param type The type of shop that will be selling items
	 */
	public void setInventory(Inventory inventory, String type) {
		stock.clear();
		
		for (int i=0;i<inventory.getSize();i++) {
			Item item = inventory.getItem(i);
			if (item == null) {
				continue;
			}
			// An equipped item is left out unless it is a stack of more than one.
			if (item.isEquipped() && item.getStackCount() == 1) {
				continue;
			}
			if (type.equals(item.getType().getSellType())) {
				// Each type is listed only once, however many inventory slots hold it.
				if (!stock.contains(item.getType())) {
					stock.add(item.getType());
				}
			}
		}
		this.inventory = inventory;
		sellMode = true;
		
		// The list has just been rebuilt and may now be shorter, so the cursor is clamped.
		if (item > (stock.size()-1)) {
			item = 0;
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Dialog#renderContent(GameContext)
	 */
	public void renderContent(GameContext g) {
		if (stock.size() > 1) {
			g.fillRect(92,145,40,40,0x666666);
			g.fillRect(332,145,40,40,0x666666);
			g.fillRect(96,149,32,32,0x999999);
			g.fillRect(336,149,32,32,0x999999);
			g.drawString("<",109.0f, 170.0f, Images.FONT, 0xFFFFFF);
			g.drawString("<",110.0f, 170.0f, Images.FONT, 0xFFFFFF);
			g.drawString(">",349.0f, 170.0f, Images.FONT, 0xFFFFFF);
			g.drawString(">",350.0f, 170.0f, Images.FONT, 0xFFFFFF);
		}
		
		if (stock.size() == 0) {
			String str = "NO ITEMS";
			g.drawString(str, (450-Images.FONT.getWidth(str)) / 2, 198.0f, Images.FONT, 0xFFFFFF);
		} else {
			StockItem type = stock.get(item);
			// Only entries with a target change the first action. The player's own pet is offered
			// "Stable" and any other target gets the saved label.
			if (type.getTarget() != null) {
				if (type.getTarget() == model.getPlayer().getPet()) {
					actions[0] = "Stable";
				} else {
					actions[0] = defaultAction;
				}
			}
			
			// draw the display area for the item icon
			Images.CHARS.draw(g, 140,116,64,64, 163); 
			if (type.getIdealClass().length() > 0) {
				// A red frame is drawn only when the item names an ideal class and the player fits
				// neither the ideal class nor the secondary class.
				if (!type.isIdealClass(model.getPlayer())) {
					if (!type.isSecondaryClass(model.getPlayer())) {
						g.fillRect(140,116,64,64,0x660000);
						g.fillRect(148,124,48,48,0x000000);
					}
				}
			}
			
			// draw the item icon
			tileSet.draw(g,148,124,48,48, type.getIcon());
			
			// draw the item name
			g.drawString(type.getName(), 210.0f, 128.0f, Images.FONT, 0xFFFFFF);

			if (type.showsLevel()) {
				g.drawString("LVL: "+type.getRequiredLevel(), 210.0f, 149.0f, Images.FONT, 0xFFFFFF);
			} else {
				Images.ITEMS.draw(g, 210, 134, 176);
				Images.ITEMS.draw(g, 270, 134, 177);
				
				g.drawString(type.getAttackMod(null)+"", 240.0f, 149.0f, Images.FONT, 0xFFFFFF);
				g.drawString(type.getDefenceMod(null)+"", 300.0f, 149.0f, Images.FONT, 0xFFFFFF);
			}
			
			String str = "COST: " + type.getCost() + " GP";
			if (sellMode) {
				// Every sale pays at least 1 GP. A cost of 100 pays 1 + 5 = 6, and with the 0.05
				// scale it pays 1 + (int) 0.25 = 1.
				str = "COST: " + (1 + (int) ((type.getCost() * 0.05f) * adjustScale)) + " GP";
			}
			
			// Text is centred across a 450-pixel span.
			g.drawString(str, (450-Images.FONT.getWidth(str)) / 2, 208.0f, Images.FONT, 0xFFFFFF);
			
			if (type.showsQuantity()) {
				if (sellMode) {
					str = "QUANTITY: " + inventory.getCountOfTypeNotEquipped((ItemType) type);
					g.drawString(str, (450-Images.FONT.getWidth(str)) / 2, 223.0f, Images.FONT, 0xFFFFFF);
				} else {
					str = "CURRENT: " + model.getPlayer().getInvent().getCountOfTypeNotEquipped((ItemType) type);
					g.drawString(str, (450-Images.FONT.getWidth(str)) / 2, 223.0f, Images.FONT, 0xFFFFFF);
				}
			}

			if (!type.showsLevel()) {
				g.fillRect(218,160,100,30,0x666666);
				g.fillRect(222,164,92,22,0x999999);
				g.drawString("INFO",244.0f, 180.0f, Images.FONT, 0xFFFFFF);
			}
		}
		Images.ITEMS.draw(g, 350, 50, 178);
		
		String gold = model.getPlayer().getStats().getGold()+"";
		g.drawString(gold, 345 - Images.FONT.getWidth(gold), 65.0f, Images.FONT, 0xFFFFFF);

		super.renderContent(g);
	}
	
	/**
	 * Get the number of this item the player has selected
	 * 
	 * @return The number of this item the player has selected
	 */
	public int getSelectedCount() {
		return countRequested;
	}
	
	/**
	 * Get the item that has currently been selected
	 * 
	 * @return The item that has currently been selected
	 */
	public StockItem getSelected() {
		// When the stock is empty, cursorLeft can leave the cursor at -1. Both bounds are checked
		// here so callers get null and not an exception.
		if (item >= stock.size()) {
			return null;
		}
		
		if (item < 0) {
			return null;
		}
		
		return stock.get(item);
	}
	
	/**
	 * Move the cursor left
	 */
	private void cursorLeft() {
		Sounds.playSound(Sounds.BUTTON);
		item--;
		if (item < 0) {
			// Moving left from the first entry wraps round to the last one.
			item = stock.size()-1;
		}
	}
	
	/**
	 * Move the cursor right
	 */
	private void cursorRight() {
		Sounds.playSound(Sounds.BUTTON);
		item++;
		if (item > (stock.size()-1)) {
			item = 0;
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Dialog#mousePressed(TouchQuest, org.newdawn.touchquest.data.Model, int, int)
	 */
	public boolean mousePressed(TouchQuest quest, Model model, int x, int y) {
		if ((y > 145) && (y < 185)) {
			if ((x > 100) && (x < 150)) {
				cursorLeft();
			}
			if ((x > 330) && (x < 380)) {
				cursorRight();
			}
		}
		
		// This area lies strictly between the two arrow zones, so one tap never triggers both INFO
		// and a cursor move.
		if ((x > 150) && (x < 330)) {
			if ((y > 145) && (y < 200)) {
				showInfo();
			}
		}
		
		// The base dialog always gets the press too, so its action buttons work alongside the
		// arrows.
		return super.mousePressed(quest, model, x, y);
	}
	
	/**
	 * Show the details of the selected item when requested
	 */
	private void showInfo() {
		if (stock.size() == 0) {
			return;
		}
		
		// Only quantity-showing entries open an info tab, since they are the ones cast to ItemType
		// here. That tab gets a null PC tab, so its Back button returns to this dialog.
		if (stock.get(item).showsQuantity()) {
			game.showDialog(null);
			game
				.setTab(new ItemInfoTab(game, 
										new Item((ItemType) stock.get(item)), 
										this, null));
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Dialog#controlPressed(TouchQuest, org.newdawn.touchquest.data.Model, int)
	 */
	public boolean controlPressed(TouchQuest quest, Model model, int control) {
		// The base dialog's controls are checked first. CURSOR_UP and CURSOR_DOWN move the cursor
		// only when the base dialog did not handle them.
		if (super.controlPressed(quest, model, control)) {
			return true;
		}
		if (control == Game.CURSOR_UP) {
			cursorLeft();
			return true;
		}
		if (control == Game.CURSOR_DOWN) {
			cursorRight();
			return true;
		}
		
		return false;
	}

	/**
	 * @see org.newdawn.touchquest.game.DialogListener#optionSelected(org.newdawn.touchquest.game.Dialog, java.lang.String, int)
	 */
	public void optionSelected(Dialog dialog, String option, int actionIndex) {
		if (dialog == countDialog) {
			if (actionIndex == 0) {
				countRequested = countDialog.getCount();
				// The count dialog's answer is passed on as if it came from this dialog: index 0
				// when a count was confirmed, index 1 otherwise.
				proxyListener.optionSelected(this, "", 0);
			} else {
				proxyListener.optionSelected(this, "", 1);
			}
		}
		else if (dialog == this) {
			// This is reset on every selection, so a purchase or sale that needs no count box
			// reports 1.
			countRequested = 1;
			StockItem type = getSelected();
			
			if ((actionIndex == 0) && (type != null)) {
				boolean needCountBox = false;
				int max = 1000;
				
				
				// When buying, the count limit is as many as the player's gold pays for, capped at
				// 1000. When selling, it is replaced by the amount held.
				max = model.getPlayer().getStats().getGold() / type.getCost();
				if (max > 1000) {
					max = 1000;
				}
				
				if (sellMode) {
					if ((type != null) && (type.showsQuantity())) {
						// only ask for a count when more than one can be sold
						ItemType itemType = (ItemType) type;
						int count = inventory.getCountOfTypeNotEquipped(itemType);
						if (count > 1) {
							needCountBox = true;
							max = count;
						} else {
							// Only one free slot holds this type, but it may be a stack. The stack
							// size then becomes the limit.
							if (itemType.shouldStack()) {
								Item item = inventory.getItemOfType(itemType, true);
								if (item != null) {
									if (item.getStackCount() > 1) {
										needCountBox = true;
										max = item.getStackCount();
									}
								}
							}
						}
					}
				} else {
					if ((type != null) && (type.showsQuantity())) {
						ItemType itemType = (ItemType) type;
						if (itemType.shouldStack()) {
							// this is a item that stacks and so can be bought in any 
							// amount
							needCountBox = true;
						}
					}
				}
				
				if (needCountBox) {
					String message = "How many?";
					if (sellMode) {
						message = "How many?";
					}
					
					countDialog = new CountDialog(game, type.getName(), message, type.getIcon(), this, max, sellMode);
					game.showDialog(countDialog);
				} else {
					proxyListener.optionSelected(dialog, option, actionIndex);
				}
			} else {
				proxyListener.optionSelected(dialog, option, actionIndex);
			}
		}
	}
}
