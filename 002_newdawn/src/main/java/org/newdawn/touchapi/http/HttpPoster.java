package org.newdawn.touchapi.http;

import java.io.IOException;

/**
 * A pluggable interface for managing posts to a webserver
 * 
 */
public interface HttpPoster {
	/**
	 * Post the game to a server
	 * 
	 * @param server
	 *            The server to post to
	 * @param game
	 *            The game to send
	 * @return The response
	 * @throws IOException
	 *             Indicates a failure posting the game
	 */
	public String postSync(String server, String game) throws IOException;

	/**
	 * Post content to a server on a separate thread
	 * 
	 * @param server
	 *            The server to post to
	 * @param content
	 *            The content to send
	 * @param callback
	 *            The callback notified of the response or error, may be null
	 */
	public void postASync(String server, String content, HttpCallback callback);
}
