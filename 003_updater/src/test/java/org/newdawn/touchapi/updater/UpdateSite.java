package org.newdawn.touchapi.updater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * An update site on this machine for the updaters' tests: it serves a jar whose
 * game and server classes record each launch in the system property "launched"
 * (the names of the classes launched, separated by spaces), the same jar late, and a
 * change log.
 */
public class UpdateSite {
	/** The last modified time the site gives its jar */
	public static final long JAR_DATE = 1500000000000L;
	/** The text of the change log */
	public static final String CHANGES = "Fixed the stairs";

	/** The server of the site */
	private HttpServer server;
	/** The bytes of the jar served */
	private byte[] jar;

	/**
	 * Start the update site on a free port
	 * 
	 * @throws Exception Indicates a failure to build the jar or start the server
	 */
	public UpdateSite() throws Exception {
		jar = buildJar();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final HttpHandler jarHandler = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().add("Last-Modified", "Fri, 14 Jul 2017 02:40:00 GMT");
				send(exchange, jar);
			}
		};
		server.createContext("/game.jar", jarHandler);
		// the same jar, answered only after the updaters' five second timeout
		server.createContext("/late.jar", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					Thread.sleep(8000);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				jarHandler.handle(exchange);
			}
		});
		server.createContext("/changes.txt", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, CHANGES.getBytes("UTF-8"));
			}
		});
		server.start();
	}

	/**
	 * Send a whole response with its length
	 * 
	 * @param exchange The exchange to answer
	 * @param body The body of the response
	 * @throws IOException Indicates a failure to send
	 */
	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Get the address of a file on the site
	 * 
	 * @param name The name of the file
	 * @return The URL of the file
	 */
	public String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	/**
	 * Put the site's jar in place as the one installed earlier
	 * 
	 * @throws IOException Indicates a failure to write the jar
	 */
	public void install() throws IOException {
		Files.write(new File("update.jar").toPath(), jar);
	}

	/**
	 * Stop the site
	 */
	public void stop() {
		server.stop(0);
	}

	/**
	 * Compile the launched classes and put them in a jar
	 * 
	 * @return The bytes of the jar
	 * @throws IOException Indicates a failure to write the classes
	 */
	private static byte[] buildJar() throws IOException {
		File dir = Files.createTempDirectory("site").toFile();
		String record = "{ public static void main(String[] argv) { String before = System.getProperty(\"launched\");"
				+ " System.setProperty(\"launched\", (before == null ? \"\" : before + \" \") + %s.class.getName()); } }";
		File frame = write(dir, "TouchFrame.java", "package org.newdawn.touchapi.applet; public class TouchFrame "
				+ String.format(record, "TouchFrame"));
		File serverClass = write(dir, "GameServer.java", "package site; public class GameServer "
				+ String.format(record, "GameServer"));
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), frame.getPath(), serverClass.getPath());

		File jarFile = new File(dir, "game.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile));
		for (String name : new String[] {"org/newdawn/touchapi/applet/TouchFrame.class", "site/GameServer.class"}) {
			out.putNextEntry(new JarEntry(name));
			out.write(Files.readAllBytes(new File(dir, name).toPath()));
		}
		out.close();
		return Files.readAllBytes(jarFile.toPath());
	}

	/**
	 * Write a text file
	 * 
	 * @param dir The folder to write in
	 * @param name The name of the file
	 * @param text The text to write
	 * @return The file written
	 * @throws IOException Indicates a failure to write
	 */
	private static File write(File dir, String name, String text) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/**
	 * Write run.properties to the working folder and clear what earlier runs left
	 * 
	 * @param props The properties to write
	 * @throws IOException Indicates a failure to write
	 */
	public static void writeRunProperties(Properties props) throws IOException {
		new File("update.jar").delete();
		System.clearProperty("launched");
		FileOutputStream out = new FileOutputStream("run.properties");
		props.store(out, null);
		out.close();
	}

	/**
	 * Wait for the timeout threads of earlier updates to end, then clear what they
	 * left in an updater's state
	 * 
	 * @param updater The class of the updater
	 * @throws Exception Indicates a failure to reach its fields
	 */
	public static void reset(Class<?> updater) throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			Method method = thread.getClass().getEnclosingMethod();
			if ((method != null) && (method.getDeclaringClass() == updater) && method.getName().equals("update")) {
				thread.join();
			}
		}
		for (String name : new String[] {"timeout", "complete"}) {
			Field field = updater.getDeclaredField(name);
			field.setAccessible(true);
			field.setBoolean(null, false);
		}
	}

	/**
	 * Wait for a launch
	 * 
	 * @param seconds The longest time to wait
	 * @return The name of the class launched, or null if none was
	 * @throws InterruptedException Indicates the wait was interrupted
	 */
	public static String waitForLaunch(int seconds) throws InterruptedException {
		for (int i = 0; (i < seconds * 10) && (System.getProperty("launched") == null); i++) {
			Thread.sleep(100);
		}
		return System.getProperty("launched");
	}

	/**
	 * Open a port that takes connections and never answers them
	 * 
	 * @return The socket listening
	 * @throws IOException Indicates a failure to open the port
	 */
	public static ServerSocket silentSite() throws IOException {
		return new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
	}
}
