package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The options tab, from the desktop start, in the window: each toggle, Save Game and Quit
 * Session, and the toggles kept across a restart of the program.
 */
public class OptionsTabTest {
	/** The centres of the toggles: DPAD, Log, Music, Sound, Stop On Hit, MoveLock Support,
	 * Destroy JunkLoot, Battery Meter, IJKL Keys, Vibrate, Monster Info */
	private static final int[][] TOGGLES = {{170, 45}, {370, 45}, {170, 85}, {370, 85}, {170, 131},
		{370, 131}, {170, 171}, {370, 171}, {170, 211}, {370, 211}, {170, 251}};
	/** The running game */
	private GameDriver driver;

	/**
	 * Every toggle flips; Save Game saves the player; Cancel on the quit dialog keeps the session,
	 * Quit leaves it; after a restart the toggles are as they were set, Stop On Hit with the
	 * loaded game.
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void togglesSaveAndQuit() throws Exception {
		driver = GameDriver.start();
		driver.newGame(0);
		driver.click(454, 216);
		String[] before = options().split(" ");
		for (int[] toggle : TOGGLES) {
			driver.click(toggle[0], toggle[1]);
		}
		String after = options();
		for (int i = 0; i < before.length; i++) {
			assertNotEquals(before[i], after.split(" ")[i]);
		}

		driver.cheat("gold 77");
		driver.click(100, 300);
		assertEquals("Save", driver.game.getDialog().getName());
		assertEquals(77, SaveGame.decode(driver.game.load("game0")).getActor().getStats().getGold());
		driver.click(230, 250);
		driver.click(300, 300);
		driver.click(290, 250);
		assertNull(driver.screen());
		assertNull(driver.game.getDialog());
		driver.click(300, 300);
		driver.click(160, 250);
		assertTrue(driver.screen() instanceof TitleScreen);

		driver = GameDriver.restart();
		driver.click(240, 180);
		driver.click(80, 72);
		driver.click(370, 293);
		waitForGame();
		assertEquals(after, options());
		assertEquals(77, driver.game.getModel().getPlayer().getStats().getGold());
	}

	/**
	 * Get the option settings of the game
	 * 
	 * @return The settings in the order of TOGGLES, space separated
	 */
	private String options() {
		TouchQuest g = driver.game;
		return g.isCursorsOn() + " " + g.isLogOn() + " " + g.isMusicOn() + " " + g.isSoundOn() + " " + g.isStopOnHit()
				+ " " + g.isMoveLockSupported() + " " + g.ignoreJunkItems() + " " + g.isShowingBattery() + " "
				+ g.useIJKL() + " " + g.useVibrate() + " " + g.isMonsterInfoEnabled();
	}

	/**
	 * Wait for the game to leave the title screens
	 * 
	 * @throws Exception Indicates a failure
	 */
	private void waitForGame() throws Exception {
		driver.waitFor("the game", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return driver.screen() == null;
			}
		});
	}

}
