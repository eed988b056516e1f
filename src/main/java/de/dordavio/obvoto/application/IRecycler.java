/*
 * Takes back a used message so a later request can reuse it.
 */
package de.dordavio.obvoto.application;

public interface IRecycler {

	void recycle(Object message);

}
