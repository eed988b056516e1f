package de.dordavio.obvoto.game;

import de.dordavio.obvoto.missions.Mission;
import de.dordavio.obvoto.model.IUpdatingModel;

/**
 * Holds the mission and model for a match, and the mission can only be set, never read back.
 */
public class MatchConditions {
    // TODO put players into (vector clock) as extra entry in match conditions...
    // TODO have each player match conditions, pick lowest vector clock to set the mission
    private Mission mission;
    private IUpdatingModel model;

    public void setModel(IUpdatingModel model) {
        this.model = model;
    }

    public IUpdatingModel getModel() {
        return model;
    }

    public void setMission(Mission mission) {
        this.mission = mission;
    }
}
