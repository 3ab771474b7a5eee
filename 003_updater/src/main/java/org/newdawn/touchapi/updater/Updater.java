/*
 * Reads run.properties, shows a progress monitor, then on a background thread compares the update
 * URL's last-modified time with the local jar. If they differ, or the jar is missing, it downloads
 * to downloading.jar, checks the size, copies it over the jar and stamps the jar with the remote
 * time. It then loads a fixed class from the jar and calls its main. A five-second watchdog thread
 * and the connecting thread share the complete and timeout flags under LOCK, so only the first to
 * finish goes on to launch. main must run first, because it creates the monitor that update and
 * launch use.
 */
package org.newdawn.touchapi.updater;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

/**
 * An updater that can update the game from an update server. The updater
 * looks for a file named run.properties, which contains properties to
 * configure the update process. Once updates have been applied this updater
 * will launch the game.
 */
public class Updater {
	/** True if the process has timed out */
	private static boolean timeout = false;
	/** True if the update process has completed */
	private static boolean complete = false;
	/** The lock used during syncronised blocks */
	public static final String LOCK = "LOCK";
	/** The progress monitor showing update progress */
	private static ProgressMonitor monitor;
	
	/**
	 * Launch the game
	 * 
	 * @param jar The jar file containing the game
	 * @param argv The arguments to pass to main
	 */
	private static void launch(File jar, String[] argv) {
		try {Thread.sleep(1000);} catch (Exception e) {}
		
		monitor.close();
		
		try {
			// The loader's only URL is the jar; its parent is the system class loader, which is
			// asked first for any class.
			URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()});
			Class<?> clazz = loader.loadClass("org.newdawn.touchapi.applet.TouchFrame");
			Method method = clazz.getMethod("main", new Class[] {String[].class});
			// The target is null because main is static, and argv is wrapped in an Object[] so it
			// arrives as the single String[] parameter.
			method.invoke(null, new Object[] {argv});
		} catch (Throwable e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Failed to start game");
		}
	}
	
	/**
	 * Attempt to update the game jar as configured in run.properties,
	 * then launch the game
	 * 
	 * @param argv The arguments to pass to the game
	 */
	private static void update(final String[] argv) {
		Properties props = new Properties();
		try {
			FileInputStream propsIn = new FileInputStream("run.properties");
			props.load(propsIn);
			propsIn.close();
			
			String updateURL = props.getProperty("update.url");
			String updateJAR = props.getProperty("update.jar");
			String updateChangeLog = props.getProperty("update.log");
			final File jar = new File(updateJAR);
			
			try {
				// Only the exact value "true" skips the update check and launches the existing
				// jar.
				if ("true".equals(props.getProperty("update.disable"))) {
					launch(jar, argv);
					return;
				}
				monitor.setNote("Checking for update...");
				monitor.setProgress(1);
				// launch the existing jar if the update site can't be reached in time
				Thread t = new Thread() {
					public void run() {
						// If the connecting thread has not set complete within five seconds, this
						// thread sets timeout and launches the existing jar itself.
						try {Thread.sleep(5000);} catch (Throwable e) {}
						synchronized (LOCK) {
							if (!complete) {
								monitor.setProgress(1);
								monitor.setNote("Timed out connecting.");
								timeout = true;
								launch(jar, argv);
							}
						}
					}
				};
				t.start();
				
				Proxy proxy = null;
				// Stays 8080 when proxy.port is missing or not a number, since Integer.parseInt
				// throws NumberFormatException for null as well as for bad text.
				int port = 8080;
				String host = props.getProperty("proxy.host");
				if ((host != null) && (host.length() > 0)) {
					try {
						port = Integer.parseInt(props.getProperty("proxy.port"));
					} catch (NumberFormatException e) {
						monitor.setNote("Invalid Proxy Port");
					}
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,port));
					System.out.println("CONNECTING VIA: "+proxy);
				}
				
				URL url = new URL(updateURL);
				System.out.println("Connect: "+url);
				URLConnection conn = (proxy == null ? url.openConnection() : url.openConnection(proxy));
				long lastMod = conn.getLastModified();
				
				// If the watchdog already timed out and launched, this thread gives up; otherwise
				// setting complete keeps the watchdog from launching.
				synchronized (LOCK) {
					if (timeout) {
						return;
					}
					complete = true;
				}
				
				monitor.setProgress(5);
				monitor.setNote("Connected to update site");
				
				if ((jar.lastModified() != lastMod) || (!jar.exists())) {
					monitor.setProgress(7);
					monitor.setNote("Getting latest update");
					
					InputStream in = conn.getInputStream();
					byte[] buf = new byte[50000];
					File download = new File("downloading.jar");
					FileOutputStream output = new FileOutputStream(download);
					
					// If the server gives no length, getContentLength returns -1, the loop never
					// runs and the empty file fails the check below (0 != -1), which sends control
					// to the IOException handler.
					int total = conn.getContentLength();
					int expected = total;
					while (total > 0) {
						int count = in.read(buf,0,buf.length);
						if (count < 0) {
							throw new IOException("Failed to fully download update, corruption on stream?");
						}
						output.write(buf,0,count);
						total -= count;
					}
					output.flush();
					in.close();
					output.close();

					monitor.setProgress(8);
					monitor.setNote((download.length() / 1024)+"k Downloaded");
					System.out.println((download.length() / 1024)+"k Downloaded");
					if (download.length() != expected) {
						System.out.println(download.length()+" vs"+expected);
						throw new IOException("Downloaded file cross checked failed. Downloaded file corrupt");
					}
					
					// The jar is only opened for writing after the size check passes, so a failed
					// download leaves it as it was.
					FileInputStream copyIn = new FileInputStream(download);
					FileOutputStream copyOut = new FileOutputStream(jar);
					while (copyIn.available() > 0) {
						int count = copyIn.read(buf,0,buf.length);
						if (count < 0) {
							break;
						}
						copyOut.write(buf,0,count);
					}
					copyIn.close();
					copyOut.close();
					jar.setLastModified(lastMod);
					download.delete();
					
					monitor.setProgress(10);
					monitor.setNote("Update complete");
					
					if ((updateChangeLog != null) && (updateChangeLog.length() > 0)) {
						URL changeLog = new URL(updateChangeLog);
						URLConnection changeLogConn = changeLog.openConnection();
						int length = changeLogConn.getContentLength();
						String content = "";
						
						try {
							byte[] buffer = new byte[10000];
							InputStream changeLogIn = changeLogConn.getInputStream();
							while (length > 0) {
								int read = changeLogIn.read(buffer,0,10000);
								if (read < 0) {
									break;
								}
								length -= read;
								// Bytes are decoded with the platform default charset, one chunk
								// at a time.
								content += new String(buffer,0,read);
							}
						} catch (Exception e) {
							content = "Failed to read change log";
						}
						
						// The dialog's OK button calls windowClosing, so the game is launched from
						// here, and the return below keeps this thread from launching a second
						// time.
						ChangeLogDialog dialog = new ChangeLogDialog(content, new WindowAdapter() {
							public void windowClosing(WindowEvent e) {
								monitor.setProgress(10);
								monitor.setNote("Launching game");
								
								launch(jar, argv);
							}
						});
						dialog.setVisible(true);
						
						return;
					} else {
						JOptionPane.showMessageDialog(null, "An update has been installed!");
					}
				} 
				
				monitor.setProgress(10);
				monitor.setNote("Launching game");
				launch(jar, argv);
			} catch (IOException e) {
				e.printStackTrace();
				// The same LOCK check as above, so a failure after the watchdog has already
				// launched does not start the game again.
				synchronized (LOCK) {
					if (timeout) {
						return;
					}
					complete = true;
				}
				JOptionPane.showMessageDialog(null,"Failed to update, proxy error?");
				launch(jar, argv);
			} catch (Throwable e) {
				// Any other failure closes the monitor and reports the error without launching.
				monitor.close();
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Failed to start game");
			}
		} catch (IOException e) {
			// If run.properties cannot be read here, nothing is launched.
			e.printStackTrace();
		} 
	}
	
	/**
	 * The entry point for the updater
	 * 
	 * @param argv The command line arguments
	 */
	public static void main(String[] argv) {
		Properties properties = new Properties();
		try {
			FileInputStream propertiesIn = new FileInputStream("run.properties");
			properties.load(propertiesIn);
			propertiesIn.close();

			String osname = System.getProperty("os.name");
			// newWindows ends up true only for Windows names without the listed endings. For
			// example, "Windows XP" and "Linux" both give false, so use.opengl can turn on the
			// Java2D OpenGL pipeline, while "Windows 10" skips it.
			boolean newWindows = osname.startsWith("Windows");
			if (osname.endsWith("95") || osname.endsWith("98") || osname.endsWith("XP")) {
				newWindows = false;
			}
			if (osname.endsWith("NT") || osname.endsWith("2000") || osname.endsWith("ME")) {
				newWindows = false;
			}
			if (!newWindows) {
				if ("true".equals(properties.getProperty("use.opengl"))) {
					System.out.println("OpenGL Enabled");
					System.setProperty("sun.java2d.opengl","true");
				}
			}
		} catch (IOException e) {
			System.err.println("Unable to locate run.properties");
		}
		
		// If run.properties was missing, properties is empty and the title falls back to "Unknown
		// Game". The range 0 to 10 matches the progress steps 1, 5, 7, 8 and 10 used in update.
		monitor = new ProgressMonitor(null,properties.getProperty("game.title","Unknown Game"),"Checking for updates...",0,10);
		monitor.setMillisToDecideToPopup(0);
		monitor.setProgress(0);
		
		Thread t = new Thread() {
			public void run() {
				// The update runs off the calling thread, so main returns at once while the
				// monitor shows progress.
				update(argv);
			}
		};
		t.start();
	}
}
