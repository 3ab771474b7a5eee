package org.newdawn.touchquest.data;

import java.util.Random;

import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Event;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.map.Map;

/**
 * A container for the behaviour of skills
 * 
 */
public class Skills {
	/** A rule/event used to reset the monster target */
	private static class ResetTarget implements Event {
		/**
		 * @see org.newdawn.touchquest.data.common.Event#run(org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.Actor)
		 */
		public void run(Model model, Actor source) {
			model.getMap().setActiveMonsterTarget(model.getPlayer());
		}
		
	}
	
	/** Last turn the player applied field dressing */
	private static int lastFieldDressing;
	
	/**
	 * Clear cached skill data when turn is cleared
	 */
	public static void clearTurn() {
		// Starting at -10 lets dressing be used on the first turn, since turn 0 minus -10 gives
		// 10, which is at least 5.
		lastFieldDressing = -10;
	}
	
	/**
	 * Use a skill installed in the player
	 * 
	 * @param model The model in which the player is acting
	 * @param skill The skill being used
	 */
	public static void useSkill(Model model, Item skill) {
		// Skills are dispatched by exact type name. An unmatched name only prints a message and
		// takes no turn.
		if (skill.getType().getName().equals("Stealth")) {
			useStealth(model, skill);
		} else if (skill.getType().getName().equals("First Aid")) {
			useFirstAid(model, skill);
		} else if (skill.getType().getName().equals("Field Dressing")) {
			useFieldDressing(model, skill);
		} else if (skill.getType().getName().equals("Bezerk")) {
			useBezerk(model, skill);
		} else if (skill.getType().getName().equals("Stun")) {
			useStun(model, skill);
		} else if (skill.getType().getName().equals("Push")) {
			usePush(model, skill);
		} else if (skill.getType().getName().equals("Shield Bash")) {
			useBash(model, skill);
		} else if (skill.getType().getName().equals("Charge")) {
			useCharge(model, skill);
		} else if (skill.getType().getName().equals("Distraction")) {
			useDistraction(model, skill);
		} else {
			System.out.println("Unknown skill: "+skill.getType().getName());
		}
	}
	
	/**
	 * Push an actor from one location to another
	 * 
	 * @param model The model in which we're pushing
	 * @param pusher The actor doing the pushing
	 * @param pushed The actor being pushed
	 * @param dx The x direction the pushed is going
	 * @param dy The y direction the pushed is going
	 */
	private static void push(Model model, Actor pusher, Actor pushed, int dx, int dy) {
		Map map = model.getMap();
		int x = pushed.getX();
		int y = pushed.getY();
		
		// The push moves two cells if both are free and one cell if only the first is free. If the
		// first cell is blocked, nothing moves. For example, with dx=1 from x=4, cells 5 then 6
		// are checked.
		if (!map.blocked(pushed, null, x+dx, y+dy, false)) {
			if (!map.blocked(pushed, null, x+(dx*2), y+(dy*2), false)) {
				pushed.setLocation(x+(dx*2), y+(dy*2));
				pushed.stick(1);
			} else {
				pushed.setLocation(x+dx, y+dy);
				pushed.stick(1);
			}
		}
	}
	
	/**
	 * Use a charging spell
	 * 
	 * @param model The model in which the player is acting
	 * @param charge The charge skill being used
	 */
	public static void useCharge(Model model, Item charge) {
		final Actor caster = model.getPlayer();
		
		if (model.isOverland()) {
			model.showMessage("Can't charge here", ModelContext.WHITE, true);
			return;
		}
		
		// At least half of max rage is needed, using integer division; a max of 15 needs 7. Rage
		// is checked here, when the skill is chosen, not when the target is picked.
		if (caster.getStats().getRage() < (caster.getStats().getMaxRage() / 2)) {
			model.showMessage("Not enough rage", ModelContext.WHITE, true);
			return;
		}
		
		// fairly complex targetting
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				// The listener is cleared first, so each selection is used once even when it is
				// rejected below.
				model.setTargetSelectionListener(null);

				// grab any actor in the selected cell and use that as the target
				// as well, if possible
				Actor target = model.getMap().getActorAt(x, y);
				// For a multi-cell target, this snaps x or y to one of its cells in the caster's
				// column or row, so a straight charge can still reach it. Setting xp to 100 also
				// ends the outer loop.
				if (target != null) {
					for (int xp=0;xp<target.getWidth();xp++) {
						for (int yp=0;yp<target.getHeight();yp++) {
							int tx = target.getX()+xp;
							int ty = target.getY()+yp;
							
							if (tx == caster.getX()) {
								x = tx;
								xp = 100;
								break;
							}
							if (ty == caster.getY()) {
								y = ty;
								yp = 100;
								break;
							}
						}
					}
				}
				
				// charge is either horizontal or vertical - directional
				if ((x != caster.getX()) && (y != caster.getY())) {
					model.showMessage("Charge must be a straight", ModelContext.WHITE, true);
					return;
				}
				if ((x == caster.getX()) && (y == caster.getY())) {
					model.showMessage("Target can't be you!", ModelContext.WHITE, true);
					return;
				}
				
				// work out a direction
				int dx = 0;
				int dy = 0;
				
				// Since exactly one axis differs here, one of dx and dy stays 0 and the other is 1
				// or -1.
				if (x > caster.getX()) {
					dx = 1;
				}
				if (y > caster.getY()) {
					dy = 1;
				}
				if (x < caster.getX()) {
					dx = -1;
				}
				if (y < caster.getY()) {
					dy = -1;
				}
				
				// move the player as far as possible
				int xp = caster.getX();
				int yp = caster.getY();
				int dis = 8;
				
				// The caster steps until blocked, until tile 3, 0 or 8, or for at most 8 steps.
				// The step back below then leaves the caster on the last cell reached before the
				// stop.
				while (!model.getMap().blocked(caster, null, xp, yp, false)) {
					xp += dx;
					yp += dy;
					dis--;
					
					int tile = model.getMap().getTile(xp, yp);
					if ((tile == Map.CLOSED_DOOR) || (tile == Map.EMPTY) || (tile == Map.CLOSED_LOCKED_DOOR) || (dis <= 0)) {
						break;
					}
				}
				
				xp -= dx;
				yp -= dy;
				
				model.effectOccured(1, caster.getX(), caster.getY(), xp-dx, yp-dy);
				
				caster.setLocation(xp, yp);
				// Whatever stands in the cell just past the stopping point is the one hit.
				Actor actor = model.getMap().getActorAt(xp+dx, yp+dy);
				if ((actor != null) && (!actor.isObject())) {
					Random random = new Random();
					// apply damage to the actor charged into
					int damage = (caster.getStats().getLevel() / 2) + random.nextInt(Math.max(1, caster.getStats().getLevel() / 2));
					actor.damage(caster, null, damage, false, false);
				}
				
				int tile = model.getMap().getTile(xp+dx, yp+dy);
				// A tile 5 in the cell charged into becomes 51, any object actor there is removed,
				// and then considerEmptyFill runs for that cell.
				if (tile == Map.WALL) {
					model.getMap().setTile(xp+dx, yp+dy, Map.RUBBLE);
					Actor over = model.getMap().getObjectActorAt(xp+dx, yp+dy);
					if (over != null) {
						over.removeFromMap(true);
					}
					SpecialItems.considerEmptyFill(model.getMap(), xp+dx, yp+dy);
				}
				
				// The cost is half of max rage, matching the threshold checked before targeting.
				caster.getStats().adjustRage(-caster.getStats().getMaxRage() / 2);
				model.takePlayerTurn();
			}
		});
		model.showMessage("Select charge target", ModelContext.WHITE, false);
		model.dungeonEventOccured();
	}
	
	/**
	 * Use the push spell
	 * 
	 * @param model The model in which the player is acting
	 * @param item The push skill being used
	 */
	public static void usePush(Model model, final Item item) {
		final Actor caster = model.getPlayer();
		
		if (caster.getStats().getZen() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough zen", ModelContext.WHITE, true);
			return;
		}
		
		// fairly complex targetting
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				model.setTargetSelectionListener(null);

				// grab any actor in the selected cell and use that as the target
				Actor target = model.getMap().getActorAt(x, y);
				// An invalid or distant target costs nothing and takes no turn.
				if ((target == null) || (target.isObject()) || (target == caster)) {
					model.showMessage("Target must be an enemy", ModelContext.WHITE, true);
				} else {
					if (!target.isCloseRange(caster)) {
						model.showMessage("Target not close enough", ModelContext.WHITE, true);
						return;
					}
					
					// getFailChance is a percentage against 0 to 99. A value of 25 fails one time
					// in four, 0 never fails, and 100 always fails.
					boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
					if (failed) {
						model.showMessage("Push failed!", ModelContext.YELLOW, false);
					} else {
						// The x axis is checked first, so a target offset on both axes is pushed
						// horizontally.
						if (caster.getX() < target.getX()) {
							push(model, caster, target, 1, 0);
						} else if (caster.getX() > target.getX()) {
							push(model, caster, target, -1, 0);
						} else if (caster.getY() < target.getY()) {
							push(model, caster, target, 0, 1);
						} else if (caster.getY() > target.getY()) {
							push(model, caster, target, 0, -1);
						}
						model.showMessage("Monster pushed!", ModelContext.YELLOW, false);
					}
					
					// Zen is spent and the turn taken even when the push failed.
					caster.getStats().adjustZen(-item.getType().getChargeUsage());
					model.takePlayerTurn();
				}
			}
		});
		model.showMessage("Select push target", ModelContext.WHITE, false);
		model.dungeonEventOccured();
	}
	
	/**
	 * Use the bash spell
	 * 
	 * @param model The model in which the player is acting
	 * @param item The bash skill being used
	 */
	public static void useBash(Model model, final Item item) {
		final Actor caster = model.getPlayer();
		
		Item shield = caster.getInvent().getItemInSlot("shield");
		// Any item in the shield slot counts only if its type name ends in "Shield".
		if ((shield == null) || (!shield.getType().getName().endsWith("Shield"))) {
			model.showMessage("You have no shield!", ModelContext.WHITE, true);
			return;
		}
		
		if (caster.getStats().getRage() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough rage", ModelContext.WHITE, true);
			return;
		}
		
		// fairly complex targetting
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				model.setTargetSelectionListener(null);

				// grab any actor in the selected cell and use that as the target
				Actor target = model.getMap().getActorAt(x, y);
				if ((target == null) || (target.isObject()) || (target == caster)) {
					model.showMessage("Target must be an enemy", ModelContext.WHITE, true);
				} else {
					if (!target.isCloseRange(caster)) {
						model.showMessage("Target not close enough", ModelContext.WHITE, true);
						return;
					}
					
					boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
					if (failed) {
						model.showMessage("Bash failed!", ModelContext.YELLOW, false);
					} else {
						if (caster.getX() < target.getX()) {
							push(model, caster, target, 1, 0);
						} else if (caster.getX() > target.getX()) {
							push(model, caster, target, -1, 0);
						} else if (caster.getY() < target.getY()) {
							push(model, caster, target, 0, 1);
						} else if (caster.getY() > target.getY()) {
							push(model, caster, target, 0, -1);
						}
						model.showMessage("Monster bashed!", ModelContext.YELLOW, false);
					}
					
					// Rage is spent and the turn taken even when the bash failed.
					caster.getStats().adjustRage(-item.getType().getChargeUsage());
					model.takePlayerTurn();
				}
			}
		});
		model.showMessage("Select bash target", ModelContext.WHITE, false);
		model.dungeonEventOccured();
	}
	
	/**
	 * Use a stun spell
	 * 
	 * @param model The model in which the player is acting
	 * @param item The stun skill being used
	 */
	public static void useStun(Model model, final Item item) {
		final Actor caster = model.getPlayer();
		
		if (caster.getStats().getZen() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough zen", ModelContext.WHITE, true);
			return;
		}
		
		// fairly complex targetting
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				model.setTargetSelectionListener(null);

				// grab any actor in the selected cell and use that as the target
				Actor target = model.getMap().getActorAt(x, y);
				if ((target == null) || (target.isObject()) || (target == caster)) {
					model.showMessage("Target must be an enemy", ModelContext.WHITE, true);
				} else {
					if (!target.isCloseRange(caster)) {
						model.showMessage("Target not close enough", ModelContext.WHITE, true);
						return;
					}
					
					boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
					if (failed) {
						model.showMessage("Stun failed!", ModelContext.YELLOW, false);
					} else {
						// The stun applies a fresh Flashbang item as a weapon, so an item type
						// named "Flashbang" must exist.
						Item flash = new Item(ItemTypes.getByName("Flashbang"));
						target.applyWeapon(caster, flash, 0);
						
						model.showMessage("Monster stunned!", ModelContext.YELLOW, false);
					}
					
					caster.getStats().adjustZen(-item.getType().getChargeUsage());
					model.takePlayerTurn();
				}
			}
		});
		model.showMessage("Select stun target", ModelContext.WHITE, false);
		model.dungeonEventOccured();
	}
	
	/**
	 * Use a distraction spell
	 * 
	 * @param model The model in which the player is acting
	 * @param item The distraction skill being used
	 */
	public static void useDistraction(Model model, final Item item) {
		final Actor caster = model.getPlayer();
		
		if (caster.getStats().getZen() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough zen", ModelContext.WHITE, true);
			return;
		}
		
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				model.setTargetSelectionListener(null);
				
				boolean blocked = model.getMap().blocked(caster, null, x, y, true);
				if (blocked) {
					model.showMessage("Can't reach location!", ModelContext.WHITE, true);
				} else {
					boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
					if (failed) {
						model.showMessage("Distract failed!", ModelContext.YELLOW, false);
					} else {
						// The distraction lasts 2 to 5 turns. After that, ResetTarget on the
						// caster points monsters back at the player.
						int length = 2+new Random().nextInt(4);
						caster.addEvent(length, new ResetTarget());
						model.getMap().setActiveMonsterTarget(x,y);
						model.reportPop(x, y);
						
						model.showMessage("Monsters distracted!", ModelContext.YELLOW, false);
					}
					
					// Zen is spent on failure too. An unreachable location costs nothing and takes
					// no turn.
					caster.getStats().adjustZen(-item.getType().getChargeUsage());
					model.takePlayerTurn();
				}
			}
		});
		
		model.showMessage("Select distraction location", ModelContext.WHITE, false);
		model.dungeonEventOccured();
	}
	
	/**
	 * Use a bezerk spell
	 * 
	 * @param model The model in which the player is acting
	 * @param item The bezerk skill being used
	 */
	public static void useBezerk(Model model, Item item) {
		Actor caster = model.getPlayer();
		if (caster.getStats().getRage() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough rage", ModelContext.WHITE, true);
			return;
		}
		
		// Bezerk needs no target and takes the turn at once.
		boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
		if (failed) {
			model.showMessage("Failed to Bezerk!", ModelContext.WHITE, true);
		} else {
			model.showMessage("ARRRRGGGGHHHHH!", ModelContext.RED, true);
			// A successful bezerk also costs the caster 10 HP.
			caster.damage(caster, null, 10, false, false);
			caster.doExplosionDamage(caster, 60, false);
		}
		
		caster.getStats().adjustRage(-item.getType().getChargeUsage());
		model.takePlayerTurn();
	}
	
	/**
	 * Use a field dressing pack
	 * 
	 * @param model The model in which the player is acting
	 * @param item The field dressing skill being used
	 */
	public static void useFieldDressing(Model model, Item item) {
		Actor caster = model.getPlayer();
		
		// The cooldown is 5 turns, and lastFieldDressing is updated only when a heal succeeds.
		int sinceLast = model.getTurn() - lastFieldDressing;
		if (sinceLast < 5) {
			model.showMessage("Can't use dressing again yet", ModelContext.WHITE, true);
			return;
		}
		
		if (caster.getStats().getRage() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough rage", ModelContext.WHITE, true);
			return;
		}
		
		// This heals half of the gap up to half of max HP; max 100 and HP 20 give a gap of 30,
		// which heals 15. At or above half HP it does nothing, but rage is still spent.
		int heal = (caster.getStats().getMaxHP() / 2) - caster.getStats().getHP();
		if (heal <= 0) {
			model.showMessage("The dressing has no effect", ModelContext.YELLOW, true);
		} else {
			boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
			if (failed) {
				model.showMessage("Failed to heal!", ModelContext.WHITE, false);
			} else {
				caster.damage(caster, null, -heal / 2, false, false);
				lastFieldDressing = model.getTurn();
				model.showMessage("Dressed wounds", ModelContext.YELLOW, true);
			}
		}
		caster.getStats().adjustRage(-item.getType().getChargeUsage());
		model.takePlayerTurn();
	}
	
	/**
	 * Use a first aid pack
	 * 
	 * @param model The model in which the player is acting
	 * @param item The first aid skill being used
	 */
	public static void useFirstAid(Model model, Item item) {
		Actor caster = model.getPlayer();
		if (caster.getStats().getZen() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough zen", ModelContext.WHITE, true);
			return;
		}
		
		// Heals a third of max HP, capped at 45; max 150 gives 50, cut to 45. Zen and the turn are
		// spent even on failure.
		int heal = caster.getStats().getMaxHP() / 3;
		if (heal > 45) {
			heal = 45;
		}
		boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
		if (failed) {
			model.showMessage("Failed to heal!", ModelContext.WHITE, false);
			heal = 0;
		} else {
			model.showMessage("Patched Up Wounds", ModelContext.YELLOW, true);
		}

		// heal the player by applying negative damage
		caster.damage(caster,null,-heal, false, false);
		caster.getStats().adjustZen(-item.getType().getChargeUsage());

		model.takePlayerTurn();
	}
	
	/**
	 * Use a stealth skill
	 * 
	 * @param model The model in which the player is acting
	 * @param item The stealth skill being used
	 */
	public static void useStealth(Model model, Item item) {
		// take the turn - the player's action for this turn
		// will be altering their stealth state
		model.takePlayerTurn();
		// The turn is already taken, so even a zen shortfall uses it. Zen is not deducted here;
		// toggleStealthSkill returning false yields the second zen message.
		Actor caster = model.getPlayer();

		if (caster.getStats().getZen() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough zen", ModelContext.WHITE, true);
			return;
		}
		
		// toggle the stealth state unless the attempt fails
		boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
		if (failed) {
			model.showMessage("Failed to hide!", ModelContext.WHITE, false);
		} else {
			if (model.getPlayer().toggleStealthSkill()) {
				model.showMessage("Fading into the shadows..", ModelContext.WHITE, false);
			} else {
				model.showMessage("Not enough zen!", ModelContext.WHITE, false);
			}
		}
	}

}
