package org.newdawn.touchapi.xml;

/**
 * An unchecked exception raised when data can't be loaded, reporting its cause
 * along with its own message
 * 
 */
public class VerboseRuntimeException extends RuntimeException {
	/**
	 * Create a new exception
	 * 
	 * @param message The message describing the failure
	 */
	public VerboseRuntimeException(String message) {
		super(message);
	}

	/**
	 * Create a new exception
	 * 
	 * @param message The message describing the failure
	 * @param cause The exception that caused the failure
	 */
	public VerboseRuntimeException(String message, Throwable cause) {
		super(message + ": " + cause, cause);
	}
}
