package de.dordavio.obvoto.ai;

/**
 * This class can be used in conjunction with {@link AiConditions} to manage per-link modification timestamps.
 */
public class Modification {
	private long time;

	public Modification(long now) {
		time = now;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long now) {
		time = now;
	}
}
