/*
 * Holds the mission entries read from content.json; the transient path is skipped by Gson and set
 * by loadContent after loading.
 */
package de.dordavio.obvoto.missions;

public class Content {
	
	private Entry[] entries;
	private transient String path;
	
	public Entry[] getEntries() {
		return entries;
	}
	
	public void initialize() {
		entries = new Entry[2];
		Entry e = new Entry();
		e.missionFile = "a file to load";
		entries[0] = e;
		e = new Entry();
		e.missionFile = "another file to load";
		entries[1] = e;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
}
