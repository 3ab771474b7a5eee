/*
 * Plays a sound resource through a Java Sound Clip, opening it from GameCanvas's resource stream
 * on first use. If opening fails, clip stays null, and play, loop and stop then do nothing, so a
 * broken sound stays silent instead of throwing.
 */
package org.newdawn.touchapi.applet;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.newdawn.touchapi.Sound;

public class ApplicationSound implements Sound {
	private Clip clip;
	private String ref;
	
	public ApplicationSound(String ref) throws IOException  {
		this.ref = ref;
		reload();
	}

	/**
	 * With an existing clip this only stops and rewinds to zero, so each play or loop restarts
	 * from the beginning. Otherwise it opens the clip, and any Throwable leaves clip null.
	 */
	private void reload() {
		try {
			if (clip != null) {
				clip.stop();
				clip.setMicrosecondPosition(0);
			} else {
				clip = AudioSystem.getClip();
				AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(GameCanvas.getResourceStream(ref));
				clip.open(audioInputStream);
				audioInputStream.close();
			}
		} catch (Throwable e) {
			IOException x = new IOException();
			x.initCause(e);
			
			System.out.println("Failed to initialise sound on this platform: "+e.getMessage());
			System.out.println("---- DEBUG -----");
			e.printStackTrace();
			System.out.println("---- END DEBUG -----");
			
			clip = null;
		}
	}
	
	public void play() {
		reload();
		if (clip == null) {
			return;
		}
		
		clip.start();
	}

	public void stop() {
		if (clip == null) {
			return;
		}
		
		clip.stop();
	}

	public void loop() {
		reload();
		if (clip == null) {
			return;
		}
		clip.loop(Clip.LOOP_CONTINUOUSLY);
	}
	
	public boolean isEmpty() {
		return false;
	}
}
