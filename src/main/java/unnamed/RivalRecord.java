/*
 * Keeps one rival setup (name, type, mode, item, value bounds, rating and up to 20 text entries)
 * and moves it to and from data streams in a mode-dependent layout. Each setter, copyFrom and
 * resetTo throws Error while the record is locked and clears the cached hash so hashCode
 * recomputes. GameChoiceScreen unlocks it only when no game is playing, sets the name and locks it
 * again. Mode 1 takes its value bounds from InputValidator.policies, while mode 2 keeps the entry
 * count in minValue.
 */
package unnamed;

import com.zalvedex.client.ServerConfig;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RivalRecord {
    /**
     * Set by lock, cleared by unlock(true) or by reading from a stream.
     */
    private boolean locked = false;
    private String name;
    private byte type;
    /**
     * Modes 1 and 2 select the stream layout; any other value makes write and read throw
     * IOException.
     */
    private byte rivalMode = 0;
	private int id = 0;
    private byte rivalItem = 0;
    /**
     * In mode 1 these come from a policy pair; in mode 2 minValue mirrors entryCount and maxValue
     * is set or read directly.
     */
    private int minValue;
    private int maxValue;
	private double rating = 0.0;
	private byte entryCount = 0;
	/**
	 * Only the first entryCount slots are hashed, copied or written.
	 */
	private String[] entries = new String[20];
	
	private int cachedHash;
	private boolean hashValid = false;
	
	static {
        String[] types = new String[] {
            "UNDEFINED",
            "FAST_GAME",
            "INVITATIONS"            
        };
        
        String[] modes = new String[] {
            "UNDEFINED",
            "1VS1",
            "GROUP",
            "BEST_OF_MOMENT",
            "BEST_OF_HOUR"
        };
        
        String[] items = new String[] {
            "UNDEFINED",
            "TRAINING",
            "POINTS",
            "CREDITS"
        };
	}
    
	public RivalRecord() {
    }
    
	public RivalRecord(DataInputStream stream) throws IOException {
		read(stream);
	}
	
	/**
	 * The hash comes from every field joined as text, rating to two decimals, and is cached after
	 * the first call until a field changes.
	 */
	public final int hashCode() {
		StringBuffer buffer;
		if (!hashValid) {
			buffer = new StringBuffer(255);
			buffer.append(name);
			buffer.append(type);
			buffer.append(rivalMode);
			buffer.append(id);
			buffer.append(rivalItem);
			buffer.append(minValue);
			buffer.append(maxValue);
			buffer.append(MathUtil.formatDouble(rating, 2));
			for (int i = 0; i < entryCount; i++) {
				buffer.append(entries[i]);
			}
			
			cachedHash = buffer.toString().hashCode();
			hashValid = true;
		}
		
		return cachedHash;
	}

	/**
	 * Two records are equal when their hash codes match, so changing any hashed field changes
	 * equality.
	 */
	public final boolean equals(Object obj) {		
		RivalRecord other = (RivalRecord) obj;
		
		if (hashCode() == other.hashCode()) {
			return true;
		}

		return false;
	}
    
	/**
	 * All 20 slots are nulled before copying so entries past the other record's count cannot
	 * linger; the entry strings themselves are shared.
	 */
	public final void copyFrom(RivalRecord other) {
        if (locked) {
            throw new Error();
        }
		hashValid = false;
		name = other.name;
		type = other.type;
		rivalMode = other.rivalMode;
		id = other.id;
		rivalItem = other.rivalItem;
		minValue = other.minValue;
		maxValue = other.maxValue;
		rating = other.rating;
		entryCount = other.entryCount;
		for (int i = 0; i < entries.length; i++) {
			entries[i] = null;
		}
		for (int i = 0; i < entryCount; i++) {
			entries[i] = other.entries[i];
		}
	}
	
	/**
	 * Layout: id, name, type, mode and fixed-point rating, then for mode 1 one item byte, or for
	 * mode 2 maxValue, a count byte and that many strings; read expects exactly this order.
	 */
	public final void write(DataOutputStream stream) throws IOException {
		stream.writeInt(id);
        stream.writeUTF(name);
        stream.writeByte(type);
        stream.writeByte(rivalMode);
        ServerConfig.writeFixed(stream, rating);
        if (rivalMode == 1) {
            stream.writeByte(rivalItem);
            return;
        }
        if (rivalMode == 2) {
            stream.writeInt(maxValue);
            stream.writeByte(entryCount);
            for (int i = 0; i < entryCount; i++) {
                stream.writeUTF(entries[i]);
            }
            return;
        }
        throw new IOException("rivalMode == RIVAL_UNDEFINED");
	}
	
	/**
	 * Mirrors write and leaves the record unlocked; mode 1 rejects an item outside the policy
	 * table and takes its bounds from that pair, mode 2 rejects counts outside 0 to 20 and sets
	 * minValue to the count.
	 */
	private void read(DataInputStream stream) throws IOException {
        locked = false;
        hashValid = false;
        id = stream.readInt();
        name = stream.readUTF();
        type = stream.readByte();
        rivalMode = stream.readByte();
        
        rating = ServerConfig.readFixed(stream);
        
		if (rivalMode == 1) {
			rivalItem = stream.readByte();
			if (rivalItem < 0 || rivalItem >= InputValidator.policies.length) {
				throw new IOException("rivalItem out of range");
			}
			
            IntPair pair = InputValidator.policies[rivalItem];
			minValue = pair.first;
			maxValue = pair.second;
			entryCount = 0;
			for (int i = 0; i < entryCount; i++) {
				entries[i] = null;
			}
			
			return;
		}
		if (rivalMode == 2) {
			rivalItem = 0;
			maxValue = stream.readInt();
			entryCount = stream.readByte();
			if (entryCount < 0 || entryCount > entries.length) {
				throw new IOException("entryCount out of range");
			}
			minValue = entryCount;
			for (int i = 0; i < entryCount; i++) {
				entries[i] = stream.readUTF();
			}
		} else {
			throw new IOException("rivalMode == RIVAL_UNDEFINED");
		}
    }
    
    public final synchronized void lock() {
        locked = true;
    }
    
    /**
     * A false argument leaves the lock as it is, so callers can pass a condition straight in.
     */
    public final synchronized void unlock(boolean unlock) {
		if (!unlock) {
			return;
		}

        locked = false;
    }
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
        if (locked) {
            throw new Error();
        }
		hashValid = false;
		this.name = name;
	}
	
	public final byte getType() {
		return type;
	}
	
	public final void setType(byte type) {
        if (locked) {
            throw new Error();
        }
		hashValid = false;
		this.type = type;
	}
	
	public final boolean isSpecialType() {
		if (type == 3) {
			return true;
        }
		return false;
	}
	
	public final byte getRivalMode() {
		return rivalMode;
	}
	
	public final void setRivalMode(byte rivalMode) {
        if (locked) {
            throw new Error();
        }
		hashValid = false;
		this.rivalMode = rivalMode;
	}
	
	public final byte getRivalItem() {
		return rivalItem;
	}
	
	public final void setRivalItem(byte rivalItem) {
        if (locked) {
            throw new Error();
        }
		hashValid = false;
		this.rivalItem = rivalItem;
	}
    
    /**
     * Only mode 1 uses policy bounds; in that mode item 0 throws Error, and unlike the setters
     * this does not check the lock.
     */
    public final void updateRules() {
        if (rivalMode != 1) {
            return;
        }
        if (rivalItem == 0) {
            throw new Error();
        }
        IntPair pair = InputValidator.policies[rivalItem];
        hashValid = false;
        minValue = pair.first;
        maxValue = pair.second;
    }
	
	public final void setMaxValue(int maxValue) {
        if (locked) {
            throw new Error();
        }
		hashValid = false;
		this.maxValue = maxValue;
	}
	
	public final double getRating() {
		return rating;
	}
	
	public final void setRating(double rating) {
        if (locked) {
            throw new Error();
        }
		hashValid = false;
		this.rating = rating;
	}
	
	public final int getId() {
		return id;
	}
	
	public final void clearId(int index) {
        if (locked) {
            throw new Error();
        }
		hashValid = false;
		this.id = 0;
	}
	
	/**
	 * Returns false with no change once 20 entries are held; otherwise appends and keeps minValue
	 * equal to the new count.
	 */
	public final boolean addEntry(String entry) {
        if (locked) {
            throw new Error();
        }
        if (entryCount >= entries.length) {
            return false;
        }
		hashValid = false;
		entries[entryCount] = entry;
        entryCount++;        
        minValue = entryCount;
        return true;
	}

	/**
	 * Only the count drops to zero; old strings stay in the array but every loop stops at
	 * entryCount.
	 */
	public final void clearEntries() {
        if (locked) {
            throw new Error();
        }
		hashValid = false;
		this.entryCount = 0;
	}
	
	public final byte getEntryCount() {
		return entryCount;
	}
	
	public final String getEntry(int index) {
		return entries[index];
	}

    /**
     * Throws Error first if locked, then restores type 1, mode 0, item 0, rating 0, id 0 and no
     * entries; mode 0 makes write throw until mode 1 or 2 is set.
     */
    public final void resetTo(String name) {
        if (locked) {
            throw new Error();
        }
        setName(name);
        setType((byte) 1);
        setRivalMode((byte) 0);
        setRivalItem((byte) 0);
        setRating(0.0);
        clearId(0);
        clearEntries();
    }
    
	public final String toString() {
        return super.toString();
	}
}
