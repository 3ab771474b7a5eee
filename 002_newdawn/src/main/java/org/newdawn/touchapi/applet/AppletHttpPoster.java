/*
 * Sends text as a UTF-8 HTTP POST body and returns the response body as one string. postSync
 * blocks the caller until the whole response is read. postASync runs postSync on a new thread and
 * reports the outcome to an optional callback from that thread.
 */
package org.newdawn.touchapi.applet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.newdawn.touchapi.http.HttpCallback;
import org.newdawn.touchapi.http.HttpPoster;

/**
 * An HTTP poster built on the Java URL connection
 * 
 */
public class AppletHttpPoster implements HttpPoster {
	/**
	 * @see org.newdawn.touchapi.http.HttpPoster#postSync(java.lang.String, java.lang.String)
	 */
	public String postSync(String server, String content) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
		// Output must be enabled before getOutputStream is called, or the body can't be written.
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		OutputStream out = connection.getOutputStream();
		out.write(content.getBytes("UTF-8"));
		out.close();

		// Lines are joined with no separator
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		StringBuffer response = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null) {
			response.append(line);
		}
		reader.close();
		
		return response.toString();
	}

	/**
	 * @see org.newdawn.touchapi.http.HttpPoster#postASync(java.lang.String, java.lang.String, org.newdawn.touchapi.http.HttpCallback)
	 */
	public void postASync(final String server, final String content, final HttpCallback callback) {
		// Each call starts its own thread, so overlapping posts run at the same time and their
		// callbacks may arrive in any order.
		Thread t = new Thread() {
			public void run() {
				String response;
				try {
					response = postSync(server, content);
				} catch (IOException e) {
					e.printStackTrace();
					// On failure only error is called, with the exception message, which may be
					// null; a null callback drops both outcomes.
					if (callback != null) {
						callback.error(e.getMessage());
					}
					return;
				}
				if (callback != null) {
					callback.response(response);
				}
			}
		};
		t.start();
	}
}
