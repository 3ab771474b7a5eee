package org.newdawn.touchquest.data;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Event;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.common.TreasureMapRecord;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * Custom scrolls that have effects on the map
 *
 */
public class SpecialItems {
	/** The minimum distance from a boss that causes issues */
	private static final int LEGEND_DISTANCE = 7;
	/** The locations spots that have been fished out lately */
	private static ArrayList<Location> FISHED = new ArrayList<Location>();
	/** A counter a fishing */
	private static int fishCounter = 0;
	/** A counter a digging */
	private static int digCounter = 0;
	
	/**
	 * Cast a scroll of town portal
	 * 
	 * @param model The model whose map we'll be casing on
	 * @return True if the portal was cast successfully
	 */
	public static boolean castTownPortal(Model model) {
		// Portals are refused on the overland map before any other check, so nothing is spent and
		// no turn passes there.
		if (model.isOverland()) {
			model.showMessage("Can't cast portal above ground", ModelContext.WHITE, true);
			return false;
		}
		
		// check for a boss in the area
		Map map = model.getMap();
		Actor player = model.getPlayer();
		for (int i=0;i<map.getActorCount();i++) {
			Actor current = map.getActor(i);
			// Any actor at least 2 wide and 2 tall counts as a boss here. It blocks the portal
			// when it is closer than LEGEND_DISTANCE on both axes. A boss at dx=6, dy=-6 blocks
			// it; one at dx=7 does not.
			if (current.getWidth() > 1) {
				if (current.getHeight() > 1) {
					int dx = current.getX() - player.getX();
					int dy = current.getY() - player.getY();
					
					if (Math.abs(dx) < LEGEND_DISTANCE) {
						if (Math.abs(dy) < LEGEND_DISTANCE) {
							model.showMessage("Can't focus portal near boss!", ModelContext.WHITE, true);
							return false;
						}
					}
				}
			}
		}
		
		// The 3x3 block around the player is scanned one column at a time from the top-left
		// corner. The first tile with no actor, not blocked and with tile value 1 or 51 gets the
		// portal. Turn and message happen only on that success path.
		for (int x=-1;x<2;x++) {
			for (int y=-1;y<2;y++) {
				int tx = player.getX() + x;
				int ty = player.getY() + y;
				
				// allows no monsters and the tile cannot be blocked
				if (!(map.getActorAt(tx,ty) == null)) {
					continue;
				}
				if (map.blocked(player,null,tx,ty,false)) {
					continue;
				}
				if (!((map.getTile(tx, ty) == Map.FLOOR) || (map.getTile(tx, ty) == Map.RUBBLE))) {
					continue;
				}
				
				// Each cast builds a fresh portal type with id -1 instead of looking one up by
				// name.
				ActorType type = new ActorType(-1,"Portal",98,1,1,98,true,false);
				type.setDescription("");
				ObjectActor portalActor = new ObjectActor(model, type);
				// The actor is added to the map before it is given its location, the same order
				// used for every spawned actor in this class.
				map.addActor(portalActor);
				portalActor.setLocation(tx, ty);
				model.dungeonEventOccured();
				model.showMessage("Portal created!", ModelContext.WHITE, true);
				model.takePlayerTurn();
				
				return true;
			}
		}
		
		model.showMessage("No space to cast portal!", ModelContext.WHITE, true);
		return false;
	}
	
	/**
	 * Place a trap on the playing at the players feet
	 * 
	 * @param model The model to place the trap in
	 * @return True if the trap was set
	 */
	public static boolean placeTrap(Model model) {
		final Actor player = model.getPlayer();
		// Only one object may sit on a tile, so the trap is refused if the player already stands
		// on one.
		Actor object = model.getMap().getObjectActorAt(player.getX(), player.getY());
		if (object != null) {
			model.showMessage("Can't place trap here!", ModelContext.WHITE, true);
			return false;
		}
				
		final ObjectActor trapActor = new ObjectActor(model, ActorTypes.getByName("Trap"));
		model.getMap().addActor(trapActor);
		trapActor.setLocation(player.getX(), player.getY());
		trapActor.addStepEvent(new Event() {
			public void run(Model model, Actor source) {
				int x = trapActor.getX();
				int y = trapActor.getY();
				// The event checks whoever is on the trap's tile when the step fires. An object
				// actor found there sets nothing off and the trap stays. Any other actor is stuck
				// with 3, takes 1 damage credited to the player, and the trap removes itself.
				Actor actor = model.getMap().getActorAt(x, y);
				
				if (!actor.isObject()) {
					actor.stick(3);
					actor.damage(player, null, 1,false,false);
					source.removeFromMap(true);
				}
			}
		});
		model.dungeonEventOccured();
		model.showMessage("Trap Set!", ModelContext.WHITE, true);
		
		return true;
	}

	/**
	 * Place a powder keg on the playing at the players feet
	 * 
	 * @param model The model to place the keg in
	 * @return True if the keg was successfully placed
	 */
	public static boolean placePowderKeg(Model model) {
		final Actor player = model.getPlayer();
		
		// Kegs work only below ground, matching the portal rule.
		if (model.isOverland()) {
			model.showMessage("Can't use the keg here!", ModelContext.WHITE, true);
			return false;
		}
		
		Actor object = model.getMap().getObjectActorAt(player.getX(), player.getY());
		if (object != null) {
			model.showMessage("Can't place keg here!", ModelContext.WHITE, true);
			return false;
		}
				
		final ObjectActor kegActor = new ObjectActor(model, ActorTypes.getByName("Powder Keg"));
		model.getMap().addActor(kegActor);
		kegActor.setLocation(player.getX(), player.getY());
		// The event is registered with 3, which the fuse message reports as 3 turns.
		kegActor.addEvent(3, new Event() {
			public void run(Model model, Actor source) {
				int x = kegActor.getX();
				int y = kegActor.getY();
				
				// The keg leaves the map before the blast, so the 3x3 loop below cannot find the
				// keg itself as the actor on its tile.
				kegActor.removeFromMap(true);
				
				// Every tile in the 3x3 block is tested for a wall explosion. Every non-object
				// actor there takes 10 damage, including the player if still in range.
				for (int xp=-1;xp<2;xp++) {
					for (int yp=-1;yp<2;yp++) {
						SpecialItems.considerWallExplode(model.getMap(), x+xp, y + yp);
						Actor actor = model.getMap().getActorAt(x+xp, y+yp);
						
						if (actor != null) {
							if (!actor.isObject()) {
								actor.damage(player, null, 10, false, false);
							}
						}
					}
				}
				
				model.showMessage("The keg explodes!", ModelContext.WHITE, true);
			}
		});
		model.dungeonEventOccured();
		model.showMessage("Fuse Lit - 3 turns to go!", ModelContext.WHITE, true);
		return true;
	}
	
	/**
	 * Fill in where we can safely empty space
	 * 
	 * @param map The map to update
	 * @param x The x coordinate of the explosion
	 * @param y The y coordinate of the explosion
	 */
	public static void considerEmptyFill(Map map, int x, int y) {
		// Checks the 3x3 block around (x, y), e.g. (9..11, 9..11) for (10, 10). Only tiles with
		// value 0 change: each becomes 5 and is marked discovered.
		for (int xp=x-1;xp<x+2;xp++) {
			for (int yp=y-1;yp<y+2;yp++) {
				if (map.getTile(xp, yp) == Map.EMPTY) {
					map.setTile(xp, yp, Map.WALL);
					map.discover(xp, yp);
				}
			}
		}
	}
	
	/**
	 * Destroyed this wall tile if required
	 * 
	 * @param map The map to update
	 * @param x The x coordinate of the explosion
	 * @param y The y coordinate of the explosion
	 */
	public static void considerWallExplode(Map map, int x, int y) {
		// Only tile values 5, 4 and 3 are destroyed. They become 51 and the neighbouring 0 tiles
		// are filled in. A filled tile becomes 5 but is not exploded again in the same call.
		if ((map.getTile(x, y) == Map.WALL) || (map.getTile(x, y) == Map.OPEN_DOOR) || (map.getTile(x, y) == Map.CLOSED_DOOR)) {
			map.setTile(x, y, Map.RUBBLE);
			map.discover(x, y);
			considerEmptyFill(map, x, y);
		}
	}
	
	/** 
	 * Apply a greater heal to the player (potion)
	 * 
	 * @param model The model whose player we're healing
	 * @param item The item that was used
	 */
	public static void castGreaterHeal(Model model, Item item) {
		// cast whateber spell was chosen
		final Actor caster = model.getPlayer();
		// Every charge-based spell checks charge before doing anything, so a refusal spends
		// neither charge nor turn.
		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			// not enough charge to cast the chosens spell
			model.showMessage("Not enough charge", ModelContext.WHITE, true);
			return;
		}
		
		// Heals half of max HP, capped at 70. Max HP 100 heals 50; max HP 200 heals 70. Integer
		// division rounds down, so max HP 1 heals 0.
		int heal = caster.getStats().getMaxHP() / 2;
		if (heal > 70) {heal = 70;}
		
		// Negative damage is used as healing. This spell has no fail roll.
		caster.damage(caster, null, -heal,false,false);

		// spend the charge
		caster.getStats().adjustCharge(-item.getType().getChargeUsage());
		model.takePlayerTurn();
		model.showMessage("Cast Greater Heal", ModelContext.YELLOW, true);	
		
	}
	
	/** 
	 * Apply a telekinesis move to the player (potion)
	 * 
	 * @param model The model whose player is casting
	 * @param item The item that was used
	 */
	public static void castTelekenis(Model model, final Item item) {
		// cast whateber spell was chosen
		final Actor caster = model.getPlayer();
		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			// not enough charge to cast the chosens spell
			model.showMessage("Not enough charge", ModelContext.WHITE, true);
			return;
		}
		
		// Charge was checked above, but it is spent only inside this callback after the target is
		// chosen. The listener clears itself and the highlight first, so a second tap does not
		// cast again.
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				model.setHighlighted(null);
				model.setTargetSelectionListener(null);
				// find the target.. see if we can open it
				Map map = model.getMap();
				
				if (!map.hasLOS(caster, caster.getX(), caster.getY(), x, y)) {
					model.showMessage("Can't see location!", ModelContext.WHITE, true);
					return; // no point going on
				}
				
				boolean foundTarget = false;
				// A target is either a tile with value 3 or an object actor that is a container.
				// Anything else is refused before the fail roll, with no turn taken.
				if (map.getTile(x, y) == Map.CLOSED_DOOR) {
					foundTarget = true;
				} else {
					ObjectActor actor = (ObjectActor) map.getObjectActorAt(x,y);
					if (actor != null) {
						foundTarget = actor.isContainer();
					}
				}
				 
				if (!foundTarget) {
					model.showMessage("Nothing to use!", ModelContext.WHITE, true);
					return; // no point going on
				}
				
				// attempt to cast..
				boolean failed = (new Random()).nextInt(100) < item.getType().getFailChance();
				// A failed move costs a turn but no charge.
				if (failed) {
					model.takePlayerTurn();
					model.showMessage("Move Failed", ModelContext.WHITE, false);
					return;
				}
				
				// apply the opening effect
				ObjectActor actor = (ObjectActor) map.getObjectActorAt(x,y);
				if (actor != null) {
					actor.open();
					model.showMessage(actor.getType().getName()+" opened", ModelContext.YELLOW, true);
				}
				if (map.getTile(x, y) == Map.CLOSED_DOOR) {
					// its a door
					map.open(model.getPlayer(),x, y);
					model.showMessage("Door opened", ModelContext.YELLOW, true);
				}
		
				// spend the charge
				caster.getStats().adjustCharge(-item.getType().getChargeUsage());
				model.takePlayerTurn();
			}
		});
		model.setHighlighted(item);
		model.showMessage("Select mind move target", ModelContext.WHITE, false);
		model.dungeonEventOccured();
	}

	/** 
	 * Teleport the player to a selected location
	 * 
	 * @param model The model whose player is casting
	 * @param item The item that was used
	 */
	public static void castTeleport(Model model, final Item item) {
		// cast whateber spell was chosen
		final Actor caster = model.getPlayer();
		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			// not enough charge to cast the chosens spell
			model.showMessage("Not enough charge", ModelContext.WHITE, true);
			return;
		}
		
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				model.setHighlighted(null);
				model.setTargetSelectionListener(null);

				// check the target location is free and visible
				Map map = model.getMap();
				
				// The destination must be unblocked and in line of sight. Either refusal costs
				// neither turn nor charge.
				if (map.blocked(caster, null, x, y, false)) { 
					model.showMessage("Location Blocked!", ModelContext.WHITE, true);
					return; 
				}
				if (!map.hasLOS(caster, caster.getX(), caster.getY(), x, y)) {
					model.showMessage("Can't see location!", ModelContext.WHITE, true);
					return; 
				}
				
				// attempt to cast..
				boolean failed = (new Random()).nextInt(100) < item.getType().getFailChance();
				// A failed teleport costs a turn but no charge.
				if (failed) {
					model.takePlayerTurn();
					model.showMessage("Teleport Failed", ModelContext.WHITE, false);
					return;
				}
		
				// spend the charge
				caster.damage(caster, null, 0,true,false);
				caster.getStats().adjustCharge(-item.getType().getChargeUsage());
				model.takePlayerTurn();
				model.showMessage("Cast Teleport", ModelContext.YELLOW, true);		
				caster.setLocation(x,y);
			}
		});
		model.setHighlighted(item);
		model.showMessage("Select teleport location", ModelContext.WHITE, false);
		model.dungeonEventOccured();
	}
	
	/** 
	 * Weaken the defence of a selected enemy
	 * 
	 * @param model The model whose player is casting
	 * @param item The item that was used
	 */
	public static void castWeaken(Model model, final Item item) {
		// cast whateber spell was chosen
		final Actor caster = model.getPlayer();
		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			// not enough charge to cast the chosens spell
			model.showMessage("Not enough charge", ModelContext.WHITE, true);
			return;
		}
		
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				model.setHighlighted(null);
				model.setTargetSelectionListener(null);

				// find the target.. it must be an enemy
				Actor target = model.getMap().getActorAt(x, y);
				// The target must be a non-object actor other than the caster. This is checked
				// before line of sight.
				if ((target == null) || (target.isObject()) || (target == caster)) { 
					model.showMessage("Target must be an enemy", ModelContext.WHITE, true);
					return; 
				}
				
				if (!model.getMap().hasLOS(caster, caster.getX(), caster.getY(), x, y)) {
					model.showMessage("Can't see target", ModelContext.WHITE, true);
					return; 
				}
				
				// attempt to cast..
				boolean failed = (new Random()).nextInt(100) < item.getType().getFailChance();
				// Unlike telekinesis and teleport, a failed weaken still spends charge and a turn.
				if (failed) {
					model.showMessage("Casting failed!", ModelContext.YELLOW, false);
				} else {
					model.showMessage("Monster weakened!", ModelContext.YELLOW, false);
					// Sets the target's defence modifier to -25. It is not added to any earlier
					// value.
					target.setDefenceMod(-25);
				}
		
				// spend the charge
				caster.getStats().adjustCharge(-item.getType().getChargeUsage());
				model.takePlayerTurn();
			}
		});
		model.setHighlighted(item);
		model.showMessage("Select weaken target", ModelContext.WHITE, false);
		model.dungeonEventOccured();
	}
	

	/** 
	 * Drain the charge of a selected enemy to heal the player
	 * 
	 * @param model The model whose player is casting
	 * @param item The item that was used
	 */
	public static void castDrain(Model model, final Item item) {
		// cast whateber spell was chosen
		final Actor caster = model.getPlayer();
		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			// not enough charge to cast the chosens spell
			model.showMessage("Not enough charge", ModelContext.WHITE, true);
			return;
		}
		
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				model.setHighlighted(null);
				model.setTargetSelectionListener(null);

				// find the target.. it must be an enemy
				Actor target = model.getMap().getActorAt(x, y);
				if ((target == null) || (target.isObject()) || (target == caster)) {
					model.showMessage("Target must be an enemy", ModelContext.WHITE, true);
					return; 
				}
				
				if (!model.getMap().hasLOS(caster, caster.getX(), caster.getY(), x, y)) {
					model.showMessage("Can't see target", ModelContext.WHITE, true);
					return; 
				}
				
				// attempt to cast..
				boolean failed = (new Random()).nextInt(100) < item.getType().getFailChance();
				// A failed drain still spends charge and a turn.
				if (failed) {
					model.showMessage("Casting failed!", ModelContext.YELLOW, false);
				} else {
					model.showMessage("Monster drained!", ModelContext.YELLOW, false);
					// The target loses half its charge and the caster gains an eighth of it as HP,
					// both rounded down. Charge 40 gives -20 to the target and +5 HP; charge 7
					// gives -3 and +0.
					int charge = target.getStats().getCharge();
					target.getStats().adjustCharge(-(charge / 2));
					caster.getStats().adjustHP(charge / 8);
				}
				
				// spend the charge
				caster.getStats().adjustCharge(-item.getType().getChargeUsage());
				model.takePlayerTurn();
			}
		});
		model.setHighlighted(item);		
		model.showMessage("Select drain target", ModelContext.WHITE, false);
		model.dungeonEventOccured();
	}
	
	/** 
	 * Caste a focus to the player (scroll)
	 * 
	 * @param model The model whose player is casting
	 * @param item The item that was used
	 */
	public static void castFocus(Model model, final Item item) {
		// cast whateber spell was chosen
		final Actor caster = model.getPlayer();
		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			// not enough charge to cast the chosens spell
			model.showMessage("Not enough charge", ModelContext.WHITE, true);
			return;
		}
		
		// attempt to cast..
		boolean failed = (new Random()).nextInt(100) < item.getType().getFailChance();
		if (failed) {
			model.showMessage("Casting failed!", ModelContext.YELLOW, false);
		} else {
			model.showMessage("Magical focus!", ModelContext.YELLOW, false);
			// Restores a third of max zen, rounded down. Charge and a turn are spent even on
			// failure.
			caster.getStats().adjustZen(caster.getStats().getMaxZen() / 3);
		}
		
		// spend the charge
		caster.getStats().adjustCharge(-item.getType().getChargeUsage());
		model.takePlayerTurn();		
	}

	/** 
	 * Caste an anger to the player (scroll)
	 * 
	 * @param model The model whose player is casting
	 * @param item The item that was used
	 */
	public static void castAnger(Model model, final Item item) {
		// cast whateber spell was chosen
		final Actor caster = model.getPlayer();
		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			// not enough charge to cast the chosens spell
			model.showMessage("Not enough charge", ModelContext.WHITE, true);
			return;
		}
		
		// attempt to cast..
		boolean failed = (new Random()).nextInt(100) < item.getType().getFailChance();
		if (failed) {
			model.showMessage("Casting failed!", ModelContext.YELLOW, false);
		} else {
			model.showMessage("Magical anger!", ModelContext.YELLOW, false);
			// Restores a third of max rage, rounded down. Charge and a turn are spent even on
			// failure.
			caster.getStats().adjustRage(caster.getStats().getMaxRage() / 3);
		}
		
		// spend the charge
		caster.getStats().adjustCharge(-item.getType().getChargeUsage());
		model.takePlayerTurn();		
	}

	/** 
	 * Someone wants to dig somehwere
	 * 
	 * @param model The model whose player is digging
	 * @param item The item that was used
	 */
	public static void dig(Model model, final Item item) {
		// The counter rises each time the spade is used, even if the chosen spot is then refused.
		// Breakage is possible only after more than 10 uses.
		digCounter++;
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				model.setHighlighted(null);
				model.setTargetSelectionListener(null);

				int dx = Math.abs(x-model.getPlayer().getX());
				int dy = Math.abs(y-model.getPlayer().getY());
			
				// The checks run in order: overland only, then tile value 20, 21 or 1, then no
				// actor, then distance. A refusal takes no turn.
				if (!model.isOverland()) {
					model.showMessageDialog(167, "Digging", "You can't dig in dungeons");
					model.showMessage("No Digging in Dungeons", ModelContext.YELLOW, false);
					return;
				}
				
				if ((model.getMap().getTile(x,y) != Map.FLOWERS) && 
						(model.getMap().getTile(x,y) != Map.FLOWERS_2) &&
						(model.getMap().getTile(x,y) != Map.FLOOR)) {
					model.showMessageDialog(167, "Digging", "You need to dig in empty ground");
					model.showMessage("No empty ground to dig", ModelContext.YELLOW, false);
					return;
				}
				if (model.getMap().getActorAt(x, y) != null) {
					model.showMessageDialog(167, "Digging", "There is something in the way!");
					model.showMessage("No empty ground to dig", ModelContext.YELLOW, false);
					return;						
				}
				// Distance uses dx+dy, so only the player's own tile and the four orthogonal
				// neighbours can be dug. Diagonals are refused, unlike fishing.
				if (dx+dy > 1) {
					model.showMessageDialog(167, "Digging", "You're too far away to dig that spot");
					model.showMessage("Too Far Away To Dig", ModelContext.YELLOW, false);
					return;
				}

				Actor player = model.getPlayer();
				Inventory invent = player.getInvent();
				
				// check if we dug the treasure first
				for (int i=0;i<invent.getSize();i++) {
					Item map = invent.getItem(i);
					if (map != null) {
						TreasureMapRecord record = ItemTypes.getMapRecord(map.getType());
						if (record != null) {
							if (record.getID().equals(model.getOverlandMap().getID())) {
								if ((record.getX() == x) && (record.getY() == y)) {
									findTreasure(model, record);
									model.getMap().setTile(x, y, Map.HOLE);
									model.takePlayerTurn();
									
									return;
								}
							}
						}
					}
				}
				
				Random random = new Random();
				// Roll 0 gives an artefact (Totem 1 in 10, otherwise Statue); 1 a Ghoul; 2-29
				// gold; 30-34 a random "dig" find. 97-99 break the spade once digCounter > 10
				// (3%). The rest find nothing.
				int result = random.nextInt(100);
				String message = "";
				if (result == 0) {
					message = "You found an artefact!";
					if (random.nextInt(10) == 0) {
						model.takeItem(new Item(ItemTypes.getByName("Totem")));
					} else {
						model.takeItem(new Item(ItemTypes.getByName("Statue")));
					}
				} else if (result < 2) {
					message = "You dug up a monster!";
					
					Actor actor = new Actor(model, ActorTypes.getByName("Ghoul"));
					model.getMap().addActor(actor);
					actor.setLocation(x, y);
					actor.setTarget(model.getPlayer());					
				} else if (result < 30) {
					message = "You found a few gold coins!";
					
					// Gold found is 5 to 14 coins.
					int count = random.nextInt(10) + 5;
					model.takeItem(new Item(ItemTypes.getByName("Gold"), count));
				} else if (result < 35) {
					message = "Hmm.. you found something different!";
					model.takeItem(new Item(ItemTypes.getRandomFind("dig")));
				} else if ((result > 96) && (digCounter > 10)){
					message = "Your spade broke!";
					model.getPlayer().getInvent().removeItem(item);
				} else {
					message = "Nothing under here!";
				}

				model.takePlayerTurn();
				model.showMessage(message, ModelContext.YELLOW, false);
				// Every completed dig, treasure or not, sets the spot to tile 69.
				model.getMap().setTile(x, y, Map.HOLE);
				model.fireEvent(Model.EVENT_DIG, x+","+y);
			}
		});
		model.setHighlighted(item);
		model.dungeonEventOccured();
		model.showMessage("Select digging location", ModelContext.WHITE, false);
	}
	
	/**
	 * Get treasure for this map
	 * 
	 * @param model The model we're operating on
	 * @param record The treasure map record we're finding for
	 */
	private static void findTreasure(Model model, TreasureMapRecord record) {
		String message = "You found the treasure! / ";

		// Each reward type gives one item. Gold comes as one stack of record.getGold() coins.
		ArrayList<ItemType> reward = record.getReward();
		for (int i=0;i<reward.size();i++) {
			ItemType type = reward.get(i);
			message += "Found "+type.getName()+". / ";
			model.takeItem(new Item(type));
		}
		message += "Found "+record.getGold()+" gold!";
		model.takeItem(new Item(ItemTypes.getByName("Gold"), record.getGold()));
		
		// The map's item type is removed from the inventory and marked complete before the game is
		// saved, so the saved state has the map used up.
		model.getPlayer().getInvent().removeItemType(record.getMap());
		ItemTypes.completeMap(model.getPlayer(), record.getMap());
		model.showMessageDialog(167, "Map", message);
		model.save("Map Completed", ModelContext.WHITE, true, true);
	}

	/**
	 * Add a location to the set of fished location so that we don't fish it
	 * too many times successively
	 * 
	 * @param x The x coordinate of the fished location
	 * @param y The y coordinate of the fished location
	 */
	private static void addFished(int x,int y) {
		// Keeps only the 4 most recent catches, oldest first. The same spot may appear more than
		// once. The list is static, so it is shared by water and lava fishing and lasts across
		// games in the same process.
		FISHED.add(new Location(x,y));
		while (FISHED.size() > 4) {
			FISHED.remove(0);
		}
	}
	
	/** 
	 * Fish in the map somewhere
	 * 
	 * @param model The model whose player is fishing
	 * @param item The item that was used
	 */
	public static void fish(Model model, final Item item) {
		// The counter is shared with lavaFish and rises on every use, even if the spot is then
		// refused.
		fishCounter++;
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				model.setHighlighted(null);
				model.setTargetSelectionListener(null);
				
				int dx = Math.abs(x-model.getPlayer().getX());
				int dy = Math.abs(y-model.getPlayer().getY());
				
				if (model.getMap().getTile(x,y) != Map.WATER) {
					model.showMessageDialog(167, "Fishing", "You need to fish in water!");
					model.showMessage("No water to fish", ModelContext.YELLOW, false);
					return;
				}
				// Any of the 8 neighbouring tiles, or the player's own tile, counts as in reach.
				if ((dx > 1) || (dy > 1)) {
					model.showMessageDialog(167, "Fishing", "You're too far away to fish that spot");
					model.showMessage("Too Far Away To Fish", ModelContext.YELLOW, false);
					return;
				}

				Random random = new Random();
				// Each matching entry rolls its own 50% chance, so a spot listed twice is fished
				// out 75% of the time. Being fished out still costs a turn.
				for (int i=0;i<FISHED.size();i++) {
					Location loc = FISHED.get(i);
					if ((loc.getX() == x) && (loc.getY() == y)) {
						if (random.nextInt(2) == 0) {
							model.takePlayerTurn();
							model.showMessage("This spot seems to be fished out", ModelContext.YELLOW, true);
							return;
						}
					}
				}
				
								
				// Roll 0 gives boots; 1-29 a fish; 30-34 a random "fish" find; 35-36 a Water
				// Elemental. 96-99 break the line once fishCounter > 10 (4%). Every catch,
				// including the elemental, adds the spot to FISHED.
				int result = random.nextInt(100);
				String message = "";
				if (result == 0) {
					message = "You hooked some old boots!";			
					model.takeItem(new Item(ItemTypes.getByName("Boots")));
					addFished(x,y);
				} else if (result < 30) {
					message = "You hooked a fish!";
					model.takeItem(new Item(ItemTypes.getByName("Fish")));
					addFished(x,y);
				} else if (result < 35) {
					message = "Hmm.. you found something different!";
					model.takeItem(new Item(ItemTypes.getRandomFind("fish")));
					addFished(x,y);
				} else if (result < 37) {
					message = "You disturbed a spirit of the sea!";
					Actor actor = new Actor(model, ActorTypes.getByName("Water Elemental"));
					model.getMap().addActor(actor);
					actor.setLocation(x, y);
					actor.setTarget(model.getPlayer());					
					addFished(x,y);
				} else if ((result > 95) && (fishCounter > 10)){
					message = "The fishing line broke!";
					// A broken line consumes the item but does not mark the spot fished.
					model.getPlayer().getInvent().removeItem(item);
				} else {
					message = "Nothing biting today!";
				}
				
				model.takePlayerTurn();
				model.showMessage(message, ModelContext.YELLOW, false);
				model.fireEvent(Model.EVENT_FISH, x+","+y);
			}
		});
		model.setHighlighted(item);
		model.dungeonEventOccured();
		model.showMessage("Select fishing location", ModelContext.WHITE, false);
	}

	/** 
	 * Fish in lava in the map somewhere
	 * 
	 * @param model The model whose player is fishing
	 * @param item The item that was used
	 */
	public static void lavaFish(Model model, final Item item) {
		fishCounter++;
		model.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				model.setHighlighted(null);
				model.setTargetSelectionListener(null);
				
				int dx = Math.abs(x-model.getPlayer().getX());
				int dy = Math.abs(y-model.getPlayer().getY());
				
				if (model.getMap().getTile(x,y) != Map.LAVA) {
					model.showMessageDialog(167, "Fishing", "You need to fish in lava!");
					model.showMessage("No lava to fish", ModelContext.YELLOW, false);
					return;
				}
				if ((dx > 1) || (dy > 1)) {
					model.showMessageDialog(167, "Fishing", "You're too far away to fish that spot");
					model.showMessage("Too Far Away To Fish", ModelContext.YELLOW, false);
					return;
				}

				Random random = new Random();
				for (int i=0;i<FISHED.size();i++) {
					Location loc = FISHED.get(i);
					if ((loc.getX() == x) && (loc.getY() == y)) {
						if (random.nextInt(2) == 0) {
							model.takePlayerTurn();
							model.showMessage("This spot seems to be fished out", ModelContext.YELLOW, true);
							return;
						}
					}
				}
				
								
				int result = random.nextInt(100);
				String message = "";
				// Only fish catches and the elemental mark the spot fished. A 30-34 roll catches
				// nothing and leaves it unmarked.
				if (result < 15) { // 0-14
					message = "You hooked a fish!";
					model.takeItem(new Item(ItemTypes.getByName("Lava Fish")));
					addFished(x,y);
				} else if (result < 30) { // 15-29
					message = "You hooked a fish!";
					model.takeItem(new Item(ItemTypes.getByName("Fire Fish")));
					addFished(x,y);
				} else if (result < 35) { // 30-34
					message = "Nothing biting today!";
				} else if (result < 39) { // 35-38
					message = "You disturbed a spirit of the lava!";
					Actor actor = new Actor(model, ActorTypes.getByName("Fire Elemental"));
					model.getMap().addActor(actor);
					actor.setLocation(x, y);
					actor.setTarget(model.getPlayer());					
					addFished(x,y);
				} else if ((result > 99) && (fishCounter > 30)){
					message = "The fishing line broke!";
					model.getPlayer().getInvent().removeItem(item);
				} else {
					message = "Nothing biting today!";
				}
				
				model.takePlayerTurn();
				model.showMessage(message, ModelContext.YELLOW, false);
				model.fireEvent(Model.EVENT_FISH, x+","+y);
			}
		});
		model.setHighlighted(item);
		model.dungeonEventOccured();
		model.showMessage("Select fishing location", ModelContext.WHITE, false);
	}

	/**
	 * Cast an aura on the player
	 * 
	 * @param model The model the spell will be cast in
	 * @param spell The spell being cast
	 * @param modifier The modifier the aura will apply
	 * @param duration The number of turns the aura will last for
	 * @param effect The effect of the modifier
	 */
	public static void applyAura(Model model, Item spell, Modifier modifier, int duration, int effect) {
		if (model.getPlayer().getStats().getCharge() < spell.getType().getChargeUsage()) {
			model.showMessage("Not enough charge!", ModelContext.YELLOW, true);
			return;
		}
		
		// Unlike the other spells, the turn and charge are spent before the fail roll, so a failed
		// aura still costs both.
		model.takePlayerTurn();
		
		model.getPlayer().getStats().adjustCharge(-spell.getType().getChargeUsage());
		
		int fail = new Random().nextInt(100);
		if (fail < spell.getType().getFailChance()) {
			model.showMessage("Aura cast failed!", ModelContext.YELLOW, true);
		} else {
			// setAura can refuse the aura, which is reported the same way as a failed roll.
			if (model.getPlayer().setAura(spell.getType().getName(), modifier, duration, effect, true)) {
				model.showMessage("Aura cast! ("+duration+" turns)", ModelContext.YELLOW, true);
			} else {
				model.showMessage("Aura cast failed!", ModelContext.YELLOW, true);
			}
		}
	}
	
	/**
	 * Apply an enchant spell in response to the user selecting the target
	 * 
	 * @param model The model whose item we'll be enchanting
	 * @param enchantment The item containing the enchantment
	 * @param modifier The modifier to apply
	 */
	public static void enchant(Model model, final Item enchantment, final Modifier modifier) {
		// The turn is taken as soon as item selection starts. The enchantment is consumed only
		// when item.enchant accepts the modifier.
		model.setItemSelectionListener(new ItemSelectionListener() {
			public void itemSelected(Item item) {
				model.setHighlighted(null);
				
				if (item.enchant(modifier)) {
					model.showMessage("Item Enchanted!", ModelContext.YELLOW, false);
					model.getPlayer().getInvent().removeItem(enchantment);
				} else {
					model.showMessage("Enchantment failed!", ModelContext.RED, false);
				}
			}
		});
		model.setHighlighted(enchantment);
		model.takePlayerTurn();
		model.inventoryEventOccured();
		model.showMessage("Select target item", ModelContext.WHITE, false);
	}
	
	/**
	 * Check or use a treasue map
	 * 
	 * @param model The model for the current game
	 * @param map The map being considered
	 * @return True if the map was used
	 */
	public static boolean useTreasureMap(Model model, Item map) {
		TreasureMapRecord record = ItemTypes.getMapRecord(map.getType());
		if (record != null) {
			String mapID = record.getID();
			
			// Record IDs are compared with the current overland map's ID, so the map only gives
			// directions on its own overland map.
			if (!model.getOverlandMap().getID().equals(mapID)) {
				model.showMessageDialog(167, "Map", "You're in entirely the wrong place! / / "+map.getType().getDescription());
			} else {
				int tx = record.getX();
				int ty = record.getY();
				
				String message = "";
				// Larger x is east and larger y is south. Each axis adds at most one line, so a
				// diagonal offset gives two directions.
				if (tx > model.getPlayer().getX()) {
					message += "You need to head east / ";
				}
				if (tx < model.getPlayer().getX()) {
					message += "You need to head west / ";
				}
				if (ty > model.getPlayer().getY()) {
					message += "You need to head south / ";
				}
				if (ty < model.getPlayer().getY()) {
					message += "You need to head north / ";
				}
				if (message.length() == 0) {
					message += "You're right on top of the treasure!";
				}
				
				model.showMessageDialog(167, "Map", message);
			}
		} else {
			model.showMessageDialog(167, "Map", "The map is completed smudged!");
		}
		
		// Reading a map never consumes it or takes a turn. Any return is false.
		return false;
	}

	/** 
	 * Cast a cure on the player
	 * 
	 * @param model The model whose player we're curing
	 * @param item The item that was used
	 */
	public static void castCure(Model model, final Item item) {
		// cast whateber spell was chosen
		final Actor caster = model.getPlayer();
		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			// not enough charge to cast the chosens spell
			model.showMessage("Not enough charge", ModelContext.WHITE, true);
			return;
		}
		
		// attempt to cast..
		boolean failed = (new Random()).nextInt(100) < item.getType().getFailChance();
		if (failed) {
			model.showMessage("Casting failed!", ModelContext.YELLOW, false);
		} else {
			// A cast that succeeds with no poison present is still reported as wasted and still
			// spends charge.
			if (caster.unpoison()) {
				model.showMessage("Poison cured!", ModelContext.YELLOW, false);
			} else {
				model.showMessage("Cure wasted!", ModelContext.YELLOW, false);
			}
		}
		
		// spend the charge
		caster.getStats().adjustCharge(-item.getType().getChargeUsage());
		model.takePlayerTurn();		
	}
	
	/**
	 * Feed the pet some food
	 * 
	 * @param model The model whose pet we should be probing
	 * @param item The food item being used
	 */
	public static void usePetFood(Model model, Item item) {
		Actor player = model.getPlayer();
		Actor pet = player.getPet();
		
		// With no pet, nothing is consumed and no turn is taken.
		if (pet == null) {
			model.showMessage("You have no pet!", ModelContext.RED, false);
			return;
		}

		model.showMessage(pet.getTypeName()+" was fed", ModelContext.YELLOW, true);
		// Heals the pet a tenth of its max HP, rounded down.
		pet.getStats().adjustHP(pet.getStats().getMaxHP() / 10);
		model.takePlayerTurn(false);
		model.getPlayer().getInvent().removeItem(item);
	}
	
	/**
	 * Use a cure position on the use
	 * 
	 * @param model The model in which the potion is being used
	 * @param item The item containing a the cure behaviour
	 */
	public static void useCurePotion(Model model, Item item) {
		Actor player = model.getPlayer();
		// The potion is consumed and a turn passed even when there was no poison.
		if (player.unpoison()) {
			model.showMessage("Poison cured!", ModelContext.YELLOW, false);
		} else {
			model.showMessage("Potion wasted!", ModelContext.YELLOW, false);
		}
		model.takePlayerTurn(false);
		model.getPlayer().getInvent().removeItem(item);
	}
	
	/**
	 * Use the orb to get some healing (takes gold)
	 * 
	 * @param model The model in which the action is being performed
	 * @param item The item that called this method
	 */
	public static void useOrbOfHealing(Model model, Item item) {
		Actor player = model.getPlayer();
		// Heals the smaller of a quarter of max HP and the missing HP, at 10 gold per point. Max
		// HP 100, HP 90, gold 50: healing 10 costs 100, so it is cut to 50 gold for 5 HP.
		int healing = player.getStats().getMaxHP() / 4;
		int remaining = player.getStats().getMaxHP() - player.getStats().getHP();
		
		if (remaining <= 0) {
			model.showMessage("No healing required!", ModelContext.RED, true);
			return;
		}
		
		if (remaining < healing) {
			healing = remaining;
		}
		
		int cost = healing * 10;
		if (cost > player.getStats().getGold()) {
			// When gold is short, healing is gold/10 rounded down and only its cost is taken. With
			// 9 gold, healing is 0 and no gold is taken.
			healing = player.getStats().getGold() / 10;
			cost = healing * 10;
		}
		
		if (healing > 0) {
			player.getStats().adjustHP(healing);
			player.getStats().adjustGold(-cost);
			model.showMessage("Offering accepted, healed "+healing+"!", ModelContext.YELLOW, false);
		} else {
			model.showMessage("No gold to offer!", ModelContext.YELLOW, false);
		}
		
		// The turn passes whether or not healing was given, but not when no healing was needed.
		model.takePlayerTurn(false);
	}
}
