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
}
