/*
 * Hooks MissionLoader calls just before writing and just after reading an object as JSON.
 */
package de.dordavio.obvoto.missions;

public interface ISerialize {

	public void preSerialize();
	public void postDeserialize();
	
}
