/*
 * Holds a mutable horizontal and vertical offset pair, both starting at zero.
 */
package unnamed;

public final class Coordinates {
	public int offsetX = 0;
	public int offsetY = 0;
	
	public Coordinates() {
	}
}
