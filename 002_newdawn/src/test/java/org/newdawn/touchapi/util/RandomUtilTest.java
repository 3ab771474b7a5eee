package org.newdawn.touchapi.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests of the multiply-with-carry generator that builds with the game
 */
public class RandomUtilTest {
	/**
	 * Uniform values from a seeded generator fill the whole range from 0 to 1, both halves
	 * of the generator taking part
	 */
	@Test
	public void uniformValuesSpanZeroToOne() {
		RandomUtil random = new RandomUtil(12345);
		double low = 1;
		double high = 0;
		for (int i = 0; i < 1000; i++) {
			double value = random.getUniform();
			assertTrue(value > 0 && value < 1);
			low = Math.min(low, value);
			high = Math.max(high, value);
		}
		assertTrue(low < 0.1);
		assertTrue(high > 0.9);
	}
}
