package de.dordavio.obvoto.game;

import de.dordavio.applicationinfo.MyApplication;
import de.dordavio.obvoto.model.PartyInfo;

public class PlayerInfo {
    /**
     * The party/color of this player (see {@link PartyInfo})
     */
    private int party = 0;

    /**
     * The name of the player
     */
    private String name = "";

    /**
     * to distinguish between normal and robot
     */
    private boolean isRobot = false;

    /**
     * gained points
     */
    private long score = 0;

    /**
     * special skill cards
     */
    private long skills = 0;

    /**
     * achievements
     */
    private long achievements = 0;

    /**
     * the version of the game that was migrated to last
     */
    private int version = 0;


    /**
     * marks the cached description as outdated
     */
    private transient boolean isDirty = true;

    /**
     * Cached description; transient, so it is left out of Java serialization and rebuilt on first
     * use.
     */
    private transient StringBuilder sb = null;

    /**
     *
     * @return the current party
     */
    public int getParty() {
        return party;
    }

    /**
     *
     * @param party the new party
     */
    public void setParty(int party) {
        this.party = party;
        isDirty = true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        isDirty = true;
    }

    public boolean isRobot() {
        return isRobot;
    }

    public void setRobot(boolean isRobot) {
        this.isRobot = isRobot;
        isDirty = true;
    }

    /**
     * Returns the shared builder itself, so a caller holding the result sees its text replaced by
     * the next rebuild; copy it with toString() to keep it.
     */
    public CharSequence description() {
        if (isDirty || sb == null) {
            if (sb == null) {
                sb = new StringBuilder();
            }
            // Clears the old text so the rebuild does not append to the previous description.
            sb.setLength(0);
            if (isRobot) {
                sb.append("[R] ");
            }
            sb.append(name);
            sb.append(" (");
            sb.append(PartyInfo.getColorName(party));
            sb.append(")");
        }
        return sb;
    }

    @Override
    public String toString() {
        return description().toString();
    }

    public boolean needsMigration() {
        return version < MyApplication.getVersionCode();
    }

    public void migrate() {
        // Only raises the version, so data already marked newer than the running app keeps its
        // higher value.
        if (MyApplication.getVersionCode() > version) {
            version = MyApplication.getVersionCode();
        }
    }

    /**
     * Copies every persisted field from pi but not the cache, and marks it dirty so the next
     * description reflects the copied name, party and robot flag.
     */
    public void apply(PlayerInfo pi) {
        party = pi.party;
        name = pi.name;
        isRobot = pi.isRobot;
        score = pi.score;
        skills = pi.skills;
        achievements = pi.achievements;
        version = pi.version;
        isDirty = true;
    }
}
