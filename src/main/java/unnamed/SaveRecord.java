package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Helper class for persisting game data using RecordStore.
 */
public abstract class SaveRecord {
    private String saveName;
    /**
     * Id of the record last loaded or added; save overwrites this id and adds a new record if the
     * id is not valid.
     */
    private int recordId;

    public SaveRecord() {
        initDefaults();
    }

    /** Set the name used to open/create the record store. */
    public final void setSaveName(String name) {
        this.saveName = name;
    }

    /** Load data from the RMS record into this object. */
    public final void load() {
        try {
            RecordStore rs = RecordStore.openRecordStore(saveName, false);
            byte[] data;
            try {
                // Uses whichever record the enumeration returns first, so the store is expected to
                // hold one record.
                RecordEnumeration en = rs.enumerateRecords(null, null, true);
                recordId = en.nextRecordId();
                data = rs.getRecord(recordId);
            } finally {
                rs.closeRecordStore();
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            readState(dis);
            dis.close();
            bais.close();
        } catch (Throwable t) {
            // Any failure, including a missing store, is thrown on unchanged and not wrapped.
            throw rethrowUnchecked(t);
        }
    }

    /** Save the current state of this object into the RMS record. */
    public final void save() {
        try {
            RecordStore rs = RecordStore.openRecordStore(saveName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            writeState(dos);

            // Bytes are taken before flush; this relies on DataOutputStream writing straight
            // through to the byte array.
            byte[] data = baos.toByteArray();

            dos.flush();
            dos.close();
            baos.close();

            try {
                rs.setRecord(recordId, data, 0, data.length);
                Log.log("Meng-update nama di handset");
            } catch (InvalidRecordIDException e) {
                recordId = rs.addRecord(data, 0, data.length);
                Log.log("Buat nama yang baru");
            }
            rs.closeRecordStore();
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /** Subclasses should initialize default field values. */
    public abstract void initDefaults();

    /** Subclasses should write their state to the given DataOutputStream. */
    public abstract void writeState(DataOutputStream out) throws IOException;

    /** Subclasses should read their state from the given DataInputStream. */
    public abstract void readState(DataInputStream in) throws IOException;

    /** Rethrows any throwable, checked or not, without wrapping it. */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception pass through a method that does not declare
        // it; the return type exists only so callers can write "throw".
        throw (T) thrown;
    }
}
