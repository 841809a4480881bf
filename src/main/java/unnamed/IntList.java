package unnamed;

/**
 * Growable list of ints, the int twin of ShortList; append adds at the end.
 */
public final class IntList {

    private int[] items;
    private int size;

    public IntList() {
        size = 0;
        items = new int[10];
    }

    public final int get(int index) {
        return items[index];
    }

    public final void append(int item) {
        // When full, the capacity doubles: 10, then 20, then 40. Only the first size entries are
        // copied.
        if (size == items.length) {
            int[] old = items;
            items = new int[old.length * 2];
            System.arraycopy(old, 0, items, 0, size);
        }
        items[size++] = item;
    }

    /**
     * Only resets the count, like ShortList.clear; the argument is ignored.
     */
    public final boolean clear(int extra) {
        // The backing array is kept, so old values stay in it until append overwrites them.
        size = 0;
        return true;
    }
}
