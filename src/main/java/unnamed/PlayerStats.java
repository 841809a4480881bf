package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Account stats of the logged-in player, sent by the server with event 101 and kept in the
 * settings record. The fields follow the labels 12-23 of the text table, read and written in
 * that order; StatsScreen shows them.
 */
public final class PlayerStats
{
  long refreshedAt;
  int credits;
  int level;
  int experience;
  int balance;
  int changeToday;
  int lockedFunds;
  int inGame;
  int pending;
  int wins;
  int losses;
  int draws;

  public PlayerStats()
  {
  }

  /**
   * This reads a long and eleven ints, 52 bytes in all, in exactly the order write() uses. A
   * stream that ends early throws EOFException and no object is made.
   */
  public PlayerStats(DataInputStream in) throws IOException
  {
    this.refreshedAt = in.readLong();
    this.credits = in.readInt();
    this.level = in.readInt();
    this.experience = in.readInt();
    this.balance = in.readInt();
    this.changeToday = in.readInt();
    this.lockedFunds = in.readInt();
    this.inGame = in.readInt();
    this.pending = in.readInt();
    this.wins = in.readInt();
    this.losses = in.readInt();
    this.draws = in.readInt();
  }

  public final void write(DataOutputStream out) throws IOException
  {
    // Keep this order in step with the stream constructor. A stored record depends on it.
    out.writeLong(this.refreshedAt);
    out.writeInt(this.credits);
    out.writeInt(this.level);
    out.writeInt(this.experience);
    out.writeInt(this.balance);
    out.writeInt(this.changeToday);
    out.writeInt(this.lockedFunds);
    out.writeInt(this.inGame);
    out.writeInt(this.pending);
    out.writeInt(this.wins);
    out.writeInt(this.losses);
    out.writeInt(this.draws);
  }
}
