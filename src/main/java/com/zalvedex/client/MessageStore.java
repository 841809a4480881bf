/*
 * Persists received network messages as records in one RMS store, keeps two per-kind counters in
 * memory, and caches each kind's decoded messages only once they are requested. loadAll rebuilds
 * the counters from every record, trims oversized kinds, then drops the caches. receive,
 * deleteMessage and markUnread update store, cache and counters together, then post a ResetTask
 * through notifyChanged. Each decoded message carries its record id in its status, so later
 * deletes and overwrites can find the record. Only receive is serialised, by a busy flag; the
 * other methods take no lock.
 */
package com.zalvedex.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.GameSaveData;
import unnamed.MatchResult;
import unnamed.NetMessage;
import unnamed.RivalRecord;
import unnamed.SavedMessage;

/**
 * Keeps per-kind message counts and lazily loaded per-kind message lists over the single record
 * store "zalvedex_msgs". Kinds are the bit values 0x01, 0x02, 0x04 and 0x08; any other kind is
 * ignored by the counters and caches.
 */
public final class MessageStore {
	
    /**
     * Reports whether trimToLimit has cut this kind since the last call and clears the flag, so
     * each trim is reported once; kinds other than the four bits return false.
     */
    public final boolean consumeTrimFlag(byte recordKind) {
        boolean wasTrimmed  = false;
		
		switch (recordKind) {
		case 0x01:
			wasTrimmed = this.trimmedFlag1 ;
			this.trimmedFlag1 = false;
			break;
		case 0x02:
			wasTrimmed = this.trimmedFlag2 ;
			this.trimmedFlag2 = false;
			break;
		case 0x04:
			wasTrimmed = this.trimmedFlag4 ;
			this.trimmedFlag4 = false;
			break;
		case 0x08:
			wasTrimmed = this.trimmedFlag8 ;
			this.trimmedFlag8 = false;
			break;
		}

        return wasTrimmed;
    }
    private GameEngine app;
    /**
     * Per kind, the number of messages counted with the unread flag false; volatile so a read from
     * any thread sees the latest value.
     */
    private volatile int totalFlag1Count = 0;
    private volatile int totalFlag2Count = 0;
    private volatile int totalFlag4Count = 0;
    private volatile int totalFlag8Count = 0;
    /**
     * Per kind, the number of all messages, since incrementCounts raises it on every call whatever
     * the flag; trimToLimit compares it with the limit.
     */
    private volatile int unreadFlag1Count = 0;
    private volatile int unreadFlag2Count = 0;
    private volatile int unreadFlag4Count = 0;
    private volatile int unreadFlag8Count = 0;
    /**
     * Per-kind caches filled by loadMessages; null means not loaded, and receive appends only to a
     * cache that exists.
     */
    private Vector flag1Messages = null;
    private Vector flag2Messages = null;
    private Vector flag4Messages = null;
    private Vector flag8Messages = null;
    /**
     * Set by trimToLimit when it cuts a kind and cleared by consumeTrimFlag.
     */
    private boolean trimmedFlag1 = false;
    private boolean trimmedFlag2 = false;
    private boolean trimmedFlag4 = false;
    private boolean trimmedFlag8 = false;
    /**
     * True while a receive runs; set and cleared only inside synchronized(this).
     */
    private volatile boolean busy = false;

    public MessageStore(GameEngine application) {
        this.app = application;
    }

    public final void loadAll() {
        // Counters restart at zero because the scan below recounts every record.
        this.totalFlag1Count = 0;
        this.totalFlag2Count = 0;
        this.totalFlag4Count = 0;
        this.totalFlag8Count = 0;
        this.unreadFlag1Count = 0;
        this.unreadFlag2Count = 0;
        this.unreadFlag4Count = 0;
        this.unreadFlag8Count = 0;

        RecordStore store = null;
        try {
            // Opening with create set to true makes an empty store when none exists, so a first
            // run counts nothing.
            store = RecordStore.openRecordStore("zalvedex_msgs", true, 0, false);
            RecordEnumeration enumerator = store.enumerateRecords(null, null, false);

            while (enumerator.hasNextElement()) {
                byte[] record = enumerator.nextRecord();
                byte messageKind = NetMessage.typeOf(record);
                // the high bit of the first byte carries the stored flag
                boolean unread = record != null && record.length > 1 && (record[0] & 0xFFFFFF80) == -128;
                // Example: a first byte of 0x81 is -127, which sign-extends to 0xFFFFFF81 and
                // masks to 0xFFFFFF80, that is -128, so the record is passed as unread; 0x01 masks
                // to 0 and is not.
                this.incrementCounts(messageKind, unread);
            }
        } catch (Exception exception) {
            // A failure mid-scan shows a fatal error but keeps the counts gathered so far, and the
            // trimming below still runs.
            GameEngine.get().showFatalError(null, exception);
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }

        this.notifyChanged();
        // Trimming loads and sorts caches, so clearCaches runs last and later reads go back to the
        // store.
        this.trimToLimit((byte) 1);
        this.trimToLimit((byte) 8);
        this.trimToLimit((byte) 2);
        this.trimToLimit((byte) 4);
        this.clearCaches();
    }

    /**
     * Empties and drops each loaded cache; removeAllElements also empties any Vector a caller got
     * earlier from getMessages.
     */
    private void clearCaches() {
        if (this.flag1Messages != null) {
            this.flag1Messages.removeAllElements();
            this.flag1Messages = null;
        }
        if (this.flag2Messages != null) {
            this.flag2Messages.removeAllElements();
            this.flag2Messages = null;
        }
        if (this.flag4Messages != null) {
            this.flag4Messages.removeAllElements();
            this.flag4Messages = null;
        }
        if (this.flag8Messages != null) {
            this.flag8Messages.removeAllElements();
            this.flag8Messages = null;
        }
    }

    public final void clearAll() {
        try {
            // A missing store counts as already empty and the counters are still reset; any other
            // failure shows an error and returns before counters or caches change.
            RecordStore.deleteRecordStore("zalvedex_msgs");
        } catch (RecordStoreNotFoundException notFound) {
        } catch (Exception exception) {
            GameEngine.get().showError(null, exception);

            return;
        }

        this.totalFlag1Count = 0;
        this.totalFlag2Count = 0;
        this.totalFlag4Count = 0;
        this.totalFlag8Count = 0;
        this.unreadFlag1Count = 0;
        this.unreadFlag2Count = 0;
        this.unreadFlag4Count = 0;
        this.unreadFlag8Count = 0;
        this.clearCaches();
        this.notifyChanged();
    }

    public final boolean receive(NetMessage netMessage) {
        boolean added;
        // wait until no other receive is in progress
        while (true) {
            // Claims busy under the monitor, otherwise sleeps 10 ms and retries; the monitor is
            // not held during the sleep.
            synchronized(this) {
                if(!this.busy) {
                    this.busy = true;
                    break;
                }
            }
            
            try {
                Thread.sleep(10);
            }
            catch(InterruptedException interrupted) {
            }

            continue;
        }

        try {
            GameEngine.get();
        	netMessage.setReceivedTime(GameEngine.currentTime());
            // Titles for kinds 1 and 8 are built from the client's game data before the message is
            // stored.
            if (netMessage.getType() == 0x01) {
                formatResult((MatchResult) netMessage);
            } else if (netMessage.getType() == 0x08) {
                formatSave((GameSaveData) netMessage);
            }

            added = true;
            // For a ranked result, the first stored result with the same rank decides: inbound
            // state 1 drops the inbound result and keeps the old one, any other state deletes the
            // old one and stores the inbound. Rank 0 skips the search.
            if(netMessage.getType() == 0x01) {
                MatchResult inboundResult = (MatchResult) netMessage;
                if (inboundResult.getRank() != 0) {
                    // The loop breaks right after any delete, so the enumeration never advances
                    // over the shortened cache.
                    Enumeration enumerator = this.loadMessages((byte) 1, false).elements();

                    while (enumerator.hasMoreElements()) {
                        MatchResult existing = (MatchResult) enumerator.nextElement();
                        if (existing.getRank() == inboundResult.getRank()) {
                            if (inboundResult.getState() == 1) {
                                added = false;
                            } else {
                                this.deleteMessage(existing);
                            }
                            break;
                        }
                    }
                }
   
            }

            if (added) {
                // The cache is updated only when already loaded; otherwise the next loadMessages
                // reads the new record from the store.
                Vector bucket = this.messagesFor(netMessage.getType());
                if (bucket != null) {
                    bucket.addElement(netMessage);
                }

                // Adds a new record and puts its id in the message status, which deleteMessage and
                // markUnread depend on.
                this.writeMessage(netMessage, false);
                this.incrementCounts(netMessage.getType(), netMessage.isUnread());
                this.notifyChanged();
            }

            // Trimming runs even when the inbound result was dropped.
            this.trimToLimit(netMessage.getType());
            return true;
        } finally {
            // Cleared in finally, so a thrown error cannot leave busy set and stall every later
            // receive.
            synchronized(this) {
                this.busy = false;
            }
        }
    }

    private void trimToLimit(byte kind) {
    	// Limits are 50 for kinds 1 and 4 and 20 for kinds 2 and 8, checked against the
    	// all-messages counter. Sorting puts the newest first, so removing from the end deletes
    	// the oldest; 53 kind-1 messages lose their 3 oldest. The loop ends only because
    	// deleteMessage removes each message from this same cached Vector.
    	if (kind == 0x01) {
    		if (this.unreadFlag1Count > 50) {
                Vector messages = this.loadMessages(kind, false);
                sortByTimestamp(messages);
                this.trimmedFlag1 = true;
                while (messages.size() > 50) {
                    this.deleteMessage((NetMessage) messages.elementAt(messages.size() - 1));
                }
    		}
    	}
    	else if (kind == 0x08) {
    		if (this.unreadFlag8Count > 20) {
                Vector messages = this.loadMessages(kind, false);
                sortByTimestamp(messages);
                this.trimmedFlag8 = true;
                while (messages.size() > 20) {
                    this.deleteMessage((NetMessage) messages.elementAt(messages.size() - 1));
                }
    		}
    	}
    	else if (kind == 0x02) {
    		if (this.unreadFlag2Count > 20) {
                Vector messages = this.loadMessages(kind, false);
                sortByTimestamp(messages);
                this.trimmedFlag2 = true;
                while (messages.size() > 20) {
                    this.deleteMessage((NetMessage) messages.elementAt(messages.size() - 1));
                }
    		}
    	}
    	else if (kind == 0x04) {
    		if (this.unreadFlag4Count > 50) {
                Vector messages = this.loadMessages(kind, false);
                sortByTimestamp(messages);
                this.trimmedFlag4 = true;
                while (messages.size() > 50) {
                    this.deleteMessage((NetMessage) messages.elementAt(messages.size() - 1));
                }
    		}
    	}
    }

    public final boolean deleteMessage(NetMessage message) {
        // Removes the message from its cache if loaded, then deletes the record whose id the
        // message holds in its status.
        Vector messageList = this.messagesFor(message.getType());
        if (messageList != null) {
            messageList.removeElement(message);
        }

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("zalvedex_msgs", true, 0, false);
            store.deleteRecord(message.getStatus());
        } catch (Exception exception) {
        	GameEngine.get().showFatalError(null, exception);
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException closeError) {
            }
        }

        // Counters drop even when the record delete failed, and true is returned whenever nothing
        // throws.
        this.decrementCounts(message.getType(), message.isUnread());
        this.notifyChanged();
        return true;
    }

    /**
     * Returns the cache for a kind, or null when it is not loaded or the kind is not one of the
     * four bits.
     */
    private Vector messagesFor(byte recordKind) {
    	switch (recordKind) {
    	case 0x01:
    		return this.flag1Messages ;
    	case 0x02:
    		return this.flag2Messages ;
    	case 0x04:
    		return this.flag4Messages ;
    	case 0x08:
    		return this.flag8Messages ;
    	default:
    		return null;
    	}
    }

    public final boolean markUnread(NetMessage message) {
        if (message.isUnread()) {
            return false;
        } else {
            // Rewrites the existing record in place. With totalFlag2Count 5 and unreadFlag2Count
            // 7, decrementCounts(false) gives 4 and 6, and incrementCounts(true) restores 7, so
            // only the first counter drops.
            message.markUnread();
            writeMessage(message, true);
            this.decrementCounts(message.getType(), false);
            this.incrementCounts(message.getType(), true);
            this.notifyChanged();
            return true;
        }
    }

    private Vector loadMessages(byte recordKind, boolean noReload) {
        Vector loaded = this.messagesFor(recordKind);
        // A loaded cache is returned as is, the same Vector on every call.
        if (loaded == null) {
        	loaded = new Vector();

            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("zalvedex_msgs", true, 0, false);
                RecordEnumeration enumerator = store.enumerateRecords(null, null, false);

                while (enumerator.hasNextElement()) {
                    int recordId = enumerator.nextRecordId();
                    byte[] bytes = store.getRecord(recordId);
                    // Picks records longer than one byte whose first byte has the kind's bit set;
                    // kind 0x04 accepts a first byte of 0x84, since 0x84 & 0x04 = 0x04.
                    if (bytes != null && bytes.length > 1 && (bytes[0] & recordKind) == recordKind) {
                        NetMessage message = decodeMessage(bytes);
                        if (message == null) {
                            // Error is not an Exception, so it escapes the catch below; the
                            // finally still closes the store and no cache is assigned.
                            throw new Error();
                        }

                        message.setStatus(recordId);
                        loaded.addElement(message);
                    }
                }
            } catch (Exception exception) {
            	// Any other failure keeps the records read so far, and that partial list is still
            	// cached.
            	GameEngine.get().showFatalError(null, exception);
            } finally {
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (RecordStoreException closeError) {
                }
            }

            // Only the four known kinds are cached; any other kind is rescanned on every call.
            switch (recordKind) {
            	case 0x01:
            		this.flag1Messages = loaded;
            		break;
            	case 0x02:
            		this.flag2Messages = loaded;
            		break;
            	case 0x04:
            		this.flag4Messages = loaded;
            		break;
            	case 0x08:
            		this.flag8Messages = loaded;
            		break;
            	}
        }
        return loaded;
    }

    /**
     * Returns the live cached Vector, so a caller's changes alter the cache, and trimToLimit's
     * sorting reorders what the caller holds.
     */
    public final Vector getMessages(byte messageType) {
        return this.loadMessages(messageType, false);
    }

    private static void writeMessage(NetMessage netMessage, boolean overwrite) {
        RecordStore store = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        
        try {
            store = RecordStore.openRecordStore("zalvedex_msgs", true, 0, false);
            netMessage.write(dataOutputStream);
            dataOutputStream.flush();
            byte[] bytes = byteArrayOutputStream.toByteArray();
            // false appends a new record and puts its id in the status; true replaces the record
            // at the id the status already holds, so that record must exist.
            if (!overwrite) {
                netMessage.setStatus(store.addRecord(bytes, 0, bytes.length));
            } else {
                store.setRecord(netMessage.getStatus(), bytes, 0, bytes.length);
            }
        } catch (Exception exception) {
        	GameEngine.get().showFatalError(null, exception);
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException closeError) {
            }

            try {
                dataOutputStream.close();
            } catch (IOException closeError) {
            }
        }
    }

    public final int getTotalFlag1Count() {
        return this.totalFlag1Count;
    }

    public final int getTotalFlag2Count() {
        return this.totalFlag2Count;
    }

    public final int getTotalFlag4Count() {
        return this.totalFlag4Count;
    }

    public final int getTotalFlag8Count() {
        return this.totalFlag8Count;
    }

    public final int getUnreadFlag1Count() {
        return this.unreadFlag1Count;
    }

    public final int getUnreadFlag2Count() {
        return this.unreadFlag2Count;
    }

    public final int getUnreadFlag4Count() {
        return this.unreadFlag4Count;
    }

    public final int getUnreadFlag8Count() {
        return this.unreadFlag8Count;
    }

    private void incrementCounts(byte messageType, boolean unread) {
        // Only the first counter depends on the flag; the second switch runs on every call, so it
        // counts every message of the kind. Unknown kinds change nothing.
        if (!unread) {
        	switch (messageType) {
        	case 0x01:
        		 ++this.totalFlag1Count;
        		 break;
        	case 0x02:
        		  ++this.totalFlag2Count;
        		break;
        	case 0x04:
        		  ++this.totalFlag4Count;
        		break;
        	case 0x08:
       		  ++this.totalFlag8Count;
       		break;
        	}
        }

        switch (messageType) {
        	case 0x01:
        		 ++this.unreadFlag1Count;
        		break;
        	case 0x02:
        		 ++this.unreadFlag2Count;
        		break;
        	case 0x04:
        		 ++this.unreadFlag4Count;
        		break;
        	case 0x08:
        		 ++this.unreadFlag8Count;
        		break;
        }

    }

    private void decrementCounts(byte messageType, boolean unread) {
        // Mirrors incrementCounts, clamping each decrement at zero with Math.max, so 0 becomes 0
        // rather than -1.
        if (!unread) {
        	 switch (messageType) {
	         	case 0x01:
	         		this.totalFlag1Count = Math.max(this.totalFlag1Count - 1, 0);
        		break;
	         	case 0x02:
	         		this.totalFlag2Count = Math.max(this.totalFlag2Count - 1, 0);
        		break;
	         	case 0x04:
	         		this.totalFlag4Count = Math.max(this.totalFlag4Count - 1, 0);
        		break;
	         	case 0x08:
	         		this.totalFlag8Count = Math.max(this.totalFlag8Count - 1, 0);
        		break;
        	 }
        }

        switch (messageType) {
        	case 0x01:
        		this.unreadFlag1Count = Math.max(this.unreadFlag1Count - 1, 0);
        		break;
        	case 0x02:
        		this.unreadFlag2Count = Math.max(this.unreadFlag2Count - 1, 0);
        		break;
        	case 0x04:
        		this.unreadFlag4Count = Math.max(this.unreadFlag4Count - 1, 0);
        		break;
        	case 0x08:
        		this.unreadFlag8Count = Math.max(this.unreadFlag8Count - 1, 0);
        		break;
        }
    }

    /**
     * Hands the engine a new ResetTask bound to this store after each change to the counts.
     */
    private void notifyChanged() {
        GameEngine.get().postTask(new ResetTask(this));
    }


    private static NetMessage decodeMessage(byte[] bytes) {
        NetMessage decodedMessage = null;
        DataInputStream stream = null;
        
        try {
            stream = new DataInputStream(new ByteArrayInputStream(bytes));
            // The stream starts at the record's first byte, and each constructor is given it from
            // there. Kinds 2 and 4 share one message class; any other kind leaves the result null.
            switch (NetMessage.typeOf(bytes)) {
                case 1:
                    decodedMessage = new MatchResult(stream);
                    formatResult((MatchResult) decodedMessage);
                    break;
                case 2:
                case 4:
                    decodedMessage = new SavedMessage(stream);
                    break;
                case 8:
                    decodedMessage = new GameSaveData(stream);
                    formatSave((GameSaveData) decodedMessage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            decodedMessage = null;
        } finally {
            try {
                stream.close();
            } catch (IOException closeError) {
            }

        }

        return decodedMessage;
    }

    /**
     * Builds the title from the level label of the result's game definition, then ": ", then the
     * title of the game found by that definition's name; label L and title T give "L: T".
     */
    public static void formatResult(MatchResult matchResult) {
        Client client = Client.getInstance();
        RivalRecord gameDef = matchResult.getGameDef();
        HelpTopic gameDesc = client.getGameByName(gameDef.getName());
        StringBuffer nameBuffer = new StringBuffer(64);
        nameBuffer.append(client.getLevelOf(gameDef).getLabel());
        nameBuffer.append(": ");
        nameBuffer.append(gameDesc.getTitle());
        matchResult.setTitle(nameBuffer.toString());
    }

    /**
     * Same pattern, with the sender in place of the level label.
     */
    public static void formatSave(GameSaveData saveData) {
        HelpTopic gameDesc = Client.getInstance().getGameByName(saveData.getGameDef().getName());
        StringBuffer sb = new StringBuffer(64);
        sb.append(saveData.getSender());
        sb.append(": ");
        sb.append(gameDesc.getTitle());
        saveData.setTitle(sb.toString());
    }

    public static void sortByTimestamp(Vector messages) {
        NetMessage[] messagesArray = new NetMessage[messages.size()];

        long maxTimestamp;
        int maxIndex;
        int index;
        for (index = 0; index < messagesArray.length; ++index) {
            messagesArray[index] = (NetMessage) messages.elementAt(index);
        }

        // Selection sort, latest first: each pass swaps the latest remaining time into place, so
        // [5, 9, 7] becomes [9, 5, 7] and then [9, 7, 5]. The strict > picks the first of equal
        // times, though swaps can still reorder ties. An empty Vector passes through unchanged.
        for (index = 0; index < messagesArray.length; ++index) {
            maxIndex = index;
            maxTimestamp = messagesArray[index].getReceivedTime();

            for (int i = index + 1; i < messagesArray.length; ++i) {
                long timestamp = messagesArray[i].getReceivedTime();
                if (timestamp > maxTimestamp) {
                    maxIndex = i;
                    maxTimestamp = timestamp;
                }
            }

            NetMessage temp = messagesArray[index];
            messagesArray[index] = messagesArray[maxIndex];
            messagesArray[maxIndex] = temp;
        }

        for (index = 0; index < messagesArray.length; ++index) {
            messages.setElementAt(messagesArray[index], index);
            messagesArray[index] = null;
        }
    }

    /**
     * Orders by start time, latest first. Every element must be a
     * MatchResult, or the cast fails.
     */
    public static void sortByStartTime(Vector messageList) {
        MatchResult[] matchResults = new MatchResult[messageList.size()];

        long startTime;
        int largestIndex;
        for (int i = 0; i < matchResults.length; ++i) {
            matchResults[i] = (MatchResult) messageList.elementAt(i);
        }

        // Same selection sort as sortByTimestamp, keyed on getStartTime.
        for (int i = 0; i < matchResults.length; ++i) {
            largestIndex = i;
            startTime = matchResults[i].getStartTime();

            for (int j = i + 1; j < matchResults.length; ++j) {
                long timeToCompare = matchResults[j].getStartTime();
                if (timeToCompare > startTime) {
                    largestIndex = j;
                    startTime = timeToCompare;
                }
            }

            MatchResult tempResult = matchResults[i];
            matchResults[i] = matchResults[largestIndex];
            matchResults[largestIndex] = tempResult;
        }

        for (int i = 0; i < matchResults.length; ++i) {
            messageList.setElementAt(matchResults[i], i);
            matchResults[i] = null;
        }
    }

    public static final int iconOf(NetMessage netMessage) {
        // Maps the kind, and for kind 1 the state, to a fixed int: states 2, 3, 4, 5 and 1 give 7,
        // 6, 5, 13 and 18, kinds 2, 4 and 8 give 4, 9 and 8; any other state or kind returns -1.
        int priority = -1;
        switch(netMessage.getType()) {
        case 1 :
        	MatchResult matchResult = (MatchResult) netMessage;
            int gameState = matchResult.getState();
            if (gameState == 2) {
               priority = 7;
            } else if (gameState == 3) {
               priority = 6;
            } else if (gameState == 4) {
               priority = 5;
            } else if (gameState == 5) {
               priority = 13;
            } else if (gameState == 1) {
               priority = 18;
            }
            break;
        case 2 :
        	priority = 4;
 	       break;
        case 4 :
        	priority = 9;
 	       break;
        case 8 :
        	priority = 8;
 	       break;
        }

        return priority;
    }
}
