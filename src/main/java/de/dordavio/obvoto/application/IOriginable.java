package de.dordavio.obvoto.application;

/**
 * Something whose origin can be set and queried.
 * 
 */
public interface IOriginable {

	String getOrigin();

	/**
	 * Receives the ID of the connector that delivered the object.
	 */
	void setOrigin(String connectorId);

}
