/*
 * Keeps entries in the "zalvedex_cont" record store, opening and closing the store on every
 * operation. It keeps a record count and, once getRecords has loaded it, the name-sorted list in
 * step with each add, update and delete. A separate cache holds up to 100 entries, filled by
 * cacheRecord and emptied by clearCache and by deletes. Store failures go to GameEngine's fatal
 * error display; the boolean methods still return true.
 */
package com.zalvedex.client;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Wraps the "zalvedex_cont" record store; loadedList is filled lazily by getRecords() and kept
 * sorted by name.
 */
public final class RecordManager {
  /**
   * Read from the store only by refreshRecordCount; add, delete and deleteAll adjust it without
   * rereading.
   */
  private int recordCount = 0;
  private Buddy[] cache;
  private int cacheCount = 0;
  private Vector loadedList = null;

  public RecordManager(GameEngine _game) {
    // The cache has a fixed capacity of 100, so getCachedRecords always returns an array of that
    // length.
    this.cache = new Buddy[100];
  }
  
  public final void refreshRecordCount() {
    RecordStore rs = null;
    try {
      // Passing true creates the store if it is missing; authmode 0 keeps it private to this
      // suite.
      rs = RecordStore.openRecordStore("zalvedex_cont", true, 0, false);
      this.recordCount = rs.getNumRecords();
    }
    catch (Exception _e) {
      GameEngine.get().showFatalError(null, _e);
    }
    finally {
      // Closing happens in finally so the store is released even when reading the count fails.
      try {
        if (rs != null) {
          rs.closeRecordStore();
        }
      }
      catch (RecordStoreException _e) {}
    }
  }
  
  public final void clearCache() {
    this.cacheCount = 0;
    for (int i = 0; i < this.cache.length; i++) {
      this.cache[i] = null;
    }
  }

  public final void cacheRecord(Buddy _record) {
    // Once 100 entries are held, further calls store nothing.
    if (this.cacheCount < this.cache.length) {
      this.cache[this.cacheCount] = _record;
      this.cacheCount++;
    }
  }

  public final Buddy[] getCachedRecords() {
    // This is the backing array itself; only the first getCachedCount() slots are filled, and
    // later slots may be null.
    return this.cache;
  }
  
  public final int getCachedCount() {
    return this.cacheCount;
  }
  
  public final boolean containsRecord(Buddy _record) {
    for (int i = 0; i < this.cacheCount; i++) {
      // The loop stops at cacheCount, so empty null slots are never dereferenced.
      if (this.cache[i].compareName(_record) == 0) {
        return true;
      }
    }
    return false;
  }
  
  public final boolean addRecord(Buddy _record, int _kind) {
    // The precondition is that the record is still KIND_USUAL and the new kind is not; otherwise
    // an Error is thrown.
    if (_record.getKind() != Buddy.KIND_USUAL) throw new Error();
    if (_kind == Buddy.KIND_USUAL) throw new Error();
    this.recordCount++;
    if (this.loadedList != null) {
      // The list is sorted by name only, so inserting before setKind does not affect the position.
      insertSorted(this.loadedList, _record);
    }    
    _record.setKind(_kind);
    // false makes writeRecord add a new store record and save its id on the Buddy.
    writeRecord(_record, false);
    return true;
  }

  public final boolean deleteRecord(Buddy _record) {
    if (!_record.isActive()) throw new Error();
    clearCache();
    this.recordCount--;
    if (this.loadedList != null) {
      this.loadedList.removeElement(_record);
    }    
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("zalvedex_cont", true, 0, false);
      // Uses the store id saved by setIndex when the record was loaded or added.
      rs.deleteRecord(_record.getIndex());
      return true;
    }
    catch (Exception _e) {
      GameEngine.get().showFatalError(null, _e);
    }
    finally {
      try {
        if (rs != null) {
          rs.closeRecordStore();
        }
      }
      catch (RecordStoreException _e2) {}
    }    
    return true;
  }

  public final void deleteAllRecords() {
    try {
      // A missing store counts as already deleted, so the state is still reset. Any other failure
      // shows a non-fatal error and returns with counts and lists untouched.
      RecordStore.deleteRecordStore("zalvedex_cont");
    }
    catch (RecordStoreNotFoundException _e1) {}
    catch (Exception _e2) {
      GameEngine.get().showError(null, _e2);
      return;
    }
    clearCache();
    this.recordCount = 0;
    if (this.loadedList != null) {
      this.loadedList.removeAllElements();
    }    
  }

  public final boolean updateRecord(Buddy _record) {
    if (!_record.isActive()) throw new Error();
    if (this.loadedList != null) {
      // Removing and then reinserting keeps name order correct after the name has changed.
      this.loadedList.removeElement(_record);
      insertSorted(this.loadedList, _record);
    }    
    writeRecord(_record, true);
    return true;
  }

  public final Vector getRecords() {
    if (this.loadedList == null) {
      this.loadedList = new Vector();  
      RecordStore rs = null;  
      RecordEnumeration re = null;
      try {
        rs = RecordStore.openRecordStore("zalvedex_cont", true, 0, false);
        // No filter or comparator is used; the order comes from insertSorted rather than from the
        // enumeration.
        re = rs.enumerateRecords(null, null, false);
        while (re.hasNextElement()) {
          int index = re.nextRecordId();
          byte[] recordBytes = rs.getRecord(index);
          Buddy record = Buddy.fromBytes(recordBytes);
          // The store id is kept on the Buddy so later update and delete calls can address the
          // record.
          record.setIndex(index);
          insertSorted(this.loadedList, record);
        }
      }
      catch (Exception _e) {
        // loadedList is already non-null, so after a failure it keeps whatever was read and later
        // calls do not reload it.
        GameEngine.get().showFatalError(null, _e);
      }
      finally {
        if (re != null) {
          re.destroy();
        }
        try {
          if (rs != null) {
            rs.closeRecordStore();
          }
        }
        catch (RecordStoreException _e2) {}
      }
    }
    return this.loadedList;
  }
  
  public final Buddy find(String _name) {
    Vector records = getRecords();
    Enumeration e = records.elements();
    while (e.hasMoreElements()) {
      Buddy record = (Buddy)e.nextElement();
      // Exact, case-sensitive match, unlike the case-insensitive sort; the first match in name
      // order is returned.
      if (_name.equals(record.getName())) {
        return record;
      }
    }
    return null;
  }

  // Adds a new record, or overwrites the existing one when _id is set.
  private static void writeRecord(Buddy _record, boolean _id) {
    RecordStore rs = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      rs = RecordStore.openRecordStore("zalvedex_cont", true, 0, false);
      // The record is serialized into memory first, so the store receives it as one byte array.
      _record.write(dos);
      dos.flush();
      byte[] recordBytes = baos.toByteArray();
      if (!_id) {
        // addRecord returns the new record id, which later setRecord and deleteRecord calls rely
        // on.
        _record.setIndex(rs.addRecord(recordBytes, 0, recordBytes.length));
      }
      else {
        rs.setRecord(_record.getIndex(), recordBytes, 0, recordBytes.length);
      }
    }
    catch (Exception _e) {
      GameEngine.get().showFatalError(null, _e);
    }
    finally {
      try {
        if (rs != null) {
          rs.closeRecordStore();
        }
      }
      catch (RecordStoreException _e2) {}
      try {
        dos.close();
      }
      catch (IOException _e2) {}
    }
  }

  // Keeps the list ordered by name, ignoring case.
  private static void insertSorted(Vector _v, Buddy _record) {
    String name = _record.getName().toLowerCase();
    int i = 0;
    Enumeration e = _v.elements();
    while (e.hasMoreElements()) {
      Buddy iterElement = (Buddy)e.nextElement();
      String iterName = iterElement.getName().toLowerCase();
      // Example: inserting "bob" into [alice, Carol] compares greater than "alice" and less than
      // "carol", so it goes at index 1. Equal names never compare below zero, so a duplicate lands
      // after existing equals.
      int compare = name.compareTo(iterName);
      if (compare < 0) {
        _v.insertElementAt(_record, i);
        return;
      }
      i++;
    }
    _v.addElement(_record);
  }

}
