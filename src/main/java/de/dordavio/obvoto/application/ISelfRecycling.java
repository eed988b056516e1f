package de.dordavio.obvoto.application;

/**
 * An object implementing this can recycle itself.
 * 
 */
public interface ISelfRecycling {

	/**
	 * Returns the object to its recycler; with no recycler set, nothing happens.
	 */
	void recycle();

	void setRecycler(IRecycler recycler);

}
