/*
 * Declares a single callback that receives the Widget that changed.
 */
package unnamed;

public abstract interface ItemChangeListener {
    public abstract void onItemChanged(Widget item);
}
