package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.Quests;

/**
 * The statistics tab, the quest info reached from it (give up, reject) and the map tab (local
 * and world map), from the desktop start, in the window.
 */
public class TabsTest {
	/** The running game */
	private GameDriver driver;

	/**
	 * The Elder's quest given up, offered again and rejected through the quest info; giving up
	 * with no quest does nothing; the map tab scrolls, and its world map names the town tapped.
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void statisticsQuestAndMap() throws Exception {
		driver = GameDriver.start();
		driver.newGame(0);
		Model model = driver.game.getModel();
		talkToElder();
		driver.click(160, 250);
		assertSame(Quests.getByID("ratcatcher"), model.getCurrentQuest());

		driver.click(454, 72);
		assertTrue(tab() instanceof StatisticsTab);
		driver.click(380, 300);
		assertTrue(tab() instanceof QuestInfoTab);
		driver.click(60, 300);
		driver.click(160, 250);
		assertNull(model.getCurrentQuest());
		assertNull(GameDriver.field(QuestInfoTab.class, tab(), "currentQuest"));
		driver.click(60, 300);
		driver.click(160, 250);
		assertNull(driver.game.getDialog());
		assertTrue(tab() instanceof QuestInfoTab);
		driver.click(370, 300);
		assertTrue(tab() instanceof StatisticsTab);

		driver.click(454, 24);
		talkToElder();
		driver.click(160, 250);
		assertSame(Quests.getByID("ratcatcher"), model.getCurrentQuest());
		driver.click(454, 72);
		driver.click(380, 300);
		driver.click(230, 300);
		driver.click(160, 250);
		assertNull(model.getCurrentQuest());
		driver.click(454, 24);
		talkToElder();
		assertEquals("Sorry I have no tasks for you right now.", driver.game.getDialog().getText());
		driver.click(230, 250);

		driver.click(454, 168);
		assertTrue(tab() instanceof MapTab);
		driver.key(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		assertEquals(10, GameDriver.field(MapTab.class, tab(), "dragY"));
		driver.click(20, 20);
		assertTrue((Boolean) GameDriver.field(MapTab.class, tab(), "worldMap"));
		driver.click(200, 144);
		assertEquals("Aria", GameDriver.field(MapTab.class, tab(), "message"));
		driver.click(20, 20);
		assertFalse((Boolean) GameDriver.field(MapTab.class, tab(), "worldMap"));
	}

	/**
	 * Tap the Elder (12,6) in Aria and ask him for quests
	 * 
	 * @throws Exception Indicates a failure
	 */
	private void talkToElder() throws Exception {
		int x = driver.game.getModel().getPlayer().getX();
		int y = driver.game.getModel().getPlayer().getY();
		driver.click(224 + ((12 - x) * 32), 160 + ((6 - y) * 32));
		driver.waitFor("the Elder", new Callable<Boolean>() {
			public Boolean call() {
				return driver.game.getDialog() != null;
			}
		});
		driver.click(290, 250);
	}

	/**
	 * Get the tab shown
	 * 
	 * @return The tab shown
	 * @throws Exception Indicates a failure
	 */
	private Object tab() throws Exception {
		return GameDriver.field(TouchQuest.class, driver.game, "currentTab");
	}
}
