package org.newdawn.touchapi.applet;

import java.io.IOException;
import java.io.InputStream;

import org.newdawn.easyogg.OggClip;
import org.newdawn.touchapi.Sound;

/**
 * A sound loaded from an OGG file
 * 
 */
public class OggSound implements Sound {
	/** The ogg clip used to play sounds */
	private OggClip clip;
	
	/**
	 * Create a new sound from an input stream
	 * 
	 * @param in The input stream to read from
	 * @throws IOException Indicates a failure to read from the stream
	 */
	public OggSound(InputStream in) throws IOException {
		clip = new OggClip(in);
		
		if (clip == null) {			
			System.err.println("##################");
			System.err.println("Sound can't be enabled on this sytem, are you running");
			System.err.println("a non-standard Java, say IcedTea or GCJ? You can fix");
			System.err.println("this by getting Sun/Oracle Java from http://www.java.com");
			System.err.println("##################");
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.Sound#play()
	 */
	public void play() {
		if (clip == null) {
			return;
		}
		
		try {
			// Gain and balance are reset after starting, so each play uses the default volume,
			// centred.
			clip.play();
			clip.setDefaultGain();
			clip.setBalance(0);
		} catch (Throwable e) {
			System.err.println("Error playing sound");
		}
	}

	/**
	 * @see org.newdawn.touchapi.Sound#stop()
	 */
	public void stop() {
		if (clip == null) {
			return;
		}
	
		try {
			clip.stop();
		} catch (Throwable e) {
			System.err.println("Error stopping sound");
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.Sound#loop()
	 */
	public void loop() {
		if (clip == null) {
			return;
		}

		try {
			// Like play(), the gain and balance are reset after the loop starts.
			clip.loop();
			clip.setDefaultGain();
			clip.setBalance(0);
		} catch (Throwable e) {
			System.err.println("Error looping sound");
		}
	}

	/**
	 * @see org.newdawn.touchapi.Sound#isEmpty()
	 */
	public boolean isEmpty() {
		// Always false, so callers treat an OggSound as a real sound rather than a placeholder.
		return false;
	}
}
