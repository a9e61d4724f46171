/*
 * Replaces the Yamler library (net.cubespace.Yamler), which no registry serves:
 * thrown when a config file cannot be read, parsed or written.
 */
package net.cubespace.Yamler.Config;

public class InvalidConfigurationException extends Exception {

	public InvalidConfigurationException(Throwable cause) {
		super(cause);
	}
}
