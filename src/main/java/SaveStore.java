/*
 * Keeps strings as records in one MIDP record store. openStore opens a store by name, creating it
 * if absent, and the other instance calls then work on that store until closeStore; deleteStore
 * removes a store by name. Each method catches and prints its own exceptions, so callers never get
 * an error, and a call made before any successful open fails on the null store inside its try.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveStore {

    RecordStore store;

    public void openStore(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addRecord(String value) {
        try {
            byte[] data = value.getBytes();
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records are only ever added to a new store, so record ids 1 upward give them in the order
     * they were added.
     */
    public Vector readRecords() {
        Vector records = new Vector();
        try {
            // The upper bound is read again on each pass, and an exception from getRecord ends the
            // loop with the records read so far.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                records.addElement(new String(store.getRecord(id)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    public void closeStore() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
            // no saved game: nothing to delete
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
