/*
 * Holds app-wide constants: the name Debug uses as its default tag, a production flag, and a
 * version code. Each log* check returns the inverse of the production flag.
 */
package de.dordavio.applicationinfo;

public class MyApplication {
	public static final String name = "XBattle";

	/** When true, verbose, debug and info logging are disabled. */
	public static final boolean isProductionMode = true;

	private static final int versionCode = 25;

	public static boolean logVerbose() {
		return !MyApplication.isProductionMode;
	}

	public static boolean logDebug() {
		return !MyApplication.isProductionMode;
	}

	public static boolean logInfo() {
		return !MyApplication.isProductionMode;
	}

	public static int getVersionCode() {
		return MyApplication.versionCode;
	}
}
