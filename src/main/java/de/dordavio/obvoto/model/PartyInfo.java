/*
 * Collects counts for one party (owned, populated, battled and total fill) as cells are added
 * after a reset. It also builds a localized status line in a reused StringBuilder, which is
 * rebuilt only after the counts change.
 */
package de.dordavio.obvoto.model;

import de.dordavio.obvoto.ui.Messages;

public class PartyInfo {

    /**
     * Indexed by party number, so only parties 0 to 8 have names; any other index throws.
     */
    private static final String[] partyColorName = { //
            "color.none", //
            "color.red", //
            "color.yellow", //
            "color.magenta", //
            "color.cyan", //
            "color.green", //
            "color.orange", //
            "color.purple", //
            "color.white" //
    };
    private int battledCellCount;
    private float fillRatio;
    private boolean isDirty;
    private int ownedCellCount;
    private int populatedCellCount;
    private float totalFill;
    private int totalIntFill;
    public final int party;
    public final String name;
    private StringBuilder sb;

    public static String getColorName(int party) {
        return Messages.getInstance().getString(partyColorName[party]);
    }


    public PartyInfo(int party) {
        this.party = party;
        this.name = getColorName(party);
        sb = new StringBuilder();
        reset();
    }

    @Override
    public String toString() {
        return description().toString();
    }

    public void reset() {
        ownedCellCount = 0;
        populatedCellCount = 0;
        fillRatio = 0f;
        battledCellCount = 0;
        totalFill = 0f;
        totalIntFill = 0;
        isDirty = true;
    }

    public void addCell(int intFill, float fill, boolean battled) {
        // Every added cell counts as owned; populated cells are those with intFill above zero.
        ownedCellCount++;
        if (intFill > 0)
            populatedCellCount++;
        totalFill += fill;
        totalIntFill += intFill;
        if (battled)
            battledCellCount++;

        // ownedCellCount is at least 1 here, so there is no division by zero; fills 0.5 and 1.0
        // average to 0.75.
        fillRatio = totalFill / ownedCellCount;

        isDirty = true;
    }

    public boolean isUsed() {
        return ownedCellCount > 0;
    }

    public int getOwnedCellsCount() {
        return ownedCellCount;
    }

    public int getPopulatedCellCount() {
        return populatedCellCount;
    }


    public int getParty() {
        return party;
    }

    public float getFillSum() {
        return totalFill;
    }

    /**
     * Returns the builder itself, so the text changes when it is next rebuilt; toString takes a
     * snapshot copy. The battles part appears only when at least one owned cell was battled.
     */
    public CharSequence description() {
        if (isDirty) {
            sb.setLength(0);
            sb.append(getColorName(party));
            sb.append(", ");
            sb.append(Messages.getInstance().getString("status.fields"));
            sb.append(": ");
            sb.append(ownedCellCount);
            sb.append(", ");
            sb.append(Messages.getInstance().getString("status.strength"));
            sb.append(": ");
            sb.append(totalIntFill);
            if (battledCellCount > 0) {
                sb.append(", ");
                sb.append(Messages.getInstance().getString("status.battles"));
                sb.append(": ");
                sb.append(battledCellCount);
            }
            isDirty = false;
        }
        return sb;
    }
}
