package unnamed;

import com.zalvedex.client.ServerConfig;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Object contains and manages information about match start time, and results from all players.
 */

public final class MatchResult extends NetMessage
{
	private byte 		state;		// match state
	private short		version;	// result version
	private long		gameId;		// identifies game object definition
	private RivalRecord 	gameDef;	// game definition
	private int 		rank;		// player rank
	private String 		recipientName = ""; // -> getTitle

	// result of recipient player
	private long		startTime;	// time at start of game
	private double 		balance;	// player balance before game start
	private double 		score;		// player score before game start
	private double 		stake;		// game stake
	private int 		wins;		// player wins before game start
	private int 		losses;		// player losses before game start
	private int 		recipientResult;	// recipient game result
	private short 		bonus;		// number of boni gained during game
	
	// top results in game
	private int 		topResults;	// number of results
	private double 		topScore;	// top score
	private double 		rating;		// rating update

	// result list
	private byte 		resultCount;// player results
	/**
	 * Fixed capacity of five results; the stream constructor enforces the same bound through
	 * resultNames.length.
	 */
	private String[] 	resultNames = new String[5];
	private double[] 	resultScores = new double[5];
	private int[] 		resultRanks = new int[5];
	private int[] 		resultHits = new int[5];
	private int[] 		resultFlags = new int[5];

	/**
	 * Set result, but don't fill data yet.
	 */

	public MatchResult(long id, String recipient)
	{
		super((byte) 1, id, recipient);
		state = 0;
		version = 0;
		gameId = 0;
		gameDef = null;
		rank = 0;
		recipientName = "";
		startTime = 0;
		balance = 0;
		score = 0;
		stake = 0;
		wins = 0;
		losses = 0;
		// -1 marks the recipient result as unset; write() refuses it for any state other than 1.
		recipientResult = -1;
		bonus = 0;
		topResults = 0;
		topScore = 0;
		rating = 0;
		resultCount = 0;
	}
	
	/**
	 * Load all data from stream.
	 */

	public MatchResult(DataInputStream in) throws IOException
	{
		// Fields are read in exactly the order write() emits them; reordering or changing a type
		// on either side breaks the stream.
		readHeader(in);
		state = in.readByte();
		version = in.readShort();
		// The game definition comes before gameId here, matching write(), which also writes
		// gameDef first.
		gameDef = new RivalRecord(in);
		gameId = in.readLong();
		rank = in.readInt();
		startTime = in.readLong();
		balance = ServerConfig.readFixed(in);
		score = ServerConfig.readFixed(in);
		stake = ServerConfig.readFixed(in);
		wins = in.readInt();
		losses = in.readInt();
		recipientResult = in.readInt();
		bonus = in.readShort();
		topResults = in.readInt();
		topScore = ServerConfig.readFixed(in);
		rating = ServerConfig.readFixed(in);
		// resultCount is a signed byte; anything outside 0..5 would index past the fixed arrays,
		// so it is rejected before the loop.
		resultCount = in.readByte();
		if (resultCount < 0 || resultCount > resultNames.length)
		{
			throw new IOException("invalid result count: " + resultCount);
		}
		// Only the first resultCount slots are filled; later slots keep their defaults (null
		// names, zeros).
		for (int i = 0; i < resultCount; i++)
		{
			resultNames[i] = in.readUTF();
			resultScores[i] = ServerConfig.readFixed(in);
			resultRanks[i] = in.readInt();
			resultHits[i] = in.readInt();
			resultFlags[i] = in.readInt();
		}
	}

	/**
	 * Set game object data.
	 */

	public final void setGameDef(RivalRecord game, long id)
	{
		gameDef = game;
		gameId = id;
	}

	/**
	 * Set player rank at the time result was created.
	 */

	public final void setRank(int value)
	{
		rank = value;
	}
	
	/**
	 * Set player status at the start of game. The recipient result is reset to 0.
	 */

	public final void setStartState(long time, double balance, double score, double stake,
		int wins, int losses, int rank, short bonus)
	{
		this.startTime = time;
		this.balance = balance;
		this.score = score;
		this.stake = stake;
		this.wins = wins;
		this.losses = losses;
		this.rank = rank;
		recipientResult = 0;
		this.bonus = bonus;
	}

	/**
	 * Set top results: their count, the top score and the rating update.
	 */

	public final void setTopResults(int results, double score, double rating)
	{
		this.topResults = results;
		this.topScore = score;
		this.rating = rating;
	}

	/**
	 * Update object state.
	 */

	public final void setState(byte value)
	{
		state = value;
	}

	/**
	 * State accessor.
	 */

	public final byte getState() { return state; }


	/**
	 * Return true if game is started.
	 */

	public final boolean isStarted() { return (state == 1)? true : false; }

	/**
	 * Return true if game is finished.
	 */

	public final boolean isFinished() { return (state == 5)? true : false; }

	/**
	 * Return true if this result contains some valuable data.
	 */

	public final boolean hasResults() 
	{ 
		// Needs at least one result and a nonzero flag on the first entry; an empty list gives
		// false whatever the other fields hold.
		return (resultCount > 0 && resultFlags[0] != 0)? true : false; 
	}

	/**
	 * Version accessor.
	 */

	public final short	getVersion() { return version; }

	/**
	 * GameObject def accessor.
	 */

	public final RivalRecord getGameDef() { return gameDef; }

	/**
	 * GameObject id accessor.
	 */

	public final long	getGameId() { return gameId; }

	/**
	 * Player rank accessor.
	 */

	public final int getRank() { return rank; }

	/**
	 * Game start time accessor.
	 */
	
	public final long 	getStartTime() { return startTime; }

	/**
	 * Player balance before start accessor.
	 */

	public final double getBalance() { return balance; }

	/**
	 * Player stake in game accessor.
	 */
	
	public final double getStake() { return stake; }

	/**
	 * Number of player wins before start.
	 */
	
	public final int getWins() { return wins; }

	/**
	 * Number of player losses before start.
	 */

	public final int getLosses() { return losses; }

	/**
	 * Recipient game result.
	 */

	public final int getRecipientResult() { return recipientResult; }

	/**
	 * Number of bonus received by recipient.
	 */

	public final short	getBonus() { return bonus; }

	/**
	 * Number of results accessor.
	 */

	public final int		getResultCount() { return resultCount; }

	/**
	 * Single result name accessor.
	 */

	public final String getResultName(int i) { return resultNames[i]; }

	/**
	 * Results score accessor.
	 */

	public final double		getResultScore(int i) { return resultScores[i]; }

	/**
	 * Results rank accessor.
	 */

	public final int			getResultRank(int i) { return resultRanks[i]; }

	/**
	 * Number of item hits during game.
	 */

	public final int getResultHits(int i) { return resultHits[i]; }

	/**
	 * Result flags.
	 */

	public final int getResultFlags(int i) { return resultFlags[i]; }

	/**
	 * Number of top results accessor.
	 */

	public final int getTopResults() { return topResults; }

	/**
	 * Return top scored result during game.
	 */

	public final double getTopScore() { return topScore; }

	/**
	 * Set title (recipient name).
	 */

	public final void setTitle(String value)
	{
		recipientName = value;
	}

	/**
	 * Return recipient name.
	 */

	public final String getTitle() { return recipientName; }

	/**
	 * Returns true if the first recipient is in the result list.
	 */

	public final boolean hasRecipient()
	{
		// With no recipients this returns false without looking at resultNames.
		if (recipients.length <= 0) 
		{
			return false;
		}

		String recipient = recipients[0];
		for (int i = 0; i < resultCount; i++)
		{
			// Exact, case-sensitive match against the first recipient only; only the filled
			// resultCount slots are searched.
			if (recipient.compareTo(resultNames[i]) == 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Save real content to stream.
	 */

	public final void write(DataOutputStream out) throws IOException
	{
		// State 0 is the freshly constructed value, so writing before setState is refused.
		if (state == 0)
		{
			throw new IOException("setState not called");
		}

		if (gameDef == null)
		{
			throw new IOException("setGameDef not called");
		}

		// In state 1 (started) the recipient and top results may still be unset; every other state
		// needs both.
		if (state != 1)
		{
			if (recipientResult < 0)
			{
				throw new IOException("setRecipientResults not called");
			}
			if (topResults <= 0)
			{
				throw new IOException("addTopResults not called");
			}
		}

		writeHeader(out);
		out.writeByte(state);
		out.writeShort(version);
		gameDef.write(out);
		out.writeLong(gameId);
		out.writeInt(rank);
		out.writeLong(startTime);
		ServerConfig.writeFixed(out, balance);
		ServerConfig.writeFixed(out, score);
		ServerConfig.writeFixed(out, stake);
		out.writeInt(wins);
		out.writeInt(losses);
		out.writeInt(recipientResult);
		out.writeShort(bonus);
		out.writeInt(topResults);
		ServerConfig.writeFixed(out, topScore);
		ServerConfig.writeFixed(out, rating);
		// The count goes out as one byte and must stay within 0..5, or the stream constructor
		// rejects it.
		out.writeByte(resultCount);
		for (int i = 0; i < resultCount; i++)
		{
			// writeUTF limits each name to 65535 encoded bytes and throws beyond that.
			out.writeUTF(resultNames[i]);
			ServerConfig.writeFixed(out, resultScores[i]);
			out.writeInt(resultRanks[i]);
			out.writeInt(resultHits[i]);
			out.writeInt(resultFlags[i]);
		}
	}	
}
