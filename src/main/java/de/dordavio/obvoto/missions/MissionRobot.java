/*
 * Pairs a party number with AI conditions for one robot of a mission. Because the strategy lives
 * in conditions under an interface type, preSerialize copies it into the one matching concrete
 * field for Gson, and postDeserialize puts it back into conditions.
 */
package de.dordavio.obvoto.missions;

import de.dordavio.obvoto.ai.AiConditions;
import de.dordavio.obvoto.ai.HuntSourceStrategy;
import de.dordavio.obvoto.ai.IAiStrategy;
import de.dordavio.obvoto.ai.RunAwayStrategy;
import de.dordavio.obvoto.ai.SwarmIntelligenceStrategy;

public class MissionRobot implements ISerialize {

	private int party;
	private AiConditions conditions;
	private HuntSourceStrategy huntSource;
	private RunAwayStrategy runAway;
	private SwarmIntelligenceStrategy swarmIntelligence;

	public int getParty() {
		return party;
	}

	public AiConditions getAiCondition() {
		return conditions;
	}

	public MissionRobot(int party, AiConditions conditions) {
		this.party = party;
		this.conditions = conditions;
	}

	/**
	 * Clears all three fields first, so a strategy stored earlier does not stay alongside a newer
	 * one.
	 */
	@Override
	public void preSerialize() {
		// conditions must be non-null here; a strategy of any other type leaves all three fields
		// null.
		IAiStrategy s = conditions.getStrategy();
		swarmIntelligence = null;
		runAway = null;
		huntSource = null;
		if (s instanceof SwarmIntelligenceStrategy) {
			swarmIntelligence = (SwarmIntelligenceStrategy) s;
		}
		if (s instanceof RunAwayStrategy) {
			runAway = (RunAwayStrategy) s;
		}
		if (s instanceof HuntSourceStrategy) {
			huntSource = (HuntSourceStrategy) s;
		}
	}

	@Override
	public void postDeserialize() {
		// If several fields were set, the last call wins, so huntSource overrides the others.
		if (conditions != null) {
			if (swarmIntelligence != null) {
				conditions.setStrategy(swarmIntelligence);
			}
			if (runAway != null) {
				conditions.setStrategy(runAway);
			}
			if (huntSource != null) {
				conditions.setStrategy(huntSource);
			}
		}
	}

}
