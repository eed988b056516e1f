/*
 * One mission slot filled by Gson from content.json; the transient path is excluded and stamped by
 * loadContent.
 */
package de.dordavio.obvoto.missions;

public class Entry {
	public String missionFile;
	public String modelFile;
	public int id;
	public int requires[];
	public Description description;
	
	public transient String path;
	
	public void setPath(String path) {
		this.path = path;
	}
	
}
