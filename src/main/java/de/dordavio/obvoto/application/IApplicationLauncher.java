/*
 * Asks the launcher to open help, about or profile.
 */
package de.dordavio.obvoto.application;

public interface IApplicationLauncher {
	
	public enum SubApplication {
		HELP,
		ABOUT,
		PROFILE,
	}
	
	void request(SubApplication request);

}
