/*
 * Helpers for a hex grid: converting between offset (column x, row y) and axial (x, z)
 * coordinates, measuring hex distance through cube coordinates, and mapping between the six
 * neighbour directions and their axial offsets. Direction indices wrap, so any int selects one of
 * the six.
 */
package de.dordavio.obvoto.model;

public class Coord {

	/**
	 * Axial offset of direction i is (adx[i], adz[i]).
	 */
	private static final int[] adx = { 1, 1, 0, -1, -1, 0 };
	private static final int[] adz = { 0, -1, -1, 0, 1, 1 };

	// index: (signum(dx) + 1) * 3 + (signum(dz) + 1)
	private static final int[] dir = { -1, 3, 4, 2, -1, 5, 1, 0, -1 };

	public static int offsetToAxialX(int x, int y) {
		return x;
	}

	/**
	 * Example: x 3, y 2 gives z = -2 - 2 = -4, and axialToOffsetY(3, -4) gives back 2.
	 */
	public static int offsetToAxialZ(int x, int y) {
		return -y - ((x & 1) + x) / 2;
	}

	public static int axialToOffsetX(int x, int z) {
		return x;
	}

	public static int axialToOffsetY(int x, int z) {
		return -(((x & 1) + x) / 2 + z);
	}

	/**
	 * Example: (0, 0) to (2, -1) has cube differences 2, 1 and 1, so distance 2.
	 */
	public static int axialDistance(int x1, int z1, int x2, int z2) {
		int y1 = 0 - x1 - z1;
		int y2 = 0 - x2 - z2;
		int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1), dz = Math.abs(z2 - z1);
		return Math.max(Math.max(dx, dy), dz);
	}

	public static int directionIndexToAxialX(int i) {
		int index = wrappingMod(i, 6);
        return adx[index];
	}

	public static int directionIndexToAxialZ(int i) {
		int index = wrappingMod(i, 6);
	    return adz[index];
	}

	/**
	 * Result is always in 0..by-1 for negative d as well. Example: wrappingMod(-1, 6) = 5.
	 */
	public static int wrappingMod(int d, int by) {
		int mod = d % by;
		if (mod < 0) {
			mod += by;
		}
		return mod;
	}

	/**
	 * Only the signs are used, so (3, -3) maps to direction 1 like (1, -1); sign pairs that are
	 * not neighbours give -1.
	 */
	public static int axialToDirectionIndex(int dx, int dz) {
		// the cubic y coordinate is not needed for the lookup
		int index = (Integer.signum(dx) + 1) * 3 + (Integer.signum(dz) + 1);
		return dir[index];
	}

}
