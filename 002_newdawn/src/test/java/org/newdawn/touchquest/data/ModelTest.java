package org.newdawn.touchquest.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.CombatResult;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.TreasureMapRecord;
import org.newdawn.touchquest.game.GameDriver;

/**
 * The model's rules in a running game, called on the game's thread in the vault (depth 2 below
 * Aria), whose rats stand at 4,3, 7,3 and 10,3: combat, the charge skill, auras and treasure
 * maps.
 */
public class ModelTest {
	/** The running game */
	private GameDriver driver;

	/**
	 * A rat that resists all magic resists the wizard's Fire Bolt
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void magicResistedByTarget() throws Exception {
		final Actor player = enterVault(2);
		final Actor rat = driver.game.getModel().getMap().getActorAt(4, 3);
		Field resist = ActorType.class.getDeclaredField("magicResistence");
		resist.setAccessible(true);
		resist.setInt(rat.getType(), 100);
		CombatResult result = run(new Callable<CombatResult>() {
			public CombatResult call() {
				return driver.game.getModel().resolveCombat(player, rat, rat.getX(), rat.getY());
			}
		});
		assertEquals(0, result.getHit());
	}

	/**
	 * A level 1 archer full of zen lands a special shot
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void specialShotAtLevelOne() throws Exception {
		final Actor player = enterVault(1);
		final Actor rat = driver.game.getModel().getMap().getActorAt(4, 3);
		CombatResult result = run(new Callable<CombatResult>() {
			public CombatResult call() {
				player.getStats().setZen(50);
				return driver.game.getModel().resolveCombat(player, rat, rat.getX(), rat.getY());
			}
		});
		assertTrue(result.getMessage().startsWith("HEAD SHOTS!"));
	}

	/**
	 * A level 1 warrior charges along the row into a rat, stops beside it and spends the rage
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void chargeAtLevelOne() throws Exception {
		final Actor player = enterVault(0);
		run(new Callable<Object>() {
			public Object call() {
				Model model = driver.game.getModel();
				player.setLocation(1, 3);
				player.getStats().setRage(10);
				Skills.useCharge(model, null);
				model.getTargetSelectionListener().targetSelected(4, 3);
				return null;
			}
		});
		assertEquals(3, player.getX());
		assertTrue(player.getStats().getRage() < 10);
	}

	/**
	 * Auras draining zen, rage or defence each turn leave the hit points be; the defence drops
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void drainingAuras() throws Exception {
		final Actor player = enterVault(0);
		final int hp = player.getStats().getHP();
		int defence = player.getStats().getDefenceDice();
		for (final String attribute : new String[] {"zen", "rage", "def"}) {
			run(new Callable<Object>() {
				public Object call() {
					player.setAura("Drain", new Modifier("tick", attribute, -2, false), 5, -1, true);
					player.tick(true, false);
					return null;
				}
			});
			assertEquals(hp, player.getStats().getHP());
		}
		assertEquals(defence - 2, player.getStats().getDefenceDice());
	}

	/**
	 * Treasure maps whose indexes differ from their places in the list are no longer offered
	 * once completed
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void treasureMapsCompleted() throws Exception {
		Actor player = enterVault(0);
		Field field = ItemTypes.class.getDeclaredField("MAPS");
		field.setAccessible(true);
		List<TreasureMapRecord> maps = (List<TreasureMapRecord>) field.get(null);
		ItemType map = new ItemType("Treasure Map", 1005, 56, "Another map");
		maps.add(new TreasureMapRecord(5, 1, 1, "aria", 1, 10, "Another map", map, 20));
		ItemTypes.completeMap(player, maps.get(0).getMap());
		ItemTypes.completeMap(player, map);
		assertNull(ItemTypes.getNextMap(player));
	}

	/**
	 * Start the game, begin a new game of a class and take the stairs (the cheat) down to the
	 * vault
	 * 
	 * @param row The row of the class on the new game screen (0 warrior, 1 archer, 2 wizard)
	 * @return The player
	 * @throws Exception Indicates a failure
	 */
	private Actor enterVault(int row) throws Exception {
		driver = GameDriver.start();
		driver.newGame(row);
		driver.cheat("down", "down");
		assertEquals("vault", driver.game.getModel().getMap().getID());
		return driver.game.getModel().getPlayer();
	}

	/**
	 * Run code on the game's thread, where the model is played, and hand back its result or
	 * failure
	 * 
	 * @param code The code to run
	 * @return The result of the code
	 * @throws Exception Indicates a failure of the code
	 */
	@SuppressWarnings("unchecked")
	private <T> T run(final Callable<T> code) throws Exception {
		final Object[] outcome = new Object[2];
		driver.onGameThread(new Runnable() {
			public void run() {
				try {
					outcome[0] = code.call();
				} catch (Throwable e) {
					outcome[1] = e;
				}
			}
		});
		if (outcome[1] != null) {
			throw new AssertionError(outcome[1]);
		}
		return (T) outcome[0];
	}
}
