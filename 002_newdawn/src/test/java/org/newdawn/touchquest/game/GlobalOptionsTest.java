package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;
import org.newdawn.touchquest.data.common.ActorTypes;

/**
 * Tests of the global options screen reached from the title screen
 */
public class GlobalOptionsTest {
	/** The driver of the running game */
	private GameDriver driver;
	/** The message of the last modal dialog closed by the closer */
	private String closed;

	/**
	 * Close the next modal message dialog the program shows, from a thread of its own since the
	 * game thread waits on it
	 */
	private void closeNextMessage() {
		new Thread() {
			public void run() {
				for (int i = 0; (i < 400) && (closed == null); i++) {
					for (Window window : Window.getWindows()) {
						if ((window instanceof JDialog) && (window.isShowing())) {
							// as a player, not at once: the game thread must first begin waiting on
							// the modal dialog, or its wait misses the close and never ends
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								return;
							}
							JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
							closed = (String) pane.getMessage();
							window.dispose();
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	/**
	 * Click on the options screen, which the game centres in a window bigger than 480x320
	 * 
	 * @param x The x position on the screen
	 * @param y The y position on the screen
	 * @throws Exception Indicates a failure
	 */
	private void click(int x, int y) throws Exception {
		driver.click(x + (driver.canvas.getWidth() - 480) / 2, y + (driver.canvas.getHeight() - 320) / 2);
	}

	/**
	 * Big screen resizes the window both ways; hard core reloads the monsters at their hard
	 * strength; perma-death asks first and "No" leaves it off; full screen switches on and off
	 * or, with no 800x600 mode (as under Xvfb), says so and stays windowed
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void togglesOptions() throws Exception {
		driver = GameDriver.start();
		click(30, 300);
		assertTrue(driver.screen() instanceof GlobalOptionsScreen);

		click(340, 115);
		assertTrue(driver.game.isBigMode());
		assertEquals(800, driver.canvas.getWidth());
		click(340, 115);
		assertFalse(driver.game.isBigMode());
		assertEquals(480, driver.canvas.getWidth());

		click(340, 155);
		assertTrue(driver.game.isHardcore());
		assertEquals(2, ActorTypes.getByName("Rat").getStats().getAttackDice());

		click(340, 195);
		assertEquals("Confirm", driver.game.getDialog().getName());
		click(300, 250);
		assertFalse(driver.game.isPermadeath());
		click(340, 195);
		click(160, 250);
		assertTrue(driver.game.isPermadeath());
		click(340, 195);
		assertNull(driver.game.getDialog());
		assertFalse(driver.game.isPermadeath());

		closeNextMessage();
		click(340, 235);
		if (driver.game.isFullScreen()) {
			click(340, 235);
			assertFalse(driver.game.isFullScreen());
		} else {
			assertEquals("No 800x600 screen mode available!", closed);
		}
		click(250, 300);
		assertTrue(driver.screen() instanceof TitleScreen);
	}
}
