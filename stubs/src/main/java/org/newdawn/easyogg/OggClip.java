package org.newdawn.easyogg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

/**
 * Replacement for the small Ogg playing library that the engine's OggSound wraps,
 * which is not used here. It keeps the Ogg Vorbis data it is given, decodes it with
 * JOrbis and plays it through a Java Sound line on a thread of its own. Nothing is
 * opened until the clip is played, so a machine without an audio device can still
 * load it; there the failure is thrown from play and loop.
 */
public class OggClip {
	/** The Ogg Vorbis data of the clip */
	private byte[] data;
	/** The thread playing the clip, or null when stopped */
	private Thread player;
	/** The line being played to, or null while none is open */
	private SourceDataLine line;

	/**
	 * Create a new clip
	 * 
	 * @param in The stream to read the Ogg Vorbis data from
	 * @throws IOException Indicates a failure to read the stream
	 */
	public OggClip(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) >= 0) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		data = bytes.toByteArray();
	}

	/**
	 * Play the clip once from its start
	 */
	public void play() {
		start(false);
	}

	/**
	 * Play the clip from its start, over and over until stopped
	 */
	public void loop() {
		start(true);
	}

	/**
	 * Stop the clip playing
	 */
	public synchronized void stop() {
		player = null;
		if (line != null) {
			line.stop();
			line.flush();
		}
	}

	/**
	 * Set the gain back to the line's default
	 */
	public synchronized void setDefaultGain() {
		if ((line != null) && line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
			gain.setValue(0);
		}
	}

	/**
	 * Set the balance between the left and right speakers
	 * 
	 * @param balance The balance, -1 (left) to 1 (right)
	 */
	public synchronized void setBalance(float balance) {
		if ((line != null) && line.isControlSupported(FloatControl.Type.BALANCE)) {
			((FloatControl) line.getControl(FloatControl.Type.BALANCE)).setValue(balance);
		}
	}

	/**
	 * Start a new thread playing the clip, stopping any that plays it now
	 * 
	 * @param repeat True if the clip should play until stopped
	 */
	private void start(final boolean repeat) {
		stop();
		// Opened here so that a machine without audio fails in the caller
		final SourceDataLine out = open();
		Thread thread = new Thread() {
			public void run() {
				try {
					do {
						decode(this, out);
					} while (repeat && (player == this));
					out.drain();
				} catch (IOException e) {
					e.printStackTrace();
				}
				out.close();
			}
		};
		thread.setDaemon(true);
		synchronized (this) {
			line = out;
			player = thread;
		}
		thread.start();
	}

	/**
	 * Open a line in the format of the clip
	 * 
	 * @return The open, started line
	 */
	private SourceDataLine open() {
		Info info = new Info();
		readHeaders(new SyncState(), new StreamState(), info);
		try {
			AudioFormat format = new AudioFormat(info.rate, 16, info.channels, true, false);
			SourceDataLine out = AudioSystem.getSourceDataLine(format);
			out.open(format);
			out.start();
			return out;
		} catch (Exception e) {
			throw new RuntimeException("No audio line for the clip", e);
		}
	}

	/**
	 * Read the three Vorbis headers at the start of the clip
	 * 
	 * @param sync The Ogg sync state to load with the clip's data
	 * @param stream The Ogg stream state to read packets through
	 * @param info The Vorbis info to fill in
	 */
	private void readHeaders(SyncState sync, StreamState stream, Info info) {
		Comment comment = new Comment();
		Page page = new Page();
		Packet packet = new Packet();
		sync.init();
		info.init();
		comment.init();
		int offset = sync.buffer(data.length);
		System.arraycopy(data, 0, sync.data, offset, data.length);
		sync.wrote(data.length);

		int headers = 0;
		boolean first = true;
		while ((headers < 3) && (sync.pageout(page) == 1)) {
			if (first) {
				stream.init(page.serialno());
				first = false;
			}
			stream.pagein(page);
			while ((headers < 3) && (stream.packetout(packet) == 1)) {
				if (info.synthesis_headerin(comment, packet) < 0) {
					throw new RuntimeException("Not an Ogg Vorbis clip");
				}
				headers++;
			}
		}
		if (headers < 3) {
			throw new RuntimeException("Ogg Vorbis headers missing");
		}
	}

	/**
	 * Decode the clip once and write its sound to a line
	 * 
	 * @param thread The thread playing, which stops writing once it is no longer the player
	 * @param out The line to write to
	 * @throws IOException Indicates a failure writing the sound
	 */
	private void decode(Thread thread, SourceDataLine out) throws IOException {
		SyncState sync = new SyncState();
		StreamState stream = new StreamState();
		Info info = new Info();
		readHeaders(sync, stream, info);
		DspState dsp = new DspState();
		dsp.synthesis_init(info);
		Block block = new Block(dsp);

		float[][][] pcm = new float[1][][];
		int[] index = new int[info.channels];
		Page page = new Page();
		Packet packet = new Packet();
		while (player == thread) {
			while (stream.packetout(packet) == 1) {
				if (block.synthesis(packet) == 0) {
					dsp.synthesis_blockin(block);
				}
				int samples;
				while ((samples = dsp.synthesis_pcmout(pcm, index)) > 0) {
					byte[] buffer = new byte[samples * info.channels * 2];
					for (int c = 0; c < info.channels; c++) {
						for (int i = 0; i < samples; i++) {
							int value = (int) (pcm[0][c][index[c] + i] * 32767);
							value = Math.max(-32768, Math.min(32767, value));
							int at = (i * info.channels + c) * 2;
							buffer[at] = (byte) value;
							buffer[at + 1] = (byte) (value >> 8);
						}
					}
					out.write(buffer, 0, buffer.length);
					dsp.synthesis_read(samples);
				}
			}
			if (sync.pageout(page) != 1) {
				break;
			}
			stream.pagein(page);
		}
	}
}
