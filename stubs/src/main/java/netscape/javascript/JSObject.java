package netscape.javascript;

import java.applet.Applet;
import java.applet.AppletContext;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the browser's JavaScript bridge, which belongs to the applet's host
 * and is not on these machines. It gives the page of each applet context a window
 * whose document keeps cookies as a browser does: reading "cookie" gives all of
 * them as "k=v; k2=v2", and setting it to "k=v; expires=..." adds or replaces that
 * one cookie. As a browser does, it refuses the window to an applet whose page does
 * not allow scripting (its mayscript parameter is not "true"), and an applet with no
 * host has no window: the call fails.
 */
public abstract class JSObject {
	/** The window of each page, by the context that hosts its applets */
	private static Map<AppletContext, JSObject> windows = new HashMap<AppletContext, JSObject>();

	/**
	 * Get a member of this JavaScript object
	 * 
	 * @param name The name of the member
	 * @return The value of the member
	 */
	public abstract Object getMember(String name);

	/**
	 * Set a member of this JavaScript object
	 * 
	 * @param name The name of the member
	 * @param value The value to set
	 */
	public abstract void setMember(String name, Object value);

	/**
	 * Get the window of the page that holds an applet
	 * 
	 * @param applet The applet whose window is wanted
	 * @return The window of the applet's page
	 */
	public static synchronized JSObject getWindow(Applet applet) {
		if (!"true".equals(applet.getParameter("mayscript"))) {
			throw new IllegalStateException("The page does not allow scripting");
		}
		AppletContext context = applet.getAppletContext();
		JSObject window = windows.get(context);
		if (window == null) {
			window = new Window();
			windows.put(context, window);
		}
		return window;
	}

	/**
	 * A browser window, whose only member is its document
	 */
	private static class Window extends JSObject {
		/** The document shown in the window */
		private Document document = new Document();

		/**
		 * @see netscape.javascript.JSObject#getMember(java.lang.String)
		 */
		public Object getMember(String name) {
			return "document".equals(name) ? document : null;
		}

		/**
		 * @see netscape.javascript.JSObject#setMember(java.lang.String, java.lang.Object)
		 */
		public void setMember(String name, Object value) {
		}
	}

	/**
	 * A document, whose only member is its cookies
	 */
	private static class Document extends JSObject {
		/** The cookies' values by name, in the order they were first set */
		private Map<String, String> cookies = new LinkedHashMap<String, String>();

		/**
		 * @see netscape.javascript.JSObject#getMember(java.lang.String)
		 */
		public synchronized Object getMember(String name) {
			if (!"cookie".equals(name)) {
				return null;
			}
			StringBuffer all = new StringBuffer();
			for (Iterator<Map.Entry<String, String>> i = cookies.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String, String> cookie = i.next();
				all.append(cookie.getKey()).append('=').append(cookie.getValue());
				if (i.hasNext()) {
					all.append("; ");
				}
			}
			return all.toString();
		}

		/**
		 * @see netscape.javascript.JSObject#setMember(java.lang.String, java.lang.Object)
		 */
		public synchronized void setMember(String name, Object value) {
			if (!"cookie".equals(name)) {
				return;
			}
			// Only the first pair names the cookie; the attributes after it are not kept
			String pair = String.valueOf(value).split(";")[0];
			int equals = pair.indexOf('=');
			cookies.put(pair.substring(0, equals).trim(), pair.substring(equals + 1));
		}
	}
}
