package org.newdawn.touchapi.applet;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.newdawn.touchapi.Sound;

/**
 * A sound implementation the loads the waveform from a reference and then allows
 * it to be continually played
 * 
 *
 */
public class ApplicationSound implements Sound {
	/** The clip that can be continually played */
	private Clip clip;
	/** The reference to the sound in question */
	private String ref;
	
	/**
	 * Create a new sound with the reference specified
	 * 
	 * @param ref The reference to the sound source
	 * @throws IOException Indicates a failure to read the sound data
	 */
	public ApplicationSound(String ref) throws IOException {
		// The reference is stored before reload, because reload reads it to open the clip.
		this.ref = ref;
		
		reload();
	}
	
	/**
	 * Rewind the clip if it's loaded, otherwise load it from the reference
	 */
	private void reload() {
		try {
			// An already-loaded clip is stopped and rewound, so each play or loop starts from the
			// beginning instead of resuming.
			if (clip != null) {
				clip.stop();
				clip.setMicrosecondPosition(0);
			} else {
				clip = AudioSystem.getClip();
				
				AudioInputStream source = AudioSystem.getAudioInputStream(GameCanvas.getResourceStream(ref));
				clip.open(source);
			}
		} catch (Throwable e) {
			IOException x = new IOException();
			x.initCause(e);
			System.out.println("Failed to initialise sound on this platform: "+e.getMessage());
			System.out.println("---- DEBUG -----");
			e.printStackTrace();
			System.out.println("---- END DEBUG -----");
			// On any failure the clip is cleared, which makes play, stop and loop do nothing and
			// lets the next call try loading again.
			clip = null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.newdawn.touchapi.Sound#play()
	 */
	public void play() {
		reload();

		if (clip == null) {
			return;
		}
		// With sound off the clip is still loaded and rewound, but it never starts.
		if (GameCanvas.soundOn) {
			clip.start();
		}
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.Sound#stop()
	 */
	public void stop() {
		if (clip == null) {
			return;
		}
		clip.stop();
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.Sound#loop()
	 */
	public void loop() {
		reload();

		if (clip == null) {
			return;
		}
		if (GameCanvas.soundOn) {
			clip.loop(Clip.LOOP_CONTINUOUSLY);
		}
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.Sound#isEmpty()
	 */
	public boolean isEmpty() {
		return false;
	}
}
