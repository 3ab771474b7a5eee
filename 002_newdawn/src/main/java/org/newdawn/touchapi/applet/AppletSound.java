package org.newdawn.touchapi.applet;

import java.applet.AudioClip;

import org.newdawn.touchapi.Sound;

/**
 * A sound implementation backed by a an applet
 * 
 * 
 */
public class AppletSound implements Sound {
	/** The clip to be played */
	private AudioClip clip;

	/**
	 * Create a new sound based on an applet clip
	 * 
	 * @param clip The clip to be wrapped
	 */
	public AppletSound(AudioClip clip) {
		// The clip may be null. Every operation below then returns without doing anything.
		this.clip = clip;
	}
	
	/**
	 * @see org.newdawn.touchapi.Sound#play()
	 */
	public void play() {
		if (clip == null) {
			return;
		}
		// Play and loop reach the clip only while the shared GameCanvas.soundOn flag is set;
		// stop always does, so a sound started before the flag was cleared can still be stopped.
		if (GameCanvas.soundOn) {
			clip.play();
		}
	}

	/**
	 * @see org.newdawn.touchapi.Sound#stop()
	 */
	public void stop() {
        if (clip == null) {
            return;
        }
		clip.stop();
	}

	/**
	 * @see org.newdawn.touchapi.Sound#loop()
	 */
	public void loop() {
        if (clip == null) {
            return;
        }
		if (GameCanvas.soundOn) {
			clip.loop();
		}
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.Sound#isEmpty()
	 */
	public boolean isEmpty() {
		return false;
	}

}
