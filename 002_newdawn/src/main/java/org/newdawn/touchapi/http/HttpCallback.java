package org.newdawn.touchapi.http;

/**
 * An interface for classes that wish to be provided HTTP responses 
 * or errors.
 *
 */
public interface HttpCallback {
    /**
     * Notification of a response from a post or get
     * 
     * @param response The response from the posted page
     */
    public void response(String response);
    
    /**
     * Notification of an error from a post or get
     * 
     * @param message The message describing the error
     */
    public void error(String message);
}
