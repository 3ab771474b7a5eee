package org.newdawn.touchapi;

/**
 * A sound that can be used on all systems - it plays nothing
 */
public class EmptySound implements Sound {

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.Sound#play()
	 */
	public void play() {
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.Sound#stop()
	 */
	public void stop() {
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.Sound#loop()
	 */
	public void loop() {
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.Sound#isEmpty()
	 */
	public boolean isEmpty() {
		// Always true, since every method here does nothing; lets callers tell this from a real
		// sound.
		return true;
	}
}
