/*
 * Callbacks told when a screen, given by index, starts, updates or stops.
 */
package unnamed;

public interface StateListener {

    public void onStart(int screenIndex);
    public void onUpdate(int screenIndex);
    public void onStop(int screenIndex);

}
