/*
 * Callbacks for pointer press, cancel and release at x,y, and for scrolling by an amount.
 */
package unnamed;

public interface SelectListener {

    void onPress(int x, int y);

    void onCancel(int x, int y);

    void onRelease(int x, int y);

    void onScroll(int amount);
}
