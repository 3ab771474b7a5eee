package org.newdawn.touchapi.util;

/**
 * A simple multiply-with-carry random number generator.
 * 
 */
public class RandomUtil {
	/**
	 * The state is static, so every instance shares one sequence, and seeding any instance reseeds
	 * them all.
	 */
	private static long m_w;
	private static long m_z;
	
	public RandomUtil(long seed) {
		setSeed(seed);
	}

	/**
	 * Set the seed of the generator
	 * 
	 * @param u The seed to be used
	 */
	public void setSeed(long u) {
		m_w = u;
		m_z = u;
	}
	
	public void setSeedFromSystemTime() {
		long x = System.currentTimeMillis();
		// The low 16 bits of the time are dropped.
		setSeed((x >> 16));
		
	}
	/**
	 * Get a random double scaled from the next generated value
	 * 
	 * @return The scaled random double
	 */
	public double getUniform() {
		long u = getInt();
		/* The magic number below is 1/(2^32 + 2). */

		return (u + 1.0) * 2.328306435454494e-10;
	}

	/**
	 * Get a random integer whose magnitude is less than the given range
	 * 
	 * @param range The range of the result
	 * @return The random int
	 */
	public int nextInt(int range) {
		// The cast applies before %, and Java's % keeps the sign of the left operand, so the
		// result lies between -range and range, exclusive.
		return (int) getInt() % range;
	}
	
	public long getInt() {
		// Each half keeps a 16-bit value in its low bits and a carry in its high bits.
		m_z = 36969L * (m_z & 65535L) + (m_z >> 16);
		m_w = 18000L * (m_w & 65535L) + (m_w >> 16);

		return (((m_z) << 16) + m_w) & 0xFFFFFFFFL;
	}
}
