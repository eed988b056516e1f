/*
 * Describes one mission: its description, player parties, AI robots, single-player flag and a win
 * condition. The win condition is kept in one of four concretely typed fields so Gson can write
 * and rebuild it, and setWinCondition and getWinCondition convert between those fields and the
 * interface. preSerialize and postDeserialize pass the loader hooks on to each robot.
 */
package de.dordavio.obvoto.missions;

import de.dordavio.obvoto.ai.AiConditions;
import de.dordavio.obvoto.ai.HuntSourceStrategy;
import de.dordavio.obvoto.game.DestroyPartyWinCondition;
import de.dordavio.obvoto.game.IWinConditions;
import de.dordavio.obvoto.game.LastPlayerAliveWinCondition;
import de.dordavio.obvoto.game.OwnAllSourcesWinCondition;
import de.dordavio.obvoto.game.OwnAreaPercentageWinCondition;

public class Mission implements ISerialize {

	Description description;
	int[] parties;
	MissionRobot[] robots;
	boolean singlePlayer;

	DestroyPartyWinCondition dpwc;
	LastPlayerAliveWinCondition lpawc;
	OwnAllSourcesWinCondition oaswc;
	OwnAreaPercentageWinCondition oapwc;

	/**
	 * Builds a sample mission; since all four win-condition fields end up set, getWinCondition
	 * returns the destroy-party condition.
	 */
	public void initialize() {
		description = new Description();
		description.initialize();
		parties = new int[1];
		parties[0] = 1;
		robots = new MissionRobot[1];
		AiConditions conditions = new AiConditions(1000, 200,
				AiConditions.Modes.ALL_NODES);
		conditions.setStrategy(new HuntSourceStrategy());
		robots[0] = new MissionRobot(2, conditions);
		dpwc = new DestroyPartyWinCondition().setPartyToDestroy(2);
		lpawc = new LastPlayerAliveWinCondition();
		oaswc = new OwnAllSourcesWinCondition();
		oapwc = new OwnAreaPercentageWinCondition().setPercentage(40);
	}

	/**
	 * Checks the fields in the fixed order dpwc, lpawc, oaswc, oapwc and returns the first
	 * non-null one, or null if none is set.
	 */
	public IWinConditions getWinCondition() {
		IWinConditions ret = null;
		if (dpwc != null) {
			ret = dpwc;
		} else if (lpawc != null) {
			ret = lpawc;
		} else if (oaswc != null) {
			ret = oaswc;
		} else if (oapwc != null) {
			ret = oapwc;
		}
		return ret;
	}

	public void setWinCondition(IWinConditions c) {
		// All four are cleared first so only the new condition remains; a null or unlisted type
		// leaves getWinCondition returning null.
		dpwc = null;
		lpawc = null;
		oaswc = null;
		oapwc = null;
		if (c instanceof DestroyPartyWinCondition) {
			dpwc = (DestroyPartyWinCondition) c;
		}
		if (c instanceof LastPlayerAliveWinCondition) {
			lpawc = (LastPlayerAliveWinCondition) c;
		}
		if (c instanceof OwnAllSourcesWinCondition) {
			oaswc = (OwnAllSourcesWinCondition) c;
		}
		if (c instanceof OwnAreaPercentageWinCondition) {
			oapwc = (OwnAreaPercentageWinCondition) c;
		}
	}

	public int[] getParties() {
		return parties;
	}

	public void setParties(int[] parties) {
		this.parties = parties;
	}

	public MissionRobot[] getRobots() {
		return robots;
	}

	@Override
	public void preSerialize() {
		// A mission without robots is skipped; each robot copies its strategy into concrete fields
		// before writing.
		if (robots != null) {
			for (MissionRobot r : robots) {
				r.preSerialize();
			}
		}
	}

	@Override
	public void postDeserialize() {
		if (robots != null) {
			for (MissionRobot r : robots) {
				r.postDeserialize();
			}
		}
	}

	public boolean isSinglePlayer() {
		return singlePlayer;
	}

	public void setSinglePlayer(boolean singlePlayer) {
		this.singlePlayer = singlePlayer;
	}

	public void setRobots(MissionRobot[] robots) {
		this.robots = robots;
	}

}
