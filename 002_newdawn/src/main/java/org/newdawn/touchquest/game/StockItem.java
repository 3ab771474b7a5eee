/*
 * Describes anything a shop list dialog can show: icon, name, cost, class fit, combat modifiers,
 * level and quantity display, and a target actor.
 */
package org.newdawn.touchquest.game;

import org.newdawn.touchquest.data.common.Actor;

public interface StockItem {
	public String getIdealClass();
	public boolean isIdealClass(Actor player);
	public boolean isSecondaryClass(Actor player);
	public int getIcon();
	public String getName();
	public int getAttackMod(Actor target);
	public int getDefenceMod(Actor target);
	public int getCost();
	public boolean showsQuantity();
	public boolean showsLevel();
	public int getRequiredLevel();
	public Actor getTarget();
}
