package de.dordavio.obvoto.ai;

import de.dordavio.obvoto.model.IHandle;
import de.dordavio.obvoto.ui.Messages;

import java.util.HashMap;

/**
 * This class controls when and how often a specific AI player may make modifications to the model.
 * When an update was made the time stamps for allowance and link modifications are updated.
 */
public class AiConditions {

    private static final String TAG = AiConditions.class.getSimpleName();

    private transient IAiStrategy aiStrategy;
	private transient HashMap<IHandle, Modification> map = new HashMap<IHandle, Modification>();
	private transient long now;
	private transient long lastUpdate = System.nanoTime()/ 1000000;

	/** After how many milliseconds may the AI modify links? */
	private long updateIntervalMs;
	/** After how many milliseconds may the AI modify a single link? */
	private long linkUpdateLimitMs;

	/** Specifies in what way model modifications by the AI should be realized. */
	private Modes updateMode;

	/**
	 * @param updateInterval How many milliseconds must pass between updates by the AI?
	 * @param linkUpdateLimit How many milliseconds must pass before an individual link may be modified again?
	 */
	public AiConditions(long updateInterval, long linkUpdateLimit, Modes updateMode) {
		this();
		this.updateIntervalMs = updateInterval;
		this.linkUpdateLimitMs = linkUpdateLimit;
		this.updateMode = updateMode;
	}

	private AiConditions() {
	}

	/**
	 * Must be called before the link checks in the same tick: it sets the now value that they and
	 * wasUpdated use.
	 */
	public boolean updateAllowed() {
		now = System.nanoTime() / 1000000;
		return (now - lastUpdate >= updateIntervalMs);
	}

	public Modes getMode() {
		return updateMode;
	}

    public void setStrategy(IAiStrategy strategy) {
        aiStrategy = strategy;
    }

    public IAiStrategy getStrategy() {
		return aiStrategy;
	}

	public void wasUpdated() {
		lastUpdate = now;
	}

	public HashMap<IHandle, Modification> getMap() {
		return map;
	}

	/**
	 * A handle seen for the first time is recorded with the current time and allowed at once;
	 * later ones wait linkUpdateLimitMs since their last change.
	 */
	public boolean linkModificationAllowed(IHandle handle) {
		Modification modification = map.get(handle);
		if(modification == null) {
			modification = new Modification(now);
			map.put(handle, modification);
		}
		else if(now - modification.getTime() < linkUpdateLimitMs) {
			return false;
		}
		return true;
	}

	/**
	 * Restarts the per-link wait, e.g. with a 500 ms limit a link changed at 1000 is blocked until
	 * 1500.
	 */
	public void linkModified(IHandle handle) {
		Modification modification = map.get(handle);
		if (modification == null) {
			modification = new Modification(now);
			map.put(handle, modification);
		}
		modification.setTime(now);
	}

	public enum Modes {
        /** In this mode all nodes that are under the control of the player are modified by the AI whenever an AI update is allowed to take place. */
        ALL_NODES,
		/** In this mode a single random node that is under the control of the player is modified by the AI whenever an AI update is allowed to take place. */
		ONE_RANDOM_NODE,
		/** In this mode a random source node that is under the control of the player is modified by the AI whenever an AI update is allowed to take place. */
		ONE_RANDOM_SOURCE_NODE,
	}

	public String describe() {
		StringBuilder sb = new StringBuilder();

		sb.append(aiStrategy != null ? aiStrategy.getStrategyName() : "(null strategy)");
		sb.append(" (");
		sb.append(updateIntervalMs);
		sb.append(", ");
		sb.append(linkUpdateLimitMs);
		sb.append(", ");
		// A null mode would throw here.
		switch (updateMode) {
			case ALL_NODES:
				sb.append(Messages.getInstance().getString("ai.update.mode.all"));
				break;
			case ONE_RANDOM_NODE:
				sb.append(Messages.getInstance().getString("ai.update.mode.one.random"));
				break;
			case ONE_RANDOM_SOURCE_NODE:
				sb.append(Messages.getInstance().getString("ai.update.mode.one.random.source"));
				break;
		}
		sb.append(")");

		return sb.toString();
	}

}
