/*
 * Holds the state of one hex cell: owning party, fill 0 to 1000, height 0 to 14 with ground level
 * at 7, a source flag, and outgoing links. Gson stores the fields under one-letter names, and
 * preSerialize first flattens the active links into target indices. getCompactState packs the cell
 * into four big-endian bytes: source at bit 31, party at bits 26 to 29, fill at 16 to 25, height
 * at 12 to 15, and a six-bit direction mask of active links at 6 to 11. Per-party timestamps let a
 * cell that a party left fade from full visibility to none over thirty seconds.
 */
package de.dordavio.obvoto.model;

import com.badlogic.gdx.utils.Array;
import com.google.gson.annotations.SerializedName;

import de.dordavio.obvoto.missions.ISerialize;

public class Node implements INode, ISerialize {

    // Time after which a cell left by a party fades out completely
    private final static long AGING_UNTIL_VOID = 30 * 1000 * 1000000L;

    static final int BYTE_MASK = 0xFF;
    static final int C_FILL_MASK = 0x3FF0000;
    static final int C_FILL_SHIFT = 16;
    static final int C_HEIGHT_MASK = 0xF000;
    static final int C_HEIGHT_SHIFT = 12;
    static final int C_LINKS_MASK = 0xFC0;
    static final int C_LINKS_SHIFT = 6;
    static final int C_LINKS_WIDTH = 6;
    static final int C_OWNED_MASK = 0x40000000;
    static final int C_OWNED_SHIFT = 30;
    static final int C_PARTY_MASK = 0x3C000000;
    static final int C_PARTY_SHIFT = 26;
    static final int C_SOURCE_MASK = 0x80000000;
    static final int C_SOURCE_SHIFT = C_OWNED_SHIFT + 1;

    public static final int FILL_MAX_VALUE = 1000;
    /**
     * Heights below 7 count as water; getHeight maps 0..14 onto -1..1, so 7 gives 0 and 14 gives
     * 1.
     */
    static final int HEIGHT_GROUND_LEVEL = 7;
    static final int HEIGHT_MAX_VALUE = 14;

    @SerializedName("s")
    protected boolean isSource = false;
    @SerializedName("p")
    protected int party = 0;
    @SerializedName("f")
    protected int intFill = 0;
    @SerializedName("h")
    protected int intHeight = 0;
    /**
     * Filled only by preSerialize, and null when no link is active.
     */
    @SerializedName("l")
    protected int activeLinkTargets[] = null;
    protected transient int battles;
    protected transient boolean isSelected;
    /**
     * Indexed by party - 1, because party 0 has no slot.
     */
    protected transient long lastTimeWithParty[] = new long[PARTIES_MAX_NUMBER];
    protected transient Array<Link> links;
    protected transient long stepTime;
    /**
     * Reused by every getCompactState call, so each call overwrites the bytes returned by the
     * previous one.
     */
    private transient byte[] compactState = new byte[COMPACT_STATE_SIZE];
    @SerializedName("i")
    protected final int index;
    protected final int x, z;

    /**
     * initialize is not called here, so the timestamps stay zero until postDeserialize sets them.
     */
    protected Node() {
        links = new Array<>(true, C_LINKS_WIDTH, Link.class);
        x = 0;
        z = 0;
        index = 0;
    }

    public Node(int x, int z, int index) {
        links = new Array<>(true, C_LINKS_WIDTH, Link.class);
        this.x = x;
        this.z = z;
        this.index = index;
        initialize();
    }

    /**
     * Counts the active links first so the array is sized exactly, then fills it in link order.
     */
    public void preSerialize() {
        // Convert active links into array of IDs
        int activeLinks = 0;
        for (Link link : links)
            if (link.isActive())
                activeLinks++;
        if (activeLinks > 0) {
            activeLinkTargets = new int[activeLinks];
            int i = 0;
            for (Link link : links)
                if (link.isActive())
                    activeLinkTargets[i++] = link.getTargetIndex();
        } else {
            activeLinkTargets = null;
        }
    }

    public void postDeserialize() {
        initialize();
    }

    private void initialize() {
        makeVisible();
    }

    private void makeVisible() {
        long now = System.nanoTime();
        // Setting every party's timestamp to now makes timeSincePartyLeft start near zero, so all
        // traces show at full visibility.
        for (int i = 0; i < lastTimeWithParty.length; i++)
            lastTimeWithParty[i] = now;
    }

    public void addLink(Link link) {
        links.add(link);
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    /**
     * Example: intFill 500 gives 0.5.
     */
    public float getFill() {
        return (float) intFill / (float) FILL_MAX_VALUE;
    }

    public float getHeight() {
        return 2f * (intHeight - HEIGHT_GROUND_LEVEL) / (float) HEIGHT_MAX_VALUE;
    }

    public boolean isWater() {
        return intHeight < HEIGHT_GROUND_LEVEL;
    }

    public Array<ILink> getLinks() {
        // The unchecked double cast hands out the same Array object, typed as ILink.
        return (Array<ILink>) (Array<?>) links;
    }

    public int getParty() {
        return party;
    }

    public boolean isSource() {
        return isSource;
    }

    public int getBattles() {
        return battles;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public byte[] getCompactState() {
        int data = 0;
        // Masks cut off out-of-range values; fill has 10 bits (up to 1023), so 1000 fits. Example:
        // fill 1000, height 7, party 2, not a source gives 0x0BE87000, emitted as bytes 0B E8 70
        // 00.
        data |= (intFill << C_FILL_SHIFT) & C_FILL_MASK;
        data |= (intHeight << C_HEIGHT_SHIFT) & C_HEIGHT_MASK;
        data |= (party << C_PARTY_SHIFT) & C_PARTY_MASK;
        data |= isSource ? C_SOURCE_MASK : 0;

        int linksData = 0;
        for (Link link : links)
            if (link.isActive()) {
                int direction = Coord.axialToDirectionIndex(link.getDx(), link.getDz());
                // Direction d sets bit 5 - d of the mask, so direction 0 lands on the highest link
                // bit; unknown offsets are ignored.
                if (0 <= direction && direction < 6)
                    linksData |= 0x01 << (C_LINKS_WIDTH - direction - 1);
            }

        data |= (linksData << C_LINKS_SHIFT) & C_LINKS_MASK;

        // Written most significant byte first, the same order ModelState uses for its header ints.
        compactState[3] = (byte) (data & BYTE_MASK);
        data >>>= Byte.SIZE;
        compactState[2] = (byte) (data & BYTE_MASK);
        data >>>= Byte.SIZE;
        compactState[1] = (byte) (data & BYTE_MASK);
        data >>>= Byte.SIZE;
        compactState[0] = (byte) (data & BYTE_MASK);

        return compactState;
    }

    public void resetVisibility() {
        makeVisible();
    }

    /**
     * Party 0 always yields 0, and a step time older than the last stamp clamps to 0 instead of
     * going negative.
     */
    public long timeSincePartyLeft(int party) {
        long delta;
        if (party == 0)
            delta = 0;
        else {
            delta = stepTime - lastTimeWithParty[party - 1];
            if (delta < 0)
                delta = 0;
        }
        return delta;
    }

    /**
     * Takes the smallest elapsed time over this cell and its link targets, so a cell beside a
     * recently held one stays visible. Example: 15 s since leaving gives 0.5; 30 s or more gives
     * 0.
     */
    public float visibility(int party) {
        long timeSinceLeft = timeSincePartyLeft(party);
        for (Link link : links) {
            ControllableNode target = link.getToNode();
            long targetTime = target.timeSincePartyLeft(party);
            if (targetTime < timeSinceLeft)
                timeSinceLeft = targetTime;
        }

        float visibility = 1 - ((float) timeSinceLeft / AGING_UNTIL_VOID);

        if (visibility < 0)
            visibility = 0;

        return visibility;
    }
}
