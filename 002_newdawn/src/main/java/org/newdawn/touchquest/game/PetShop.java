package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.PetType;
import org.newdawn.touchquest.data.common.PetTypes;

/**
 * A pet shop we can interact with
 * 
 *
 */
public class PetShop implements DialogListener {
	/** The scale applied when selling */
	public static final float SELL_SCALE = 0.05f;
	/** The game associated with this list */
	private TouchQuest game;
	/** The dialog we're presenting */
	private Dialog mainDialog;
	/** The dialog that allows the user to buy something */
	private ItemsDialog buyDialog;
	/** The dialog that asks if the user wants to sell their pet */
	private Dialog sellDialog;
	/** The dialog displayed if the user can't afford something */
	private Dialog cantAfford;
	/** The dialog displayed if the user already has a pet */
	private Dialog noFreeSpace;
	/** The dialog displayed if the user is not the right level */
	private Dialog noLevel;
	/** The dialog used to give thanks */
	private Dialog thanks;
	/** The dialog used to tell the user that they haven't got a pet to sell */
	private Dialog noPet;
	/** The dialog used to tell the user that the pet is well loved */
	private Dialog good;
	/** The dialog used to provide some help */
	private Dialog helpDialog;
	/** The data model that desribes the game logic */
	private Model model;
	/** The actor we're doing business with */
	private Actor vendor;
	
	/**
	 * Create a new pet shop
	 * 
	 * @param game The game to which this list is associated
	 * @param model The model that describes the game logic
	 * @param vendor The vendor actor providing our pets
	 */
	public PetShop(TouchQuest game, Model model, Actor vendor) {
		this.game = game;
		this.model = model;
		this.vendor = vendor;
	}
	
	/**
	 * Show the list of options
	 */
	public void show() {
		// All dialogs are rebuilt on every visit. optionSelected compares by identity against the
		// instances from this visit.
		cantAfford = new Dialog(vendor.getTypeName(), "You don't have the money to buy that one!", 
							 				 new String[] {"OK"}, vendor.getPortrait(), this); 
		noFreeSpace = new Dialog(vendor.getTypeName(), "Oh, sorry, you can only care for one pet!",
								 				   new String[] {"OK"}, vendor.getPortrait(), 
								 				   this); 
		noLevel = new Dialog(vendor.getTypeName(), "You're not experience to handle that pet!", 
								 				   new String[] {"OK"}, vendor.getPortrait(), this); 
		thanks = new Dialog(vendor.getTypeName(), "You look after the little fella now?",
						    			    new String[] {"OK"}, vendor.getPortrait(),
						    			    this);
		good = new Dialog(vendor.getTypeName(), "I'll give him a good home!",
								   new String[] {"OK"}, vendor.getPortrait(),this);
		noPet = new Dialog(vendor.getTypeName(), "You don't have a pet to sell!",
							  new String[] {"OK"}, vendor.getPortrait(),this);
		helpDialog = new Dialog(vendor.getTypeName(), "Train your pet carefully and it will level up. Long press or right click on your pet to change it's action",
								  new String[] {"OK"}, vendor.getPortrait(),this);
		
		mainDialog = new Dialog(vendor.getTypeName(), "Welcome to my pet shop, how can I help?",
									   new String[] {"Buy","Sell","Help"},vendor.getPortrait(), this);
		
		game.showDialog(mainDialog);
	}
	
	private void save() {
		model.save("Game Saved", 0xFFFFFF, true, false);
	}
	
	/**
	 * @see DialogListener#optionSelected(Dialog, String, int)
	 */
	public void optionSelected(Dialog dialog, String selected, int index) {
		// Dispatch is by which dialog fired. Each instance matches only one of the checks below.
		if (dialog == mainDialog) {
			if (index == 0) {
				// The buy list is rebuilt each time and holds every pet type.
				buyDialog = new ItemsDialog(game, model, "Buy","",new String[] {"Buy","Done"}, 
										vendor.getPortrait(), this, Images.CHARS);
				ArrayList<PetType> pets = PetTypes.getAll();
				for (int i=0;i<pets.size();i++) {
					buyDialog.addItem(pets.get(i));
				}
				buyDialog.persist();
				
				game.showDialog(buyDialog);
			} else if (index == 1) {
				if (model.getPlayer().getPet() != null) {
					PetType type = model.getPlayer().getPet().getPetType();
					// The offer is half the type cost, using integer division: a cost of 75 offers
					// 37. It must match the amount paid out when selling.
					sellDialog = new Dialog(vendor.getTypeName(), "I can offer you "+(type.getCost() / 2)+" for your pet?", 
								 new String[] {"Sell","No thanks!"}, vendor.getPortrait(), this);
					sellDialog.persist();
					
					game.showDialog(sellDialog);
				} else {
					game.showDialog(noPet);
				}
			} else if (index == 2) {
				game.showDialog(helpDialog);
			}
		}
		if (dialog == helpDialog) {
			game.showDialog(mainDialog);
		}
		// Refusals from the buy path return to the buy list so another pet can be picked.
		if (dialog == cantAfford) {
			game.showDialog(buyDialog);
		}
		if (dialog == good) {
			game.showDialog(null);
		}
		if (dialog == thanks) {
			game.showDialog(null);
		}
		if (dialog == noLevel) {
			game.showDialog(buyDialog);
		}
		if (dialog == noFreeSpace) {
			game.showDialog(buyDialog);
		}
		if (dialog == buyDialog) {
			if (index == 0) {
				// The cast holds because only PetType entries are added to this list.
				PetType type = (PetType) buyDialog.getSelected();
				
				if (type != null) {
					int count = buyDialog.getSelectedCount();
					if (count == 0) {
						game.showDialog(buyDialog);
					} else {
						// Checks run in order: price, then the one-pet limit, then owner level.
						// The price check multiplies cost by the selected count, for example 2 x
						// 50 = 100.
						if ((type.getCost() * count) > model.getPlayer().getStats().getGold()) {
							game.showDialog(cantAfford);
						} else {
							if (model.getPlayer().getPet() != null) {
								game.showDialog(noFreeSpace);
							} else {
								if (model.getPlayer().getStats().getLevel() < type.getOwnerLevel()) {
									game.showDialog(noLevel);
								} else {
									model.getPlayer().getStats().adjustGold(-type.getCost());
									model.getPlayer().addPet(type, 1, 0, -1);
									
									game.showDialog(thanks);
								}
							}
						}
					}
				}
			}
			
			if (index == 1) {
				// Done saves and closes. Purchases that end on "thanks" close without calling
				// save.
				save();
				game.showDialog(null);
			}
		}
		if (dialog == sellDialog) {
			if (index == 0) {
				Actor pet = model.getPlayer().getPet();
				
				if (pet != null) {
					PetType type = pet.getPetType();
					// Pays half the type cost, the same integer division as the offer, before the
					// pet is cleared.
					model.getPlayer().getStats().adjustGold(type.getCost() / 2);
					model.getPlayer().setPet(null);
					
					game.showDialog(good);
				}
			}
			
			if (index == 1) {
				// Declining the sale saves and closes, the same as leaving the buy list.
				save();
				game.showDialog(null);
			}
		}
	}
}
