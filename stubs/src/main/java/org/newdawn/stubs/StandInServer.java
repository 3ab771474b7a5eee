package org.newdawn.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the game's online services, which can't be had here: the account store
 * (/store), the licence server (/activate, which always refuses), crash reports (/trace.php),
 * dynamic messages (/data/dynamic.dat), the music tracks (/data/*.ogg, silent) and an update
 * site (any other path, from a folder). It listens on 127.0.0.1 only and keeps its files in
 * the working folder. The game reaches it through a hosts file naming its hosts and a trust
 * store holding the certificate made here.
 * 
 * Arguments: [http port (80) [https port (443) [update site folder]]]
 */
public class StandInServer implements HttpHandler {
	/** The password of the key store and the trust store */
	private static final String PASS = "standin";
	/** The key store holding the self-signed certificate served over https */
	private static final File KEYS = new File("standin-keys.p12");
	/** The trust store holding that certificate, for the game's JVM */
	private static final File TRUST = new File("standin-trust.jks");
	/** The accounts, as keys "user.property" (the password is "user.pass") */
	private static final File ACCOUNTS = new File("standin-accounts.properties");
	/** The crash reports received, one after another */
	private static final File TRACES = new File("standin-traces.log");

	/** The folder served as the update site, or null for none */
	private File site;
	/** The accounts kept by the store */
	private Properties accounts = new Properties();

	/**
	 * Create the stand-in
	 * 
	 * @param site The folder served as the update site, or null for none
	 * @throws IOException Indicates a failure to read the accounts
	 */
	public StandInServer(File site) throws IOException {
		this.site = site;
		if (ACCOUNTS.exists()) {
			FileInputStream in = new FileInputStream(ACCOUNTS);
			accounts.load(in);
			in.close();
		}
	}

	/**
	 * Start the http and https servers
	 * 
	 * @param argv [http port [https port [update site folder]]]
	 * @throws Exception Indicates a failure to start
	 */
	public static void main(String[] argv) throws Exception {
		int httpPort = argv.length > 0 ? Integer.parseInt(argv[0]) : 80;
		int httpsPort = argv.length > 1 ? Integer.parseInt(argv[1]) : 443;
		StandInServer handler = new StandInServer(argv.length > 2 ? new File(argv[2]) : null);

		if (!KEYS.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=store.example",
					"-ext", "SAN=dns:store.example,dns:activation.example", "-storetype", "PKCS12",
					"-keystore", KEYS.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(KEYS);
		keys.load(in, PASS.toCharArray());
		in.close();
		if (!TRUST.exists()) {
			KeyStore trust = KeyStore.getInstance("JKS");
			trust.load(null, null);
			trust.setCertificateEntry("standin", keys.getCertificate("standin"));
			FileOutputStream out = new FileOutputStream(TRUST);
			trust.store(out, PASS.toCharArray());
			out.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", handler);
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.start();
		System.out.println("Stand-in server on http " + httpPort + ", https " + httpsPort + ", trust store " + TRUST.getAbsolutePath());
	}

	/**
	 * Answer one request, always with a Content-Length
	 * 
	 * @param ex The exchange to answer
	 * @throws IOException Indicates a failure to answer
	 */
	public void handle(HttpExchange ex) throws IOException {
		byte[] body = read(ex.getRequestBody());
		String path = ex.getRequestURI().getPath();
		int status = 200;
		byte[] reply;
		File file = site == null ? null : new File(site, path);

		if (path.equals("/store")) {
			reply = store(new String(body, "UTF-8")).getBytes("UTF-8");
		} else if (path.equals("/activate")) {
			status = 403;
			reply = "Activation refused".getBytes("UTF-8");
		} else if (path.equals("/trace.php")) {
			synchronized (this) {
				FileOutputStream out = new FileOutputStream(TRACES, true);
				out.write(body);
				out.write("\n----\n".getBytes("UTF-8"));
				out.close();
			}
			reply = "OK".getBytes("UTF-8");
		} else if (path.equals("/data/dynamic.dat")) {
			reply = encode(new String(read(getClass().getResourceAsStream("dynamic.xml")), "UTF-8"));
		} else if (path.matches("/data/(town|dungeon|title)\\.ogg")) {
			reply = read(getClass().getResourceAsStream("silent.ogg"));
		} else if ((file != null) && file.isFile()) {
			ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
					Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
			reply = read(new FileInputStream(file));
		} else {
			status = 404;
			reply = "Not found".getBytes("UTF-8");
		}
		ex.sendResponseHeaders(status, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	/**
	 * Answer a store request: a login or account creation (with a "create" attribute) or a
	 * save (the properties it carries)
	 * 
	 * @param xml The request, a data element with user, pass and game attributes
	 * @return The XML reply, properties as name/value children or fail with two reasons
	 * @throws IOException Indicates a failure to read the request or keep the accounts
	 */
	private synchronized String store(String xml) throws IOException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		} catch (Exception e) {
			throw new IOException(e);
		}
		String user = root.getAttribute("user");
		String pass = root.getAttribute("pass");
		String known = accounts.getProperty(user + ".pass");

		if ("true".equals(root.getAttribute("create"))) {
			if (known != null) {
				return fail("Name already taken", "Please choose another");
			}
			accounts.setProperty(user + ".pass", pass);
		} else if (known == null) {
			return fail("Unknown account", "Create an account first");
		} else if (!known.equals(pass)) {
			return fail("Wrong password", "Please try again");
		} else if (root.hasAttribute("create")) {
			String reply = "<data>";
			for (String key : accounts.stringPropertyNames()) {
				int dot = key.lastIndexOf('.');
				String name = key.substring(dot + 1);
				if (key.substring(0, dot).equals(user) && !name.equals("pass")) {
					reply += "<property name=\"" + escape(name) + "\" value=\"" + escape(accounts.getProperty(key)) + "\"/>";
				}
			}
			return reply + "</data>";
		} else {
			NodeList props = root.getElementsByTagName("property");
			for (int i = 0; i < props.getLength(); i++) {
				Element prop = (Element) props.item(i);
				accounts.setProperty(user + "." + prop.getAttribute("name"), prop.getAttribute("value"));
			}
		}
		FileOutputStream out = new FileOutputStream(ACCOUNTS);
		accounts.store(out, "Stand-in store accounts");
		out.close();
		return "<data/>";
	}

	/**
	 * Build a refusal of the store
	 * 
	 * @param reason1 The first line shown to the player
	 * @param reason2 The second line shown to the player
	 * @return The XML reply
	 */
	private static String fail(String reason1, String reason2) {
		return "<data fail=\"true\" reason1=\"" + reason1 + "\" reason2=\"" + reason2 + "\"/>";
	}

	/**
	 * Escape text for an XML attribute value
	 * 
	 * @param text The text to escape
	 * @return The escaped text
	 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Write dynamic messages in the file format the game reads: each character is shifted up
	 * by an offset from -5 to 4 that repeats every 10 characters, 0 being used as 1
	 * 
	 * @param xml The messages as XML (ASCII)
	 * @return The bytes of the file
	 */
	private static byte[] encode(String xml) {
		byte[] data = new byte[xml.length()];
		for (int i = 0; i < data.length; i++) {
			int offset = -5 + (i % 10);
			data[i] = (byte) (xml.charAt(i) + (offset == 0 ? 1 : offset));
		}
		return data;
	}

	/**
	 * Read a stream to its end and close it
	 * 
	 * @param in The stream to read
	 * @return The bytes read
	 * @throws IOException Indicates a failure to read
	 */
	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bout.write(buffer, 0, count);
		}
		in.close();
		return bout.toByteArray();
	}
}
