package org.newdawn.touchapi.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Canvas;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Test;
import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.game.GameDriver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Tests of the services the desktop frame gives the engine, run behind the signature check
 */
public class TouchFrameTest {
	/** The properties from run.properties */
	private Properties props = new Properties();

	/**
	 * Clear the save file an earlier test left
	 */
	@Before
	public void setUp() {
		new File("save.properties.dat").delete();
	}

	/**
	 * Saves go to save.properties.dat as three header bytes then gzip, and load back; a file
	 * from another machine loses its activation
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void savesLoadAndDropActivationFromAnotherMachine() throws Exception {
		TouchFrame frame = new TouchFrame(props, "Test", null, false, true);
		frame.save("game0", "slot");
		frame.save("__a", "42");
		frame.save("gone", "x");
		frame.save("gone", null);

		FileInputStream in = new FileInputStream("save.properties.dat");
		byte[] header = new byte[3];
		in.read(header);
		Properties stored = new Properties();
		stored.load(new GZIPInputStream(in));
		in.close();
		assertArrayEquals(new byte[] {1, 8, 1}, header);
		assertEquals("slot", stored.getProperty("game0"));
		assertEquals(frame.getUUID(), stored.getProperty("__u"));
		assertFalse(stored.containsKey("gone"));

		frame = new TouchFrame(props, "Test", null, false, true);
		assertEquals("slot", frame.load("game0"));
		assertEquals("42", frame.load("__a"));

		stored.setProperty("__u", "another machine");
		OutputStream out = new FileOutputStream("save.properties.dat");
		out.write(new byte[] {1, 8, 1});
		GZIPOutputStream zout = new GZIPOutputStream(out);
		stored.store(zout, "");
		zout.close();
		frame = new TouchFrame(props, "Test", null, false, true);
		assertEquals("slot", frame.load("game0"));
		assertEquals("", frame.load("__a"));
	}

	/**
	 * A key mapped in run.properties reaches the game as its control; others are left to the canvas
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void keyMappingsFromRunPropertiesReachTheGame() throws Exception {
		props.setProperty("key.z", "left");
		props.setProperty("key.x", "DOWN");
		TouchFrame frame = new TouchFrame(props, "Test", RecordingGame.class.getName(), false, true);
		frame.start();
		Canvas source = new Canvas();
		assertTrue(frame.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Z, 'z')));
		assertTrue(frame.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_X, 'x')));
		assertFalse(frame.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Q, 'q')));
		for (int i = 0; (i < 50) && (RecordingGame.controls.size() < 2); i++) {
			Thread.sleep(100);
		}
		assertEquals("[2, 5]", RecordingGame.controls.toString());
	}

	/**
	 * A remote resource is downloaded into the working folder once, and a file already there is kept
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void remoteResourceDownloadsOnceIntoWorkingFolder() throws Exception {
		final byte[][] served = {"first".getBytes("UTF-8")};
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, served[0].length);
				exchange.getResponseBody().write(served[0]);
				exchange.close();
			}
		});
		server.start();
		File local = new File("tune.ogg");
		local.delete();
		TouchFrame frame = new TouchFrame(props, "Test", null, false, true);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data/tune.ogg";

		frame.getRemoteResource(url);
		assertEquals("first", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
		served[0] = "second".getBytes("UTF-8");
		frame.getRemoteResource(url);
		assertEquals("first", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
		server.stop(0);
		local.delete();
	}

	/**
	 * Content is read from a URL whose server gives no length, and content that ends before its
	 * length fails as an early end of the stream
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void contentFromURLWithoutLengthOrCutShort() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				boolean cut = exchange.getRequestURI().getPath().equals("/cut");
				exchange.sendResponseHeaders(200, cut ? 10 : 0);
				exchange.getResponseBody().write("<a/>".getBytes("UTF-8"));
				exchange.getResponseBody().flush();
				exchange.close();
			}
		});
		server.start();
		TouchFrame frame = new TouchFrame(props, "Test", null, false, true);
		GameCanvas canvas = (GameCanvas) GameDriver.field(TouchFrame.class, frame, "canvas");
		String base = "http://127.0.0.1:" + server.getAddress().getPort();

		assertEquals("<a/>", canvas.getContentFromURL(base + "/whole"));
		try {
			canvas.getContentFromURL(base + "/cut");
			fail("content cut short was taken");
		} catch (EOFException e) {
		} finally {
			server.stop(0);
		}
	}

	/**
	 * XML read from a stream keeps its line breaks, so a tag's name and attribute on two lines
	 * stay apart
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void xmlFromStreamKeepsLineBreaks() throws Exception {
		XMLElement root = new JavaXMLUtil().parseImpl(new ByteArrayInputStream("<shop\nname=\"Armour\"/>".getBytes("UTF-8")));
		assertEquals("shop", root.getName());
		assertEquals("Armour", root.getAttribute("name"));
	}

	/**
	 * Key listeners added to the frame stay when the frame is built again, as full screen does
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void keyListenersMoveToRebuiltFrame() throws Exception {
		TouchFrame frame = new TouchFrame(props, "Test", null, false, true);
		KeyListener listener = new KeyAdapter() { };
		frame.addKeyListener(listener);
		Method createFrame = TouchFrame.class.getDeclaredMethod("createFrame");
		createFrame.setAccessible(true);
		createFrame.invoke(frame);
		JFrame rebuilt = (JFrame) GameDriver.field(TouchFrame.class, frame, "frame");
		assertTrue(Arrays.asList(rebuilt.getKeyListeners()).contains(listener));
	}

	/**
	 * A resource exists on the class path or in the working folder
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void resourceExistsOnClassPathOrInWorkingFolder() throws Exception {
		TouchFrame frame = new TouchFrame(props, "Test", null, false, true);
		File local = new File("local.txt");
		Files.write(local.toPath(), new byte[] {1});
		assertTrue(frame.resourceExists("org/newdawn/touchapi/Game.class"));
		assertTrue(frame.resourceExists("local.txt"));
		assertFalse(frame.resourceExists("missing.txt"));
		local.delete();
	}

	/**
	 * A game that records the controls it is given
	 */
	public static class RecordingGame implements Game {
		/** The controls pressed, in order */
		static List<Integer> controls = new ArrayList<Integer>();

		public void setup(GameContext info) { }
		public void update() { }
		public void draw() { }
		public void mouseDown(int x, int y) { }
		public void mouseUp(int x, int y) { }
		public void mouseAltPressed(int x, int y) { }
		public void mouseDragged(int x1, int y1, int x2, int y2) { }
		public boolean controlPressed(int control) {
			controls.add(control);
			return true;
		}
		public void deactivate() { }
		public String getDebugContent() {
			return "";
		}
		public void inputCode(String code) { }
		public boolean updateAgain() {
			return false;
		}
	}
}
