package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.Mixture;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * A dialog presented to allow the user to mix items together into new
 * ones
 * 
 *
 */
public class MixtureDialog extends Dialog implements DialogListener {
	/** The mixtures this dialog provides access to */
	private ArrayList<Mixture> mixtures = new ArrayList<Mixture>();
	/** The index of the item in the mixing list */
	private int item;
	/** The data model used for the game logic */
	private Model model;
	/** The actor providing the crafting */
	private Actor vendor;
	/** The game we're running in */
	private TouchQuest game;
	
	/**
	 * Create a new mixture dialog
	 * 
	 * @param game The game this dialog renders in 
	 * @param vendor The vendor who is providing the crafting
	 * @param mixtures The list of crafts available
	 * @param model The model describing the game
	 */
	public MixtureDialog(TouchQuest game,Actor vendor, ArrayList<Mixture> mixtures, Model model) {
		// "Make" must stay at index 0 and "Done" at index 1, because optionSelected branches on
		// the index. The listener is passed as null here because Java does not allow `this` in a
		// super call; it is set just below.
		super(vendor.getTypeName(), "", new String[] {"Make","Done"}, vendor.getType().getPortrait(), null);
		this.vendor = vendor;
		this.game = game;
		this.model = model;
		this.mixtures = mixtures;
		
		setListener(this);
		persist();
	}
	
	/**
	 * @see Dialog#renderContent(GameContext)
	 */
	public void renderContent(GameContext g) {
		// The arrow boxes are drawn only when there is more than one craft. Taps and controls
		// still step the selection either way; with one craft the index just wraps back to 0.
		if (mixtures.size() > 1) {
			g.fillRect(92,175,40,40,0x666666);
			g.fillRect(332,175,40,40,0x666666);
			g.fillRect(96,179,32,32,0x999999);
			g.fillRect(336,179,32,32,0x999999);
			
			g.drawString("<",109,200, Images.FONT,0xFFFFFF);
			g.drawString("<",110,200, Images.FONT,0xFFFFFF);
			g.drawString(">",349,200, Images.FONT,0xFFFFFF);
			g.drawString(">",350,200, Images.FONT,0xFFFFFF);
		}
		
		// An empty list shows a placeholder, since mixtures.get(item) would throw. Text is centred
		// in a 450 px width: a string 90 px wide starts at x 180.
		if (mixtures.size() == 0) {
			String str = "NO CRAFTS";
			g.drawString(str,(450 - Images.FONT.getWidth(str))/2,198, Images.FONT,0xFFFFFF);
		} else {
			Mixture mixture = mixtures.get(item);
			ItemType type = mixture.getProduced();
			
			Images.CHARS.draw(g, 140, 116, 64, 64, 163);
			Images.ITEMS.draw(g, 148,124, 48, 48, type.getIcon());
			g.drawString(type.getName(), 210, 113, Images.FONT,0xFFFFFF);

			// Ingredient lines sit 15 px apart from y 134, so the third ingredient (i = 2) is
			// drawn at y 164.
			for (int i=0;i<mixture.getIngrediantCount();i++) {
				int n = mixture.getIngrediantQuantity(i);
				ItemType in = mixture.getIngrediant(i);
				
				String str = " "+n+" "+in.getName();
				g.drawString(str, 205, 134+(i*15), Images.FONT, 0xDDDDDD);
			}
			
			String str = "COST: "+mixture.getCost()+" GP";
			g.drawString(str, (450 - Images.FONT.getWidth(str))/2, 208, Images.FONT,0xFFFFFF);
		}
		
		// gold icon and the player's current gold
		Images.ITEMS.draw(g, 350, 50, 178);
		String gold = model.getPlayer().getStats().getGold()+"";
		// Right-aligned so the amount ends at x 345, just left of the gold icon drawn at x 350.
		g.drawString(gold, 345 - Images.FONT.getWidth(gold), 65, Images.FONT, 0xFFFFFF);
		
		// The base dialog is drawn last, so its text and buttons sit on top of the craft panel.
		super.renderContent(g);
	}
	
	/**
	 * Move the list of crafts to the left
	 */
	private void cursorLeft() {
		Sounds.playSound(Sounds.BUTTON);		
		// Wraps from the first craft to the last. With 3 crafts, 0 becomes 2; with none it stays 0.
		item--;
		if (item < 0) {
			item = Math.max(0, mixtures.size()-1);
		}
	}
	
	/**
	 * Move the list of crafts to the right
	 */
	private void cursorRight() {
		Sounds.playSound(Sounds.BUTTON);		
		// Wraps from the last craft back to the first. With 3 crafts, 2 becomes 0.
		item++;
		if (item > mixtures.size()-1) {
			item = 0;
		}
	}
	
	/**
	 * @see Dialog#mousePressed(TouchQuest, Model, int, int)
	 */
	public boolean mousePressed(TouchQuest quest, Model model, int x, int y) {
		// The hit band is y 175 to 215, exclusive, which is the vertical span of the arrow boxes.
		if ((y > 175) && (y < 215)) {
			if ((x > 100) && (x < 150)) {
				cursorLeft();
			}
			if ((x > 330) && (x < 380)) {
				cursorRight();
			}
		}
		
		// Always passed on, so the Make/Done buttons still respond after an arrow tap.
		return super.mousePressed(quest, model, x, y);
	}
	
	/**
	 * @see Dialog#controlPressed(TouchQuest, Model, int)
	 */
	public boolean controlPressed(TouchQuest quest, Model model, int control) {
		// The base dialog gets the control first; any control it consumes never steps the crafts.
		if (super.controlPressed(quest, model, control)) {
			return true;
		}
		// CURSOR_UP and CURSOR_DOWN step through the crafts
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
	 * @see DialogListener#optionSelected(Dialog, String, int)
	 */
	public void optionSelected(Dialog dialog, String selected, int index) {
		if (index == 0) {
			// Closes the dialog rather than indexing past the end of the list, for example when
			// the list is empty.
			if (item >= mixtures.size()) {
				game.showDialog(null);
				return;
			}
			
			Mixture mixture = mixtures.get(item);
			Actor player = model.getPlayer();
			Dialog msg = null;
			
			// Checks run in this order: gold, then ingredients, then a free slot. Nothing is
			// removed or charged until all of them pass, so a refused make leaves the inventory
			// and gold unchanged.
			if (player.getStats().getGold() < mixture.getCost()) {
				msg = new Dialog(vendor.getTypeName(), "You don't have enough cash!",
									 			 "OK", vendor.getType().getPortrait()); 
			} else {
				boolean hasItems = true;
				// There is no early exit; one short ingredient is enough to fail the check.
				for (int i=0;i<mixture.getIngrediantCount();i++) {
					int have = player.getInvent().getCountOfType(mixture.getIngrediant(i));
					if (have < mixture.getIngrediantQuantity(i)) {
						hasItems = false;
					}
				}

				if (!hasItems) {
					msg = new Dialog(vendor.getTypeName(), "You don't have the right items to make that!",
							 "OK", vendor.getType().getPortrait()); 
				} else {
					Inventory invent = player.getInvent();
					// One free slot is required for the product. This is checked before any
					// ingredient is removed.
					if (!invent.hasFreeSlot()) {
						msg = new Dialog(vendor.getTypeName(), "You've got no room for me to give you a "+mixture.getProduced().getName(),
								 "OK", vendor.getType().getPortrait()); 
					} else {
						for (int i=0;i<mixture.getIngrediantCount();i++) {
							ItemType type = mixture.getIngrediant(i);
							int required = mixture.getIngrediantQuantity(i);
							
							for (int n=0;n<required;n++) {
								// Each call removes a single item, so it runs `required` times per
								// ingredient.
								invent.removeItemType(type, true);
							}
						}
					
						invent.addItem(new Item(mixture.getProduced()));
						player.getStats().adjustGold(-mixture.getCost());
						msg = new Dialog(vendor.getTypeName(), "Ok, give me a second, there we go one "+mixture.getProduced().getName(),
									 "OK", vendor.getType().getPortrait()); 
					}
				}
			}
			
			// Every branch above assigns msg. Pressing OK on any result returns to this dialog.
			msg.setListener(new DialogListener() {
				public void optionSelected(Dialog dialog, String selected, int index) {
					game.showDialog(MixtureDialog.this);
				}
			} );
			game.showDialog(msg);
		} else {
			// Index 1, "Done", closes the dialog.
			game.showDialog(null);
		}
	}
}
