package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.Task;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Statistics;

/**
 * A tab displaying the inventory allowing the user to use and drop items
 */
public class InventoryTab implements Tab {
	/** The colour used to draw the health bar */
	private static final int HEALTH_COLOR = 0xAA0000;
	/** The colour used to draw the spell charge bar */
	private static final int CHARGE_COLOR = 0x00AA00;
	/** The length of a line of text in the inventory  */
	private static final int LINE_LENGTH = 25;
	/** The underlying inventory being displayed */
	private Inventory invent;
	/** The selected item in the inventory */
	private int selected = -1;
	/** The message to display at the top of the inventory */
	private String message;
	/** Action to take when an item is requested to be used */
	private ItemInvoker invoker;
	/** True if this tab shows a bag or the stash rather than the player's own inventory */
	private boolean tapToUse=false;
	/** The title to display in the inventory */
	private String title;
	/** The width of the inventory (in slots) */
	private int width = 8;
	/** The heighth of the inventory (in slots) */
	private int height = 6;
	/** The icon to display when displaying provisions */
	private int icon;
	
	/** The x position of the inventory */
	private int xoffset;
	/** The y position of the inventory */
	private int yoffset;
	
	/** Handle to the underlying game being played */
	private TouchQuest quest;
	
	/** True if this is a bag inventory */
	private boolean isBag;
	/** True if we waiting for a slot to be selected */
	private boolean waitingForSlot;
	/** The quick slot selected as the target */
	private int targetSlot;
	/** True if this is the stash page */
	private boolean stashPage;
	/** True if the player is viewing the stash */
	private boolean showingStash;
	
	/** Defines the type of inventory showing */
	private int selectedInventType;
	
	/** The inventory slot being dragged else -1 */
	private int draggedIndex = -1;
	/** The x position of the dragged item */
	private int dragX;
	/** The y position of the dragged item */
	private int dragY;
	/** True if dragging is support */
	private boolean dragSupported = true;
	/** The index off the top of the player's inventory */
	private int inventoryOffset = 0;
	
	/**
	 * Create a new inventory tab to display the player's main backpack
	 */
	public InventoryTab() {
		tapToUse = false;
	}
	
	/**
	 * Create a new inventory tab to handle a bag type dealie
	 * 
	 * @param quest The game being played
	 * @param icon The icon to display for this type of provisions
	 * @param title The title to display for this inventory list
	 * @param invent The underlying inventory to display
	 * @param model The model in which theinventory resides
	 * @param width The width of this type of inventory 
	 * @param height The height of this type of inventory
	 */
	public InventoryTab(final TouchQuest quest, int icon, String title, Inventory invent, final Model model, int width, int height) {
		tapToUse = true;
		this.width = width;
		this.height = height;
		this.icon = icon;
		this.title = title;
		this.quest = quest;
		// A tab counts as a bag only when its title is exactly "Bag". That flag alone decides
		// whether "Destroy Bag" is offered.
		this.isBag = title.equals("Bag");
		
		this.invent = invent;
		
		invoker = new ItemInvoker() {
			public boolean useItem(Item item) {
				return model.takeItem(item);
			}
		};
		// Bag and provision tabs don't support dragging. The stash tab leaves dragSupported at its
		// default of true.
		dragSupported = false;
	}
	
	/**
	 * Create the stash inventory
	 * 
	 * @param quest The game being played
	 * @param invent The inventory storing items
	 * @param model The model which has the items in
	 * @param stash True if the stash is what we're page we're viewing
	 */
	public InventoryTab(final TouchQuest quest, Inventory invent, final Model model, final boolean stash) {
		tapToUse = true;
		this.quest = quest;
		this.stashPage = true;
		this.showingStash = stash;
		this.invent = invent;
		
		invoker = new ItemInvoker() {
			public boolean useItem(final Item item) {
				if (item == null) {
					return false;
				}
				
				// A stack is moved one unit at a time after the player picks a count. Each unit
				// leaves its source only if the target accepted it, and the loop keeps going after
				// a refusal.
				if (item.getStackCount() > 1) {
					CountDialog countDialog = new CountDialog(quest, "How many?", "How many to move?", item.getType().getIcon(), new DialogListener() {
						public void optionSelected(Dialog dialog, String selected, int index) {
							int count = ((CountDialog) dialog).getCount();

							for (int i=0;i<count;i++) {
								Item targetItem = new Item(item.getType(), 1);
								if (stash) {
									// getting item out of stash
									if (model.takeItem(targetItem)) {
										model.getPlayer().getStash().removeItemType(item.getType());
									}
								} else {
									// putting item into the stash
									if (model.stashItem(targetItem, quest.getStashOffset())) {
										model.getPlayer().getInvent().removeItemType(item.getType());
									}
								}
							}
							
							// The dialog is closed only if it is still the one showing, so a
							// dialog opened by the move is left alone.
							if (quest.getDialog() == dialog) {
								quest.showDialog(null);
							}
						}
					},item.getStackCount(), true);
					model.showDialog(countDialog);
					// Returns false so the caller does not remove the slot. The units were already
					// removed inside the listener.
					return false;
				} else {
					if (stash) {
						// getting item out of stash
						return model.takeItem(item.getType().shouldStack() ? new Item(item.getType(), 1) : item);
					} else {
						// putting item into the stash
						return model.stashItem(item.getType().shouldStack() ? new Item(item.getType(), 1) : item, quest.getStashOffset());
					}
				}
			}
		};
	}
	
	/**
	 * Check if this is a bag type inventory
	 * 
	 * @return True if this is the bag type
	 */
	private boolean isBag() {
		return isBag;
	}
	
	/**
	 * Get the underlying inventory represented by this tab
	 * 
	 * @param model The model containing the invetory
	 * @return The inventory being represented
	 */
	private Inventory getInventory(Model model) {
		// A fixed inventory given to the constructor always wins over the backpack, spellbook or
		// skills selector.
		if (invent != null) {
			return invent;
		}
		
		if (selectedInventType == 1) {
			return model.getPlayer().getSpellBook();
		}
		if (selectedInventType == 2) {
			return model.getPlayer().getSkillSet();
		}
		
		return model.getPlayer().getInvent();
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#getIcon()
	 */
	public int getIcon() {
		return 2;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#setup(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void setup(final Model model, GameContext context) {
		// Replaces whatever invoker a constructor installed, so after setup every use goes through
		// model.useItem.
		invoker = new ItemInvoker() {	
			public boolean useItem(Item item) {
				return model.useItem(item);
			}
		};
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#logic(org.newdawn.touchquest.data.Model)
	 */
	public void logic(Model model) {	
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#draw(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void draw(Model model, GameContext context) {
		// Runs every frame, so opening this tab cancels any pending target selection straight
		// away.
		if (model.getTargetSelectionListener() != null) {
			model.setTargetSelectionListener(null);
			model.showMessage("Target selection cancelled", 0x999999, false);
		}
		
		Inventory inventory = getInventory(model);
		if (!tapToUse) {
			renderGUI(model, context);
		}

		// Centres the grid of 44-pixel slots in a 440 by 268 area. Width 8 gives (440 - 352) / 2 =
		// 44; height 6 gives (268 - 264) / 2 = 2.
		xoffset = (440 - (width * 44)) / 2;
		yoffset = (268 - (height * 44)) / 2;
		for (int x=0;x<width;x++) {
			for (int y=0;y<height;y++) {
				// At most six rows are drawn. Every hit test below also rejects yp >= 6, so taller
				// inventories are reachable only through inventoryOffset.
				if (y == 6) {
					break;
				}
				// Slot index is row-major plus the scroll offset. Width 8, column 3, row 2, offset
				// 0 gives 3 + 16 = 19.
				int index = x+(y*width)+inventoryOffset;
				Item item = inventory.getItem(index);
				
				// The slot being dragged is drawn empty. Its icon follows the finger further down
				// instead.
				if (draggedIndex == index) {
					item = null;
				}
				drawItemSlot(context, model, item, xoffset + (x * 44), yoffset + (y * 44));
			}
		}
		
		// The selection marker is hidden while a quick slot is waiting for an item.
		if ((selected >= 0) && (!waitingForSlot)) {
			int sx = (selected - inventoryOffset) % width;
			int sy = (selected - inventoryOffset) / width;
			
			Images.ICONS.draw(context, xoffset + (sx * 44), yoffset + (sy * 44), 8);
		}
		
		if (!tapToUse) {
			if (selected >= 0) {
				Item item = inventory.getItem(selected);
				if (item != null) {
	
					// Spell items in the backpack offer "Learn" in place of Use or Equip.
					if ((ItemTypes.getSpellIndex(item) >= 0) && (selectedInventType == 0)) {
						context.fillRect(26, 282, 108, 30, 0x666666);
						context.fillRect(30, 286, 100, 22, 0x999999);
						context.drawString("Learn",50,302,Images.FONT,0xFFFFFF);
					} else {
						if (item.getType().canUse()) {
							context.fillRect(26, 282, 108, 30, 0x666666);
							context.fillRect(30, 286, 100, 22, 0x999999);
							context.drawString("Use",64,302,Images.FONT,0xFFFFFF);
						}
						
						// The Equip button is drawn over the Use button in the same place. It
						// appears only once the player's level reaches the item's level.
						if ((item.getType().canEquip()) && (item.getType().getLevel() <= model.getPlayer().getStats().getLevel())) {
							context.fillRect(26, 282, 108, 30, 0x666666);
							context.fillRect(30, 286, 100, 22, 0x999999);
							if (item.isEquipped()) {
								context.drawString("Unequip",46,302,Images.FONT,0xFFFFFF);
							} else {
								context.drawString("Equip",54,302,Images.FONT,0xFFFFFF);
							}
						}
					}
					
					context.fillRect(166, 282, 108, 30, 0x666666);
					context.fillRect(170, 286, 100, 22, 0x999999);
					context.drawString("Info",194,302,Images.FONT,0xFFFFFF);
					
					// Destroy is offered only in the backpack, never in the spellbook or skills.
					if (selectedInventType == 0) {
						if (item.getType().canDestroy()) {
							context.fillRect(301, 282, 108, 30, 0x666666);
							context.fillRect(305, 286, 100, 22, 0x999999);
							context.drawString("Destroy",315,302,Images.FONT,0xFFFFFF);			
						}
					}
				} else {
					renderQuickSlots(model, context);
				}
			} else {
				renderQuickSlots(model, context);
			}
		} else {
			if (!stashPage) {
				int offset = 0;
				// With the cursors on the left the two buttons swap sides by 200 pixels. The tap handling
				// checks the same mode so the hit areas follow.
				if (quest.isCursorsOn() == TouchQuest.CURSORS_LEFT) {
					offset = 200;
				}
				
				context.fillRect(226-offset, 282, 188, 30, 0x666666);
				context.fillRect(230-offset, 286, 180, 22, 0x999999);
				context.drawString("Take All",272-offset,302,Images.FONT,0xFFFFFF);
				if ((selected >= 0) && (inventory.getItem(selected) != null)) {
					context.fillRect(26+offset, 282, 188, 30, 0x666666);
					context.fillRect(30+offset, 286, 180, 22, 0x999999);
					context.drawString("Take Item",66+offset,302,Images.FONT,0xFFFFFF);
				} else {
					if (isBag()) {
						context.fillRect(26+offset, 282, 188, 30, 0x666666);
						context.fillRect(30+offset, 286, 180, 22, 0x999999);
						context.drawString("Destroy Bag",56+offset,302,Images.FONT,0xFFFFFF);
					}
				}
				
				Images.CHARS.draw(context, 204, 4, icon);
			} else {
				if (showingStash) {
					context.fillRect(26, 282, 128, 30, 0x666666);
					context.fillRect(30, 286, 120, 22, 0x999999);
					context.fillRect(156, 282, 128, 30, 0x666666);
					context.fillRect(160, 286, 120, 22, 0x999999);
					context.fillRect(286, 282, 128, 30, 0x666666);
					context.fillRect(290, 286, 120, 22, 0x999999);
					
					context.drawString("Info",196,302,Images.FONT,0xFFFFFF);
					context.drawString("Take Item",296,302,Images.FONT,0xFFFFFF);
					context.drawString("Show Bag",40,302,Images.FONT,0xFFFFFF);
					Images.CHARS.draw(context, 8, 8, 'S');
				} else {
					context.fillRect(226, 282, 188, 30, 0x666666);
					context.fillRect(230, 286, 180, 22, 0x999999);
					context.fillRect(26, 282, 188, 30, 0x666666);
					context.fillRect(30, 286, 180, 22, 0x999999);
					
					context.drawString("Stash Item",262,302,Images.FONT,0xFFFFFF);
					context.drawString("Show Stash",66,302,Images.FONT,0xFFFFFF);
					Images.CHARS.draw(context, 8, 8, 'R');
				}
			}
		}
		
		if (selected >= 0) {
			Item item = inventory.getItem(selected);
			if (item != null) {
				// The colour carries an alpha byte, giving a translucent strip under the item
				// name.
				context.fillRect(40, 258, 360, 20, 0xAA000000);
				context.drawString(item.getType().getName(), 40, 276, Images.FONT, 0xFFFFFF);
				Images.ITEMS.draw(context, 335, 260, 176);
				Images.ITEMS.draw(context, 370, 260, 177);
				context.drawString(item.getAttackMod(null)+"", 355, 276, Images.FONT, 0xFFFFFF);
				context.drawString(item.getDefenceMod(null)+"", 396, 276, Images.FONT, 0xFFFFFF);
			}
		}
		
		if (draggedIndex >= 0) {
			Item item = getInventory(model).getItem(draggedIndex);
			if (item != null) {
				Images.ITEMS.draw(context, dragX-16, dragY-16, item.getType().getIcon());
			}
		}
		
		if (waitingForSlot) {
			context.fillRect(40, 258, 360, 20, 0xAA000000);
			context.drawString("Select item for selected slot", 70, 276, Images.FONT, 0xFFFFFF);
		}
		
		if (message != null) {
			context.fillRect(40, 0, 360, 20, 0xAA000000);
			int x = (440 - Images.FONT.getWidth(message)) / 2;
			int y = 16;
			context.drawString(message, x, y, Images.FONT, 0xFFFFFF);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseUp(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseUp(GameContext context, Model model, int x, int y) {
		// A drag is resolved before any other tap handling and always clears draggedIndex, even
		// when the drop lands outside the screen.
		if (draggedIndex >= 0) {
			int xp = (x - xoffset) / 44;
			int yp = (y - yoffset) / 44;
			
			if ((xp < 0) || (yp < 0) || (xp >= width) || (yp >= height) || (yp >= 6)) {
				// A drop below the grid lands in the quick slot bar (slots 50 pixels apart from x
				// = 12). This is skipped while the stash is showing. x = 120 gives slot 2.
				if (!showingStash && (y > 272) && (y < 320)) {
					int quickSlot = (x - 12) / 50;
					if ((quickSlot >= 0) && (quickSlot < 9)) {
						model.getPlayer().getInvent().setQuickSlot(quickSlot, getInventory(model).getItem(draggedIndex));
					}
				}
			} else {
				// Drops inside the grid reorder only the backpack. In the spellbook or skills they
				// are ignored.
				if (selectedInventType == 0) {
					int targetIndex = xp+(yp*width)+inventoryOffset;
					getInventory(model).moveItem(draggedIndex, targetIndex);
					selected = -1;
				} 
			}
			

			draggedIndex = -1;
			return;
		}
		
		if ((x < 0) || (y < 0) || (y > 320) || (x > 480)) {
			return;
		}
		
		// Left column selector with 54-pixel rows from y = 60, matching the icons drawn in
		// renderGUI. y = 130 gives index 1, the spellbook.
		if ((!stashPage) && (x < 48) && (y > 60)) {
			int index = (y - 60) / 54;
			
			if ((index >= 0) && (index <= 2)) {
				selectedInventType = index;
				switch (index) {
				case 0:
					displayMessage("Backpack");
					break;
				case 1:
					displayMessage("Spellbook");
					break;
				case 2:
					displayMessage("Class Skills");
					break;
				}
				
				return;
			}
		}
		
		Inventory inventory = getInventory(model);

		if (!stashPage) {
			// While waiting for a slot the next tap is consumed whole. A tap outside the grid just
			// cancels the wait.
			if (waitingForSlot) {
				int xp = (x - xoffset) / 44;
				int yp = (y - yoffset) / 44;
				
				if ((xp < 0) || (yp < 0) || (xp >= width) || (yp >= height) || (yp >= 6)) {
					// invalid slot
				} else {
					int index = xp+(yp*width)+inventoryOffset;
					if ((targetSlot >= 0) && (targetSlot < 9)) {
						model.getPlayer().getInvent().setQuickSlot(targetSlot, inventory.getItem(index));
					}
				}
				waitingForSlot = false;
				return;
			}
			// Tapping the quick slot bar with nothing selected picks the slot to fill. The index
			// is clamped to at most 8 to match the nine slots.
			if ((!tapToUse) && (selected < 0) && (y > 270)) {
				targetSlot = (x - 12) / 50;
				if (targetSlot > 8) {
					targetSlot = 8;
				}
				waitingForSlot = true;
				return;
			}
		}

		// Taps below y = 286 hit the button row. Anything above falls through to grid selection.
		if (y > 286) {
			
			if (stashPage) {
				if (!showingStash) {
					// going from bag to stash
					if (x < 220) {
						quest.switchStash(!showingStash, inventoryOffset);
					} else {
						if (selected >= 0) {
							Item item = inventory.getItem(selected);
							// The slot is removed only when the invoker reports success, so a
							// refused move leaves it in place.
							if (invoker.useItem(item)) {
								inventory.removeItem(selected);
							}
						}
					}
				} else {
					// viewing the stash
					if (x < 156) {
						quest.switchStash(!showingStash, inventoryOffset);
					} else if (x < 286) {
						if (selected >= 0) {
							Item item = inventory.getItem(selected);
							if (item != null) {
								quest.setTab(new ItemInfoTab(quest, item, null, this));
							}
						}
					} else {
						if (selected >= 0) {
							Item item = inventory.getItem(selected);
							if (invoker.useItem(item)) {
								inventory.removeItem(selected);
							}
						}
					}					
				}
			} else if (!tapToUse) {
				if (selected >= 0) {
					Item item = inventory.getItem(selected);
					if (item != null) {
						if (x < 140) {
							if ((ItemTypes.getSpellIndex(item) >= 0) && (selectedInventType == 0)) {
								model.learnSpell(item);
							} else if (invoker.useItem(item)) {
								inventory.removeItem(selected);
							}
						} else if (x < 280) {
							quest.setTab(new ItemInfoTab(quest, item, null, this));
						} else {
							if (selectedInventType == 0) {
								if (item.getType().canDestroy()) {
									final Inventory inv = inventory;
									final Model mod = model;
									
									ConfirmDialog dialog = new ConfirmDialog("Are you sure you want to destroy the item?", new Task() {
										public void run() {
											// Reads the selected field when the confirmation runs,
											// not when the dialog was opened.
											destroyItem(mod, inv, selected);
										}
									});
									quest.showDialog(dialog);
								}
							}
						}
					}
				}
			} else {
				boolean firstButtonDestroy = true;
				if (quest.isCursorsOn() == TouchQuest.CURSORS_LEFT) {
					firstButtonDestroy = false;
				}

				boolean firstButton = (x < 220);
				if ((firstButton && firstButtonDestroy) || (!firstButton && !firstButtonDestroy)) {
					if (selected >= 0) {
						Item item = inventory.getItem(selected);
						if (item != null) {
							if (invoker.useItem(item)) {
								inventory.removeItem(selected);
								// Emptying a bag or provision list closes the tab.
								if (inventory.getCount() == 0) {
									quest.revertToLastTab();
								}
								selected = -1;
							}
						}
					} else {
						if (isBag()) {
							destroyAll(inventory);
						}
					}
				} else {
					takeAll(inventory);
				}
			}
		} else {
			// Taps in the left 44 pixels clear the selection.
			if (x < 44) {
				selected = -1;
				return;
			}
			int xp = (x - xoffset) / 44;
			int yp = (y - yoffset) / 44;
			
			if ((xp < 0) || (yp < 0) || (xp >= width) || (yp >= height) || (yp >= 6)) {
				selected = -1;
			} else {
				int index = xp+(yp*width)+inventoryOffset;
				message = null;
				
				// The first tap on a slot selects it and a second tap on the same slot uses it.
				if (selected != index) {
					Item item = inventory.getItem(index);
					// A pending item selection request takes the tap instead. The listener is
					// cleared whether or not the slot held an item.
					if (model.getItemSelectionListener() != null) {
						if (item != null) {
							model.getItemSelectionListener().itemSelected(item);
						} else {
							model.showMessage("Item selection cancelled", 0x999999, false);
						}
						
						model.setItemSelectionListener(null);
						return;
					} 
					
					selected = index;
					
					if (!stashPage) {
						if (item != null) {
							if (item.getType().getLevel() > model.getPlayer().getStats().getLevel()) {
								displayMessage("Item requires more skill levels");
							} else if ((!item.getType().isIdealClass(model.getPlayer())) && (!item.getType().isSecondaryClass(model.getPlayer()))) {
								displayMessage("This item is not made for you");
							}
						} else {
							// An empty slot is not kept selected here, though on the stash page it
							// stays selected.
							selected = -1;
						}
					}
				} else {
					Item item = inventory.getItem(index);
					if (item != null) {
						if (invoker.useItem(item)) {
							inventory.removeItem(index);
							selected = -1;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Destroy all the contentst of teh inventory
	 * 
	 * @param inventory The inventory to destroy all the contents of
	 */
	private void destroyAll(Inventory inventory) {
		// Each item is removed by reference while scanning every slot, then the tab is closed.
		for (int i=0;i<inventory.getSize();i++) {
			Item item = inventory.getItem(i);
			if (item != null) {
				inventory.removeItem(item);
			}
		}
		
		quest.revertToLastTab();
	}
	
	/**
	 * Take all the items from the invetory
	 * 
	 * @param inventory The inventory to take all the items out of
	 */
	private void takeAll(Inventory inventory) {
		boolean full = false;
		
		for (int i=0;i<inventory.getSize();i++) {
			Item item = inventory.getItem(i);
			if (item != null) {
				// Items the invoker refuses stay behind and trigger the full message. The tab is
				// closed either way.
				if (invoker.useItem(item)) {
					inventory.removeItem(item);
				} else {
					full = true;
				}
			}
		}
		
		if (full) {
			displayMessage("Inventory is full!");
		}
		quest.revertToLastTab();
	}
	
	/**
	 * Present a message to the player
	 * 
	 * @param message The message to show
	 */
	public void displayMessage(String message) {
		// The toast timer is restarted with every message.
		quest.setToastTimer();
		this.message = message;
	}
	
	/**
	 * Render the quick slots
	 * 
	 * @param model The model to render
	 * @param context The context in which to render
	 */
	private void renderQuickSlots(Model model, GameContext context) {
		Inventory inventory = model.getPlayer().getInvent();
		
		for (int i=0;i<9;i++) {
			drawItemSlot(context, model, inventory.getQuickSlot(i), 12+(i*50),272);
			if ((targetSlot == i) && (waitingForSlot)) {
				Images.ICONS.draw(context, 12+(i*50), 272, 8);
				
			}
		}
	}
	
	/**
	 * Render the state of the game
	 * 
	 * @param model The model to be rendered
	 * @param context The context in which to render
	 */
	private void renderGUI(Model model, GameContext context) {
		Statistics stats = model.getStats();
		
		// HEALTH
		Images.ICONS.draw(context,-3,1,17);
		if (stats.hasKey()) {
			Images.ITEMS.draw(context,6,8,84);
		}
		Images.ICONS.draw(context,4,60,20);
		Images.ICONS.draw(context,0,114,18);
		Images.ICONS.draw(context,4,168,19);

		
		Images.ICONS.draw(context,-8,60+(selectedInventType * 54),8);
		
		// The bar grows upward from y = 101 and is at most 96 pixels tall. A value of 0.5 gives a
		// bar 48 pixels tall starting at y = 53.
		context.fillRect(406, 101-(int) (stats.health() * 96), 16, (int) (stats.health() * 96), HEALTH_COLOR);
		Images.STAT_BAR.draw(context, 402, 4, 0);
		
		if (model.getPlayer().getStats().hasCharge()) {
			// CAST METER
			context.translate(0,108);
			context.fillRect(406, 101-(int) (stats.charge() * 96), 16, (int) (stats.charge() * 96), CHARGE_COLOR);
			Images.STAT_BAR.draw(context, 402, 4, 1);
			context.translate(0,-108);
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#setGame(org.newdawn.touchquest.game.TouchQuest)
	 */
	public void setGame(TouchQuest quest) {
		this.quest = quest;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDragged(org.newdawn.touchapi.GameContext, int, int, int, int)
	 */
	public void mouseDragged(GameContext context, int x1, int y1, int x2, int y2) {
		if (dragSupported) {
			if (draggedIndex < 0) {
				// Drags that start in the left 44-pixel column are ignored so the selector column
				// isn't picked up.
				if (x1 > 44) {
					int xp = (x1 - xoffset) / 44;
					int yp = (y1 - yoffset) / 44;
					
					if ((xp < 0) || (yp < 0) || (xp >= width) || (yp >= height) || (yp >= 6)) {
						
					} else {
						draggedIndex = xp+(yp*width)+inventoryOffset;
						selected = -1;
						dragX = x2; 
						dragY = y2;
					}
				}
			} else {
				dragX = x2; 
				dragY = y2;
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDown(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseDown(GameContext context, Model model, int x, int y) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#acceptsBack()
	 */
	public boolean acceptsBack() {
		// Only bag and stash tabs take the back action. The player's own inventory does not.
		return tapToUse;
	}
	
	/**
	 * Set the index of the top of the inventory for display
	 * 
	 * @param offset The index of teh top of teh gui
	 */
	public void setInventoryOffset(int offset) {
		this.inventoryOffset = offset;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#back(org.newdawn.touchquest.data.Model)
	 */
	public void back(Model model) {
		// Back from the stash view returns to the bag view at offset 0 rather than leaving the
		// tab.
		if (showingStash) {
			showingStash = false;
			quest.switchStash(false, 0);
			return;
		}
		
		quest.revertToLastTab();
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#show(org.newdawn.touchquest.data.Model)
	 */
	public void show(Model model) {
		if (invent == null) {
			if (model.getPlayer() != null) {
				// The player's backpack is packed each time the main inventory tab is shown.
				model.getPlayer().getInvent().pack();
			}
		}
		waitingForSlot = false;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#controlPressed(org.newdawn.touchquest.data.Model, int)
	 */
	public boolean controlPressed(Model model, int control) {
		if (stashPage) {
			return false;
		}
		
		if (tapToUse) {
			// SELECT, SPACE and TOGGLE take everything and DELETE destroys everything. This
			// holds only for bag or provision tabs, never the stash page.
			if ((control == Game.SELECT) || (control == Game.TOGGLE) || (control == Game.SPACE)) {
				Inventory inventory = getInventory(model);
				takeAll(inventory);
				return true;
			}
			if (control == Game.DELETE) {
				Inventory inventory = getInventory(model);
				destroyAll(inventory);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return false;
	}
	
	public static void drawItemSlot(GameContext context, Model model, Item item, int x, int y) {
		if (item != null) {

			int tile = 9;
			if (item.isEquipped()) {
				tile = 10;
			} else {
				if ((!item.getType().isIdealClass(model.getPlayer())) && (!item.getType().isSecondaryClass(model.getPlayer()))) {
					tile = 11;
				}
				
				boolean levelLimited = true;
				// Level 0 items are never level limited.
				if (item.getType().getLevel() == 0) {
					levelLimited = false;
				}
				
				Actor player = model.getPlayer();
				if (item.getType().isIdealClass(player)) {
					if (player.getStats().getLevel() >= item.getType().getLevel()) {
						levelLimited = false;
					}
				}
				if (item.getType().isSecondaryClass(player)) {
					// For a secondary class the player needs 50 levels more than the item. An item
					// of level 10 needs player level 60.
					if (player.getStats().getLevel() - 50 >= item.getType().getLevel()) {
						levelLimited = false;
					}
				}

				
				if (levelLimited) {
					tile = 11; //for level requirements unreached in inventory.
				}
				
				// The highlight tile replaces the class and level tiles but never the equipped
				// tile.
				if (model.getHighlighted() == item) {
					tile = 22;
				}
			}
			Images.ICONS.draw(context, x, y, tile);
			Images.ITEMS.draw(context,x+8,y+8,item.getType().getIcon());
			// Any count other than 1, including 0, is shown right-aligned in a 33-pixel field.
			if (item.getStackCount() != 1) {
				String stackStr = ""+item.getStackCount();
				int xp = 33 - Images.FONT.getWidth(stackStr);
				context.drawString(""+item.getStackCount(), x+8+xp, 
						y+8+32,
						Images.FONT, 0xFFFFFF);
			}
		} else {
			Images.ICONS.draw(context, x, y, 9);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#back()
	 */
	public boolean back() {
		return true;
	}

	/**
	 * Destroy the item in the inventory
	 * 
	 * @param model The model in which the item is being destroyed
	 * @param inv The inventory containing the item
	 * @param selected The index in the inventory of the inventory
	 */
	private void destroyItem(Model model, final Inventory inv, final int selected) {
		Item item = inv.getItem(selected);

		// A stack of fewer than two is removed at once. Larger stacks ask how many and call
		// removeItem on the same index that many times.
		if (item.getStackCount() < 2) {
			inv.removeItem(selected);
		} else {
			CountDialog countDialog = new CountDialog(quest, "How many?", "How many to delete?", item.getType().getIcon(), new DialogListener() {
				public void optionSelected(Dialog dialog, String text, int index) {
					int count = ((CountDialog) dialog).getCount();

					for (int i=0;i<count;i++) {
						inv.removeItem(selected);
					}
					
					if (quest.getDialog() == dialog) {
						quest.showDialog(null);
					}
				}
			},item.getStackCount(), true);
			model.showDialog(countDialog);
		}
	}

	/**
	 * Action to perform when an item is requested to be used by the player
	 */
	private static interface ItemInvoker {
		/**
		 * Use the given item
		 * 
		 * @param item The item to use
		 */
		public boolean useItem(Item item);
	}
}
