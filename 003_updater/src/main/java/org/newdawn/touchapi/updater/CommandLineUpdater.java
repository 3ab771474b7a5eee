package org.newdawn.touchapi.updater;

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

/**
 * An updater that reports only to the command line. Supports automatically
 * downloading updates and installing them. Also copes with failed attempts to 
 * connect to the update site.
 */
public class CommandLineUpdater {
	/** True if the process has timed out */
	private static boolean timeout = false;
	/** True if the update process has completed */
	private static boolean complete = false;
	/** The lock used during syncronised blocks */
	public static final String LOCK = "LOCK";
	
	/**
	 * Log an error to the command line
	 * 
	 * @param message The message to log
	 */
	private static void error(String message) {
		System.out.println("[UPDATER-ERROR] "+message);
	}	

	/**
	 * Log an info message to the command line
	 * 
	 * @param message The message to log
	 */
	private static void info(String message) {
		System.out.println("[UPDATER-INFO ] "+message);
	}	

	/**
	 * Launch the game server
	 * 
	 * @param jar The jar file containing the game
	 * @param serverClazz The class containing main() for the game server
	 * @param argv The arguments to pass to main
	 */
	private static void launch(File jar, String serverClazz, String[] argv) {
		try {Thread.sleep(1000);} catch (Exception e) {}
		
		try {
			URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()});
			Class<?> clazz = loader.loadClass(serverClazz);
			Method method = clazz.getMethod("main", new Class[] {String[].class});
			method.invoke(null, new Object[] {argv});
		} catch (Throwable e) {
			e.printStackTrace();
			error("Failed to start server");
		}
	}
	
	/**
	 * Attempt to update the server jar as configured in run.properties,
	 * then launch the server
	 * 
	 * @param argv The arguments to pass to the server
	 */
	private static void update(final String[] argv) {
		Properties props = new Properties();
		try {
			FileInputStream propsIn = new FileInputStream("run.properties");
			props.load(propsIn);
			propsIn.close();
			
			final String serverClazz = props.getProperty("server.class");
			if (serverClazz == null) {
				error("server.class must be specified in your run.properties");
				return;
			}
			
			String updateURL = props.getProperty("update.url");
			String updateJAR = props.getProperty("update.jar");
			String updateChangeLog = props.getProperty("update.log");
			final File jar = new File(updateJAR);
			
			try {
				if (!"true".equals(props.getProperty("update.disable"))) {
					info("Checking for update...");
					info("10%");
					
					// launch the existing jar if the update site can't be reached in time
					Thread t = new Thread() {
						public void run() {
							try {Thread.sleep(5000);} catch (Throwable e) {}
							synchronized (LOCK) {
								if (!complete) {
									info("10%");
									info("Timed out connecting.");
									timeout = true;
									launch(jar, serverClazz, argv);
								}
							}
						}
					};
					t.start();
					
					Proxy proxy = null;
					int port = 8080;
					String host = props.getProperty("proxy.host");
					if ((host != null) && (host.length() > 0)) {
						try {
							port = Integer.parseInt(props.getProperty("proxy.port"));
						} catch (NumberFormatException e) {
							info("Invalid Proxy Port");
						}
						proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,port));
						System.out.println("CONNECTING VIA: "+proxy);
					}
					
					URL url = new URL(updateURL);
					System.out.println("Connect: "+url);
					URLConnection conn = (proxy == null ? url.openConnection() : url.openConnection(proxy));
					long lastMod = conn.getLastModified();
					
					synchronized (LOCK) {
						if (timeout) {
							return;
						}
						complete = true;
					}
					
					info("50%");
					info("Connected to update site");
					
					if ((jar.lastModified() != lastMod) || (!jar.exists())) {
						info("70%");
						info("Getting latest update");
						
						InputStream in = conn.getInputStream();
						byte[] buf = new byte[50000];
						File download = new File("downloading.jar");
						FileOutputStream output = new FileOutputStream(download);
						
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

						info("80%");
						info((download.length() / 1024)+"k Downloaded");
						if (download.length() != expected) {
							System.out.println(download.length()+" vs"+expected);
							throw new IOException("Downloaded file cross checked failed. Downloaded file corrupt");
						}
						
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
						
						info("100%");
						info("Update complete");
						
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
									content += new String(buffer,0,read);
								}
							} catch (Exception e) {
								content = "Failed to read change log";
							}
							
							info(content);
						} else {
							info("An update has been installed!");
						}
					} 
				
					info("100%");
					info("Launching server...");
					launch(jar, serverClazz, argv);
				} else {
					launch(jar, serverClazz, argv);
				}
			} catch (IOException e) {
				e.printStackTrace();
				synchronized (LOCK) {
					if (timeout) {
						return;
					}
					complete = true;
				}
				error("Failed to update, proxy error?");
				launch(jar, serverClazz, argv);
			} catch (Throwable e) {
				e.printStackTrace();
				error("Failed to start server");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * The entry point for the command line updater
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
		
		Thread t = new Thread() {
			public void run() {
				update(argv);
			}
		};
		t.start();
	}
}
