package org.newdawn.touchquest.data.common;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.player.Statistics;

/**
 * An action that should be applied during play e.g. heal, charge up
 * 
 */
public class Action {
	/** The increase in actor stats allows when granting */
	public static final int ALLOWED_GAIN = 3;
	
	/** The attribute to modify */
	private String attribute;
	/** The amount to change it by */
	private int delta;
	
	/**
	 * Create a new action
	 * 
	 * @param attribute The attribute to be modifed
	 * @param delta The amount modification
	 */
	public Action(String attribute, int delta) {
		this.attribute = attribute;
		this.delta = delta;
	}
	
	/**
	 * Apply this action
	 * 
	 * @param model The model in which this acton is to take place
	 * @param dst The actor to apply this action to
	 */
	public void apply(Model model, Actor dst) {
		// Attribute names are matched exactly and case-sensitively; a name matching none of the
		// branches below changes nothing.
		Statistics stats = dst.getStats();
		if (attribute.equals("hp")) {
			stats.adjustHP(delta);
		}
		if (attribute.equals("rage")) {
			stats.adjustRage(delta);
		}
		if (attribute.equals("zen")) {
			stats.adjustZen(delta);
		}
		if (attribute.equals("charge")) {
			stats.adjustCharge(delta);
		}
		if (attribute.equals("atk")) {
			// The cap is measured against the base dice of the actor's type and checked before
			// delta is added. For example, with base 4 and ALLOWED_GAIN 3, the potion works only
			// while attack dice are below 7.
			if (stats.getAttackDice() >= dst.getType().getStats().getAttackDice()+ALLOWED_GAIN) {
				model.showMessage("The potion had no effect!",0xFFFF00,false);
			} else {
				stats.adjustAttack(delta);
			}
		}
		if (attribute.equals("def")) {
			// Same cap as attack, using the type's base defence dice.
			if (stats.getDefenceDice() >= dst.getType().getStats().getDefenceDice()+ALLOWED_GAIN) {
				model.showMessage("The potion had no effect!",0xFFFF00,false);
			} else {
				stats.adjustDefence(delta);
			}
		}
	}
}
