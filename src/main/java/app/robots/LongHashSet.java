/*
 * An open-addressing hash map from long keys to byte tags, using linear probing over a
 * power-of-two table that grows at 60% load.
 */
package app.robots;

import java.util.Arrays;

public final class LongHashSet {
    /**
     * Table length is 2^sizeLog; it starts at 4096 slots.
     */
    public int sizeLog;
    /**
     * A slot holding 0 is treated as empty, and that ends a probe.
     */
    public long[] table;
    /**
     * Each tag sits at the same index as its key and is cut to 8 bits when stored.
     */
    public byte[] tags;
    public int count;

    public LongHashSet() {
        this.sizeLog = 12;
        this.table = new long[1 << this.sizeLog];
        this.tags = new byte[1 << this.sizeLog];
    }

    /** The tag stored with key, or -1 when key is not in the set. */
    public final int get(long key) {
        int mask = this.table.length - 1;
        // Multiplicative hashing: the top sizeLog bits of the product give a slot from 0 to
        // 2^sizeLog-1.
        int slot = (int) ((-7046029254386353131L * key) >>> (64 - this.sizeLog));
        while (true) {
            long entry = this.table[slot];
            if (entry == 0L) {
                return -1;
            }
            if (entry == key) {
                return this.tags[slot];
            }
            slot = (slot + 1) & mask;
        }
    }

    public final void insert(int tag, long key) {
        int count = this.count * 10;
        long[] table = this.table;
        // Growth fires when count*10 >= length*6; with 4096 slots the check first passes once 2458
        // keys are present.
        if (count >= table.length * 6) {
            int sizeLog = this.sizeLog;
            // At 2^22 slots the keys are cleared and the count reset, so the table stops growing.
            if (sizeLog >= 22) {
                Arrays.fill(table, 0, table.length, 0L);
                this.count = 0;
            } else {
                byte[] oldTags = this.tags;
                this.sizeLog = sizeLog + 1;
                int size = 1 << this.sizeLog;
                this.table = new long[size];
                this.tags = new byte[size];
                // The count restarts at 0, so these recursive inserts never meet the growth check
                // and cannot resize again.
                this.count = 0;
                int oldLength = table.length;
                for (int i = 0; i < oldLength; i++) {
                    long oldKey = table[i];
                    if (oldKey != 0L) {
                        insert(oldTags[i], oldKey);
                    }
                }
            }
        }
        int mask = this.table.length - 1;
        int slot = (int) ((-7046029254386353131L * key) >>> (64 - this.sizeLog));
        while (true) {
            long entry = this.table[slot];
            if (entry == 0L) {
                this.table[slot] = key;
                this.tags[slot] = (byte) tag;
                this.count++;
                return;
            }
            // An existing key only gets its tag replaced, and the count stays the same.
            if (entry == key) {
                this.tags[slot] = (byte) tag;
                return;
            }
            slot = (slot + 1) & mask;
        }
    }
}
