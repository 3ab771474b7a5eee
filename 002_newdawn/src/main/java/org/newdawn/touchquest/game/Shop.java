/*
 * Runs a shop conversation as a chain of dialogs. show builds the reply dialogs and a main menu
 * whose third option depends on the shop's sell type, and every later button press comes back
 * through optionSelected. That method tells dialogs apart by reference: each list dialog (buy,
 * sell, repair, stable) is rebuilt when its menu option is picked, and each OK-only reply sends
 * the player back to the list it came from. Purchases, sales, repairs and pet swaps change the
 * player's gold, inventory, pet and stable in the model, and Done saves and closes. show must run
 * first, since it creates the dialogs optionSelected compares against.
 */
package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.Quests;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.util.Util;

public class Shop implements DialogListener {

	/**
	 * Fraction of an item's cost paid back when selling; for a cost of 200 the base sale gives 1 +
	 * (int)(200 * 0.05) = 11 gold.
	 */
	public static final float SELL_SCALE = 0.05f;
	
	private TouchQuest game;
	
	private ShopDefinition def;
	private Dialog mainDialog;
	private Model model;
	private ItemsDialog buyDialog;
	private ItemsDialog sellDialog;
	private Dialog cantAfford;
	private Dialog noFreeSpace;
	private Dialog thanks;
	private Dialog good;
	private Dialog repairedDialog;
	private Dialog stabledDialog;
	private ItemsDialog repairDialog;
	private ItemsDialog stableDialog;
	
	/**
	 * Only stores its arguments; no dialog exists until show is called.
	 */
	public Shop(TouchQuest game, Model model,ShopDefinition def) {
		this.game = game;
		this.def = def;
		this.model = model;
	}
	
	public void show() {
		// The definition's sell messages are read by position: 0 for not enough gold, 1 after
		// buying, 2 after selling, so at least three entries are needed.
		cantAfford = new Dialog(def.getName(),def.getSellMessages()[0],new String[] {"OK"},def.getTile(),this);
		noFreeSpace = new Dialog(def.getName(),"You don't have any room in your back pack!",new String[] {"OK"},def.getTile(),this);
		thanks = new Dialog(def.getName(),def.getSellMessages()[1],new String[] {"OK"},def.getTile(),this);
		good = new Dialog(def.getName(),def.getSellMessages()[2],new String[] {"OK"},def.getTile(),this);
		
		// Weapon shops add Repair and inns add Stable as option index 2; other shops offer only
		// Buy and Sell.
		if (def.getSellType().equals("weapon")) {
			mainDialog = new Dialog(def.getName(),def.getIntroText(),new String[] {"Buy","Sell","Repair"},def.getTile(),this);
		} else if (def.getSellType().equals("inn")) {
			mainDialog = new Dialog(def.getName(),def.getIntroText(),new String[] {"Buy","Sell","Stable"},def.getTile(),this);
		} else {
			mainDialog = new Dialog(def.getName(),def.getIntroText(),new String[] {"Buy","Sell"},def.getTile(),this);
		}
		game.showDialog(mainDialog);
	}
	
	private void save() {
		model.save("Game Saved",0xffffff,true,false);
	}
	
	/**
	 * Dispatches on which dialog was answered and on the button index; because a rebuilt dialog
	 * replaces its field, only the latest instance of each list matches.
	 */
	public void optionSelected(Dialog dialog, String selected, int index) {
		if (dialog == mainDialog) {
			if (index == 0) {
				// The buy list is created afresh on each visit, so each stock entry's validity for
				// the player is checked again.
				buyDialog = new ItemsDialog(game,model,"Buy","",new String[] {"Buy","Done"},def.getTile(),this,Images.ITEMS);
				Actor player = model.getPlayer();

				for (int i=0;i<def.getStockCount();i++) {
					if (def.getStock(i).isValidNow(player)) {
						String reqQuestID = def.getQuestRequired(i);
						// A stock entry with no required quest (null or empty) is listed;
						// otherwise that quest must be complete in the player's session.
						if ((reqQuestID == null) || (reqQuestID.equals("")) || (Quests.isComplete(player.getSession(), reqQuestID))) {
							buyDialog.addItem(def.getStock(i));
						}
					}
				}
				
				buyDialog.persist();
				game.showDialog(buyDialog);
			} else if (index == 1) {
				sellDialog = new ItemsDialog(game,model,"Sell","",new String[] {"Sell","Done"}, def.getTile(),this,Images.ITEMS);
				// The dialog fills itself from the inventory, filtered by this shop's sell type.
				sellDialog.setInventory(model.getPlayer().getInvent(), def.getSellType());
				sellDialog.persist();
				game.showDialog(sellDialog);
			} else if (index == 2) {
				// Only items whose type name marks them as needing repair are offered.
				if (def.getSellType().equals("weapon")) {
					repairDialog = new ItemsDialog(game,model,"Repair","",new String[] {"Repair","Done"},def.getTile(),this,Images.ITEMS);
					Actor player = model.getPlayer();
					Inventory invent = player.getInvent();
					for (int i=0;i<invent.getCount();i++) {
						Item item = invent.getItem(i);
						if (item != null) {
							if (needsRepair(item)) {
								repairDialog.addItem(item);
							}
						}
					}
					repairDialog.persist();
					game.showDialog(repairDialog);
				}
				if (def.getSellType().equals("inn")) {
					// Pets are wrapped as PetStockItem so the item list can show them, drawn from
					// the character image sheet; the current pet is listed first, then each
					// stabled pet.
					stableDialog = new ItemsDialog(game,model,"Stable","",new String[] {"Release","Done"},def.getTile(),this,Images.CHARS);
					Actor player = model.getPlayer();
					if (player.getPet() != null) {
						stableDialog.addItem(new PetStockItem(player.getPet()));
					}
					ArrayList<Actor> pets = player.getStable();
					for (int i=0;i<pets.size();i++) {
						stableDialog.addItem(new PetStockItem(pets.get(i)));
					}
					stableDialog.persist();
					game.showDialog(stableDialog);
				}
			}
		}
		// Each OK-only reply returns the player to the list it was raised from.
		if (dialog == cantAfford) {
			game.showDialog(buyDialog);
		}
		if (dialog == good) {
			game.showDialog(sellDialog);
		}
		if (dialog == thanks) {
			game.showDialog(buyDialog);
		}
		if (dialog == repairedDialog) {
			game.showDialog(repairDialog);
		}
		if (dialog == stabledDialog) {
			game.showDialog(stableDialog);
		}
		if (dialog == stableDialog) {
			if (index == 0) {
				PetStockItem stock = (PetStockItem) stableDialog.getSelected();
				if (stock != null) {
					Actor pet = stock.pet;

					int cost = stock.getCost();
					// The stable fee applies in every case: leaving the current pet, taking one
					// out, or swapping.
					if (cost > model.getPlayer().getStats().getGold()) {
						stabledDialog = new Dialog(def.getName(),def.getSellMessages()[0],new String[] {"OK"},def.getTile(),this);
						game.showDialog(stabledDialog);
					} else {
						model.getPlayer().getStats().adjustGold(-stock.getCost());
						// Three cases: the chosen pet is the one following the player, so it goes
						// into the stable; the player has no pet, so the stabled one comes out; or
						// the two are swapped, stabling the current pet before taking out the
						// chosen one.
						if (pet == model.getPlayer().getPet()) {
							// on pet
							model.getPlayer().getStable().add(pet);
							model.getPlayer().setPet(null);
							stabledDialog = new Dialog(def.getName(),"Ok we'll keep, "+pet.getPetName()+" safe for you.", new String[] {"OK"},def.getTile(),this);
						} else {
							// in stable
							if (model.getPlayer().getPet() == null) {
								// no pet
								model.getPlayer().getStable().remove(pet);
								model.getPlayer().setPet(pet);
								stabledDialog = new Dialog(def.getName(),"Ok, here he is, look after him", new String[] {"OK"},def.getTile(),this);
							} else {
								// pet already
								model.getPlayer().getStable().add(model.getPlayer().getPet());
								model.getPlayer().getStable().remove(pet);
								model.getPlayer().setPet(null);
								model.getPlayer().setPet(pet);
								stabledDialog = new Dialog(def.getName(),"Ok, we'll swap them around for you", new String[] {"OK"},def.getTile(),this);
							}
						}
						game.showDialog(stabledDialog);
					}
				}
			}
			if (index == 1) {
				// Done saves the model, then closes the shop by showing no dialog.
				save();
				game.showDialog(null);
			}
		}
		if (dialog == repairDialog) {
			if (index == 0) {
				Item toRepair = (Item) repairDialog.getSelected();
				if (toRepair != null) {
					int cost = toRepair.getCost();
					if (cost > model.getPlayer().getStats().getGold()) {
						repairedDialog = new Dialog(def.getName(),def.getSellMessages()[0],new String[] {"OK"},def.getTile(),this);
						game.showDialog(repairedDialog);
					} else {
						model.getPlayer().getStats().adjustGold(-toRepair.getCost());
						// Repair replaces the item rather than changing it: the old item is
						// removed, a new item of the resulting type is added, and the entry leaves
						// the list so it cannot be repaired twice.
						ItemType type = ItemTypes.getRepairResult(toRepair,model.getPlayer());
						Inventory invent = model.getPlayer().getInvent();
						invent.removeItem(toRepair);
						invent.addItem(new Item(type));
						repairDialog.removeItem(toRepair);
						repairedDialog = new Dialog(def.getName(),"Hmm, let me see, looks like you've got a / / "+type.getName(), new String[] {"OK"},def.getTile(),this);
						game.showDialog(repairedDialog);
					}
				}
			}
			if (index == 1) {
				save();
				game.showDialog(null);
			}
		}
		if (dialog == buyDialog) {
			if (index == 0) {
				ItemType type = (ItemType) buyDialog.getSelected();
				if (type != null) {
					// A count of zero just reshows the list. The total price is unit cost times
					// count, so 3 items at 30 gold need 90 gold.
					int count = buyDialog.getSelectedCount();
					if (count == 0) {
						game.showDialog(buyDialog);
					} else if (type.getCost()*count > model.getPlayer().getStats().getGold()) {
						game.showDialog(cantAfford);
					} else if (!model.getPlayer().getInvent().hasFreeSlot()) {
						game.showDialog(noFreeSpace);
					} else {
						// Gold is taken per item inside the loop, adding up to the total checked
						// above.
						for (int i=0;i<count;i++) {
							model.getPlayer().getInvent().addItem(new Item(type));
							model.getPlayer().getStats().adjustGold(-type.getCost());
						}
						game.showDialog(thanks);
					}
				}
			}
			if (index == 1) {
				save();
				game.showDialog(null);
			}
		}
		if (dialog == sellDialog) {
			if (index == 0) {
				ItemType type = (ItemType) sellDialog.getSelected();
				if (type != null) {
					int count = sellDialog.getSelectedCount();
					if (count == 0) {
						game.showDialog(sellDialog);
					} else {
						for (int i=0;i<count;i++) {
							model.getPlayer().getInvent().removeItemType(type, true);
							
							// adjustScale stays 1 unless Util.f() is false and the player is level
							// 20 or higher, in which case the payout is scaled by SELL_SCALE a
							// second time.
							float adjustScale = 1;
							
							if (!Util.f()) {
								if (model.getPlayer().getStats().getLevel() >= 20) {
									adjustScale = SELL_SCALE;
								}
							}
							
							// The leading 1 guarantees at least one gold per item; with the extra
							// scale a 200-gold item gives 1 + (int)(0.5) = 1.
							int sellPrice = 1 + (int) (type.getCost() * SELL_SCALE * adjustScale);
							model.getPlayer().getStats().adjustGold(sellPrice);
						}
						// Refreshes the sell list so sold items and changed quantities are shown
						// before the good dialog leads back to it.
						sellDialog.setInventory(model.getPlayer().getInvent(), def.getSellType());
						game.showDialog(good);
					}
				}
			}
			if (index == 1) {
				save();
				game.showDialog(null);
			}
		}
	}
	
	/**
	 * Checks only the type name's prefix: names starting with Grimey, Rusty or Dirty count as
	 * needing repair.
	 */
	private boolean needsRepair(Item item) {
		String name = item.getType().getName();
		
		if (name.startsWith("Grimey")) {
			return true;
		}
		if (name.startsWith("Rusty")) {
			return true;
		}
		if (name.startsWith("Dirty")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adapts a pet Actor to StockItem so the stable can reuse the item list dialog; it sets no
	 * class restriction and no combat modifiers.
	 */
	private class PetStockItem implements StockItem {
		private Actor pet;
		
		public PetStockItem(Actor pet) {
			this.pet = pet;
		}
		
		public String getIdealClass() {
			return "";
		}
		
		public boolean isIdealClass(Actor player) {
			return true;
		}

		public boolean isSecondaryClass(Actor player) {
			return true;
		}
		
		public Actor getTarget() {
			return pet;
		}
		
		public int getIcon() {
			return pet.getTypeTile();
		}
		
		public String getName() {
			return pet.getPetName();
		}
		
		public int getAttackMod(Actor target) {
			return 0;
		}
		public int getDefenceMod(Actor target) {
			return 0;
		}
		public int getCost() {
			// Integer division turns the pet type cost into the stable fee, e.g. 2500 gives 2 and
			// anything under 1000 gives 0.
			return pet.getPetType().getCost() / 1000;
		}
		public boolean showsQuantity() {
			return false;
		}
		public boolean showsLevel() {
			return true;
		}
		/**
		 * The pet's own level is shown in the level column.
		 */
		public int getRequiredLevel() {
			return pet.getStats().getLevel();
		}
	}
}
