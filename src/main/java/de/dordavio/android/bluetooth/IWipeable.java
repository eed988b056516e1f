package de.dordavio.android.bluetooth;

/**
 * Implemented by pooled messages so that a reused instance carries no state from its previous use.
 */
public interface IWipeable {
	/**
	 * Call this shortly before returning message to the message pool, reset all variables
	 */
	void wipe();
}
