/*
 * Holds per-owner state for a GameScreen2: counters, position fields and two Tween queues that the
 * constructor creates, so neither starts null.
 */
package unnamed;

final class Bucket
{
  int index;
  int count;
  int slot;
  Tween pendingQueue;
  Tween readyQueue;

  int pos;
  int left;
  int right;
  int depth;
  final GameScreen2 owner;
    
  // private constructor, use Bucket(GameScreen2)
  private Bucket(final GameScreen2 owner, byte X)
  {
    this.owner = owner;
    // Starts at -1 rather than the default 0.
    slot = -1;
    pendingQueue = new Tween();
    readyQueue = new Tween();
  }
  
  Bucket(final GameScreen2 owner) {
	  this(owner, (byte) 0);
  }
}
