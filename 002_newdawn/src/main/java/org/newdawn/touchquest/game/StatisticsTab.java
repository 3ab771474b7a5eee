/*
 * Draws the character sheet tab: portrait, class title, gold, optional pet, item-set bonus, level
 * and any second class, resource values, attack and defence figures, a Quests button and a grid of
 * rare kills. draw reads everything from the model on each call and keeps no state of its own.
 * mouseUp turns taps on the Quests button or the pet portrait into a switch to another tab.
 * setGame must be called first, since mouseUp uses that game reference to change tabs.
 */
package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.Rare;

/**
 * The tabbed page showing the character stats
 *
 */
public class StatisticsTab implements Tab {

	/**
	 * Set through setGame and used only by mouseUp to switch tabs.
	 */
	private TouchQuest quest;
	
	public int getIcon() {
		return 1;
	}
	
	/**
	 * No setup or per-frame logic is needed, since draw reads the model directly.
	 */
	public void setup(Model model, GameContext context) {
	}
	public void logic(Model model) {
	}

	public void draw(Model model, GameContext context) {
		Actor player = model.getPlayer();
		int portrait = model.getPlayer().getPortrait();
		
		Images.CHARS.draw(context,12,8,64,64,portrait);
		String title = "UNKNOWN";
		
		title = player.getTypeName();
		
		// Gold icon at x 400, with the amount right-aligned against x 395 by subtracting its text
		// width.
		Images.ITEMS.draw(context,400,10,178);
		String g = model.getPlayer().getStats().getGold()+"";
		context.drawString(g, 395 - Images.FONT.getWidth(g), 22, Images.FONT, 0xffffff);
		// The pet portrait sits on a frame icon at 370,38, the same area mouseUp treats as the pet
		// button.
		if (player.getPet() != null) {
			int petPotrait = player.getPet().getType().getTile();
			Images.ICONS.draw(context,370,38,3);
			Images.CHARS.draw(context,378,46,32,32,petPotrait);
		}
		
		context.drawString(title,88,40,Images.BIG_FONT,0xffffff);
		
		// The item set line appears only when the inventory reports a set modifier.
		Modifier setModifier = player.getInvent().getSetModifier();
		if (setModifier != null) {
			context.drawString("Item Set: "+setModifier.describe(),88,75,Images.FONT,0xffff00);
		}
		
		context.drawString("LEVEL "+player.getStats().getLevel()+" "+player.getType().getName() ,16,100,Images.FONT,0xffffff);
		
		// A second class line is drawn only for upgrade types -3, -1 and -2, with the level
		// counted from 50, so level 57 shows as LEVEL 7.
		int olevel = player.getStats().getLevel()-50;
		if (player.getStats().getUpgradeType() == -3) {
			context.drawString("LEVEL "+olevel+" WIZARD" ,16,115,Images.FONT,0xffffff);
		} else if (player.getStats().getUpgradeType() == -1) {
			context.drawString("LEVEL "+olevel+" ARCHER" ,16,115,Images.FONT,0xffffff);
		} else if (player.getStats().getUpgradeType() == -2) {
			context.drawString("LEVEL "+olevel+" WARRIOR" ,16,115,Images.FONT,0xffffff);
		}
		
		context.drawString("HEALTH" ,16,153,Images.FONT,0xffffff);
		context.drawString(player.getStats().getHP()+"/"+player.getStats().getMaxHP() ,140,153,Images.FONT,HEALTH_COLOR);
		
		// At most one resource row comes from the base type, checked in the order charge, zen,
		// rage.
		if (player.getType().hasCharge()) {
			context.drawString("CHARGE" ,16,170,Images.FONT,0xffffff);
			context.drawString(player.getStats().getCharge()+"/"+player.getStats().getMaxCharge() ,140,170,Images.FONT,CHARGE_COLOR);
		} else if (player.getType().hasZen()) {
			context.drawString("ZEN" ,16,170,Images.FONT,0xffffff);
			context.drawString(player.getStats().getZen()+"/"+player.getStats().getMaxZen() ,140,170,Images.FONT,ZEN_COLOR);
		} else if (player.getType().hasRage()) {
			context.drawString("RAGE" ,16,170,Images.FONT,0xffffff);
			context.drawString(player.getStats().getRage()+"/"+player.getStats().getMaxRage() ,140,170,Images.FONT,RAGE_COLOR);
		}
		
		// The upgrade type adds its own resource row below: -3 charge, -1 zen, -2 rage, matching
		// the class names drawn above.
		if (player.getStats().getUpgradeType() == -3) {
			context.drawString("CHARGE" ,16,187,Images.FONT,0xffffff);
			context.drawString(player.getStats().getCharge()+"/"+player.getStats().getMaxCharge() ,140,187,Images.FONT,CHARGE_COLOR);
		} else if (player.getStats().getUpgradeType() == -1) {
			context.drawString("ZEN" ,16,187,Images.FONT,0xffffff);
			context.drawString(player.getStats().getZen()+"/"+player.getStats().getMaxZen() ,140,187,Images.FONT,ZEN_COLOR);
		} else if (player.getStats().getUpgradeType() == -2) {
			context.drawString("RAGE" ,16,187,Images.FONT,0xffffff);
			context.drawString(player.getStats().getRage()+"/"+player.getStats().getMaxRage() ,140,187,Images.FONT,RAGE_COLOR);
		}
		
		context.drawString("NXT LVL" ,16,204,Images.FONT,0xffffff);
		// Shows the XP still needed: the next-level threshold minus current XP.
		context.drawString(""+(player.getStats().getNextLevel() - player.getStats().getXP()) ,140,204,Images.FONT,XP_COLOR);

		context.drawString("MELEE ATTACK" ,16,240,Images.FONT,0xffffff);
		// The bracketed bonus is the inventory's attack modifier for the item in the named slot,
		// computed with no target.
		context.drawString(player.getStats().getAttackDice()+" (+"+player.getInvent().getAttackMod(player.getInvent().getItemInSlot("hands"),null,player,false)+")" ,190,240,Images.FONT,0xcccccc);

		context.drawString("RANGED ATTACK" ,16,257,Images.FONT,0xffffff);
		context.drawString(player.getStats().getAttackDice()+" (+"+player.getInvent().getAttackMod(player.getInvent().getItemInSlot("ranged"),null,player,false)+")" ,190,257,Images.FONT,0xcccccc);
		
		context.drawString("MAGIC ATTACK" ,16,274,Images.FONT,0xffffff);
		// The magic bonus adds the spell slot item, the spell book's spell slot item when a book
		// exists, and the inventory's magic modifiers.
		int spellAttack = player.getInvent().getAttackMod(player.getInvent().getItemInSlot("spell"),null,player,false);
		
		if (player.getSpellBook() != null) {
			spellAttack += player.getSpellBook().getAttackMod(player.getSpellBook().getItemInSlot("spell"),null,player,false);
		}
		spellAttack += player.getInvent().getMods(player, "magic", null);
		
		context.drawString(player.getStats().getAttackDice()+" (+"+spellAttack+")" ,190,274,Images.FONT,0xcccccc);

		context.drawString("DEFENCE" ,16,291,Images.FONT,0xffffff);
		context.drawString(player.getStats().getDefenceDice()+" (+"+player.getInvent().getDefenceMod(null, player)+")" ,190,291,Images.FONT,0xcccccc);
		
		// Two nested rectangles form the Quests button that mouseUp hit-tests.
		context.fillRect(316,282,128,30,0x666666);
		context.fillRect(320,286,120,22,0x999999);
		
		context.drawString("Quests" ,344,302,Images.FONT,0xffffff);
		context.drawString("RARE KILLS" ,290,100,Images.FONT,0xffffff);
		
		// Rare kill slots fill a 4 by 3 grid column by column with 40 pixel spacing: i = 7 gives
		// column 2, row 1, drawn at 370,155. A slot stays empty when there is no rare or it has
		// not been killed.
		for (int i=0;i<12;i++) {
			int x = i / 3;
			int y = i % 3;
			
			Rare rare = ActorTypes.getRare(i);
			if (rare != null) {
				if (player.hasRareKill(rare.getID())) {
					ActorType type = ActorTypes.getByName(rare.getOut());
					if (type != null) {
						Images.CHARS.draw(context,290+(x*40), 115+(y*40), type.getTile());
					}
				}
			}
		}
	}

	public void mouseUp(GameContext context, Model model, int x, int y) {
		// A tap between x 330 and 460 below y 280 opens the current quest and returns before the
		// pet check.
		if (((x > 330) & (x < 460)) && (y > 280)) {
			quest.setTab(new QuestInfoTab(quest,model.getCurrentQuest()));
			return;
		}
		
		// The pet area, 370 to 420 across and 38 to 88 down, reacts only while the player has a
		// pet and opens that pet's info tab.
		if (model.getPlayer().getPet() != null) {
			if (x > 370) {
				if (y > 38) {
					if (x < 420) {
						if (y < 88) {
							quest.setTab(new ActorInfoTab(quest,model.getPlayer().getPet()));
						}
					}
				}
			}
		}
	}

	public void displayMessage(String message) {
	}

	public void setGame(TouchQuest quest) {
		this.quest = quest;
	}

	public void mouseDragged(GameContext context, int x1, int y1, int x2, int y2) {
	}

	public void mouseDown(GameContext context, Model model, int x, int y) {
	}

	public void show(Model model) {
	}

	/**
	 * No control is handled here, so it reports false.
	 */
	public boolean controlPressed(Model model, int control) {
		return false;
	}

	public boolean supportsBigScreen() {
		return false;
	}

	public boolean back() {
		return false;
	}
}
