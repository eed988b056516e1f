/*
 * Resets an object; MessagePool wipes each message it takes back.
 */
package de.dordavio.obvoto.application;

public interface IWipeable {
	
	public void wipe();
	
}
