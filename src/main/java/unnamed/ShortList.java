/*
 * Growable list of shorts that appends values and can be emptied, with storage starting at ten
 * entries.
 */
package unnamed;

public final class ShortList {

    private short[] items;
    private int size;
    private int growth;

    public ShortList() {
        this(10, 1);
    }

    private ShortList(int capacity, int growth) {

        size = 0;
        this.growth = growth;

        items = new short[10];
    }

    public final int getSize() {
        return size;
    }

    /**
     * There is no check against size, so callers must keep index below getSize().
     */
    public final short get(int index) {
        return items[index];
    }



    public final void insert(short item) {

        // Insertion always happens at the end, so the shift loop below never moves anything.
        int index = size;

        // ensure the insertion point is valid
        if (index < 0) { index = 0; }
        else if (index > size) { index = size; }

        size++;
        if (size > items.length) {

            // Grows by growth entries on each overflow; with the default of 1, each append past
            // ten copies the whole array.
            int extra = items.length + growth;
            short[] old = items;
            items = new short[extra];
            System.arraycopy(old, 0, items, 0, Math.min(old.length, items.length));
        }
        for (int i = size - 1; i > index; i--) {

            items[i] = items[i - 1];
        }

        items[index] = item;
    }

    public final boolean clear(int extra) {

        if (0 > items.length) { return false; }

        size = 0;
        return true;
    }
}
