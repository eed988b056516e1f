/*
 * Packs a whole model snapshot into one byte array with a fixed big-endian layout. The header has
 * the version long at 0, the flags long at 8, width and height ints at 16 and 20, and the
 * iteration long at 24. Node records follow from offset 32, each COMPACT_STATE_SIZE bytes long, in
 * row-major order (y * dimX + x). A buffer either comes from allocate and initialize or is adopted
 * through setBinaryState, which checks it. When data is null after a failed load, the getters
 * return -1 and the per-node calls return false.
 */
package de.dordavio.obvoto.model;

import com.badlogic.gdx.Gdx;

import java.util.Arrays;

public class ModelState {
    static final int BYTE_MASK = 0xff;
    private static final long FLAG_DIMENSIONS = 0x00000001L;
    private static final long FLAG_ITERATIONS = 0x00000002L;
    private static final long FLAG_NODEDATA = 0x0100000000000000L;
    private static final String INCOMPATIBLE_DATA_VERSION = "incompatible data version: ";
    private static final String INVALID_DATA_SIZE = "invalid data size: ";
    private static final int INTBYTES = 4;
    private static final int LONGBYTES = 8;
    private static final int OFFSET_DIMENSIONS = 16;
    private static final int OFFSET_FLAGS = 8;
    private static final int OFFSET_ITERATIONS = 24;
    private static final int OFFSET_NODEDATA = 32;
    private static final int OFFSET_VERSION = 0;
    private static final int SIZE_DIMENSIONS = 2 * INTBYTES;
    private static final int SIZE_FLAGS = LONGBYTES;
    private static final int SIZE_ITERATIONS = LONGBYTES;
    private static final int SIZE_VERSION = LONGBYTES;
    /**
     * A buffer read through setBinaryState is rejected unless its version long equals this value.
     */
    private static final long VERSION = 0x02L;
    private static final String TAG = ModelState.class.getSimpleName();
    private byte[] data;
    private long dataFlags;
    private long dataVersion;
    private int dimX;
    private int dimY;
    private int nodeAreaSize;
    /**
     * Scratch buffer for one node record, reused by every applyStateToNode call.
     */
    private byte[] tmpOneNodeData = new byte[INode.COMPACT_STATE_SIZE];

    public ModelState(int width, int height) {
        allocate(width, height);
        initialize();
    }

    private void allocate(int width, int height) {
        dimX = width;
        dimY = height;
        // For a 30 x 15 model this is 450 * COMPACT_STATE_SIZE bytes; the header adds
        // OFFSET_NODEDATA more.
        nodeAreaSize = dimX * INode.COMPACT_STATE_SIZE * dimY;

        data = new byte[nodeAreaSize + OFFSET_NODEDATA];
    }

    private void initialize() {
        putLong(VERSION, OFFSET_VERSION);
        // The flags are kept both in the buffer, for readers of the bytes, and in dataFlags, which
        // the iteration accessors test.
        putLong(FLAG_ITERATIONS | FLAG_DIMENSIONS | FLAG_NODEDATA, OFFSET_FLAGS);
        dataFlags = FLAG_ITERATIONS | FLAG_DIMENSIONS | FLAG_NODEDATA;
        putInt(dimX, OFFSET_DIMENSIONS);
        putInt(dimY, OFFSET_DIMENSIONS + INTBYTES);
    }

    public boolean applyStateToNode(int x, int y, IControllableNode node) {
        boolean applied;

        // With no data or an off-grid coordinate the node is left untouched and false is returned.
        if (data == null || x < 0 || x >= dimX || y < 0 || y >= dimY)
            applied = false;
        else {
            // Row-major record position: with dimX 30, cell (2, 3) is record 92, starting at 92 *
            // COMPACT_STATE_SIZE + 32.
            int pos = (dimX * y + x) * INode.COMPACT_STATE_SIZE + OFFSET_NODEDATA;
            for (int i = 0; i < INode.COMPACT_STATE_SIZE; i++) {
                tmpOneNodeData[i] = data[pos++];
            }
            node.applyCompactState(tmpOneNodeData);
            applied = true;
        }
        return applied;
    }

    public boolean retrieveStateFromNode(int x, int y, INode node) {
        boolean retrieved;
        if (data == null || x < 0 || x >= dimX || y < 0 || y >= dimY)
            retrieved = false;
        else {
            // Copies the node's compact bytes into this cell's record; the node's array is read at
            // once, because the node may reuse it.
            byte[] nodeState = node.getCompactState();
            int pos = (dimX * y + x) * INode.COMPACT_STATE_SIZE + OFFSET_NODEDATA;
            for (int i = 0; i < INode.COMPACT_STATE_SIZE; i++)
                data[pos++] = nodeState[i];
            retrieved = true;
        }
        return retrieved;
    }

    /**
     * Returns the live array, so later writes through this state show up in it.
     */
    public byte[] getBinaryState() {
        return data;
    }

    /**
     * Adopts the caller's array without copying. It checks the header length, then the version,
     * then that the flags contain exactly the three known bits, and finally that the declared node
     * area fits. Any failure logs an error and leaves data null.
     */
    public boolean setBinaryState(byte[] data) {
        boolean success = false;
        this.data = data;
        if (data == null || data.length < OFFSET_NODEDATA) {
            this.data = null;
            Gdx.app.error(TAG, INVALID_DATA_SIZE + (data == null ? 0 : data.length));
            return false;
        }
        dataVersion = getLong(OFFSET_VERSION);
        if (dataVersion != VERSION) {
            this.data = null;
            Gdx.app.error(TAG, INCOMPATIBLE_DATA_VERSION + dataVersion);
        } else {
            dataFlags = getLong(OFFSET_FLAGS);
            if (dataFlags != (FLAG_ITERATIONS | FLAG_DIMENSIONS | FLAG_NODEDATA)) {
                this.data = null;
                Gdx.app.error(TAG, INCOMPATIBLE_DATA_VERSION + dataVersion);
            } else {
                int newDimX = getInt(OFFSET_DIMENSIONS);
                int newDimY = getInt(OFFSET_DIMENSIONS + INTBYTES);
                // The product is taken in long so that large declared sizes, such as 100000 x
                // 100000, cannot wrap around to a small int and pass the length check.
                if (newDimX < 0 || newDimY < 0
                        || (long) newDimX * newDimY * INode.COMPACT_STATE_SIZE + OFFSET_NODEDATA > data.length) {
                    this.data = null;
                    Gdx.app.error(TAG, INVALID_DATA_SIZE + data.length);
                } else {
                    dimX = newDimX;
                    dimY = newDimY;
                    success = true;
                }
            }
        }
        return success;
    }

    public int getDimX() {
        return data != null ? dimX : -1;
    }

    public int getDimY() {
        return data != null ? dimY : -1;
    }

    /**
     * Silently does nothing when no valid data is loaded.
     */
    public void setIteration(long iteration) {
        if (data != null && (dataFlags & FLAG_ITERATIONS) != 0)
            putLong(iteration, OFFSET_ITERATIONS);
    }

    public long getIteration() {
        if (data == null || (dataFlags & FLAG_ITERATIONS) == 0)
            return -1L;
        else
            return getLong(OFFSET_ITERATIONS);
    }

    /**
     * Big-endian: the lowest byte goes to offset + 7 and the highest to offset; 0x0102 ends as
     * 0x01 at offset + 6 and 0x02 at offset + 7.
     */
    private void putLong(long aLong, int offset) {
        for (int i = LONGBYTES - 1; i >= 0; i--) {
            data[offset + i] = (byte) (BYTE_MASK & aLong);
            aLong >>>= Byte.SIZE;
        }
    }

    private long getLong(int offset) {
        long aLong = 0L;
        for (int i = 0; i < LONGBYTES; i++) {
            aLong <<= Byte.SIZE;
            // Masking with 0xFF stops negative bytes from sign-extending; without it, a byte 0xFF
            // would become -1 and set every higher bit.
            aLong |= BYTE_MASK & data[offset + i];
        }
        return aLong;
    }

    private void putInt(int aInt, int offset) {
        for (int i = INTBYTES - 1; i >= 0; i--) {
            data[offset + i] = (byte) (BYTE_MASK & aInt);
            aInt >>>= Byte.SIZE;
        }
    }

    private int getInt(int offset) {
        int aInt = 0;
        for (int i = 0; i < INTBYTES; i++) {
            aInt <<= Byte.SIZE;
            aInt |= BYTE_MASK & data[offset + i];
        }
        return aInt;
    }

    /**
     * The array is reallocated only when the size changes or none exists; otherwise it is zeroed
     * in place, which also clears the iteration and node records before the header is rewritten.
     */
    public void reset(int width, int height) {
        if (data == null || width != dimX || height != dimY) {
            allocate(width, height);
        } else {
            Arrays.fill(data, (byte) 0);
        }
        initialize();
    }

}
