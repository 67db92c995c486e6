/*
 * Static helpers for MIDP record stores. Each method opens the named store, does one read or
 * write, and closes it in a finally block through closeStore, which ignores close failures. Reads
 * open the store with createIfNecessary false, so a missing store or any other exception returns
 * the caller's fallback. Ints are stored as four big-endian bytes each.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
  private static void closeStore(RecordStore recordStore) {
    try {
      if (recordStore != null) {
        recordStore.closeRecordStore();
        return;
      }
    } catch (Exception ex) {
      return;
    }
  }

  public static boolean hasRecords(String name) {
    RecordStore recordStore = null;
    try {
      // A missing store throws here, so the method reports false instead of failing.
      recordStore = RecordStore.openRecordStore(name, false);
      return recordStore.getNumRecords() > 0;
    } catch (Exception ex) {
      return false;
    } finally {
      closeStore(recordStore);
    }
  }

  public static int[] readIntRecord(String name, int[] fallback, int recordId) {
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(name, false);
      byte[] bytes = recordStore.getRecord(recordId);
      int[] values = new int[bytes.length / 4];
      // big-endian: four bytes per int
      for (int i = 0; i < fallback.length; i++) {
        for (int j = 0; j < 4; j++) {
          // Example: bytes 00 00 01 02 give (1 << 8) | 2 = 258. The & 255 stops negative bytes
          // from sign-extending into the higher bits.
          values[i] |= (bytes[(i << 2) + j] & 255) << (24 - (j << 3));
        }
      }
      return values;
    } catch (Exception ex) {
      return fallback;
    } finally {
      closeStore(recordStore);
    }
  }

  public static byte[] readByteRecord(String name, byte[] fallback, int recordId) {
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(name, false);
      return recordStore.getRecord(1);
    } catch (Exception ex) {
      return fallback;
    } finally {
      closeStore(recordStore);
    }
  }

  public static byte readByteValue(String name, byte fallback, int recordId) {
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(name, false);
      // The record is read as text and parsed as a decimal byte, so "12" gives 12; non-numeric or
      // out-of-range text returns fallback.
      return Byte.parseByte(new String(recordStore.getRecord(recordId)));
    } catch (Exception ex) {
      return fallback;
    } finally {
      closeStore(recordStore);
    }
  }

  public static void writeIntRecord(String name, int[] source, int recordId) {
    RecordStore recordStore = null;
    byte[] bytes = new byte[source.length << 2];
    // big-endian: four bytes per int
    for (int i = 0; i < source.length; i++) {
      for (int j = 0; j < 4; j++) {
        // Shifting left by 8*j moves byte j (counted from the most significant) to the top, and
        // >>> 24 brings it down. For 0x01020304 and j = 1 this yields 0x02.
        bytes[(i << 2) + j] |= source[i] << (j << 3) >>> 24;
      }
    }
    try {
      recordStore = RecordStore.openRecordStore(name, true);
      // Record ids in a store start at 1 and rise by one per add. For an empty store and recordId
      // 3, the loop adds two empty records and the data lands at id 3. An existing id is
      // overwritten in place.
      if (recordStore.getNumRecords() < recordId) {
        // pad with empty records so the new one lands at recordId
        for (int i = recordStore.getNumRecords(); i < recordId - 1; i++) {
          recordStore.addRecord(null, 0, 0);
        }
        recordStore.addRecord(bytes, 0, bytes.length);
      } else {
        recordStore.setRecord(recordId, bytes, 0, bytes.length);
      }
    } catch (Exception ex) {
      return;
    } finally {
      closeStore(recordStore);
    }
  }
}
