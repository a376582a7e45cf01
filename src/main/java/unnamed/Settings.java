/*
 * Keeps small values in MIDP record stores, one store per key, with record numbers starting at 1.
 * The long and int loads decode the bytes from the byte[] load. The long and int saves encode with
 * DataOutputStream and pass the bytes to the byte[] save. A load never creates a store, and any
 * absence or error gives back the default.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 存档: one record store per key, holding long, int or byte[] values under record numbers 1, 2, ...
 * A value that is missing or unreadable reads back as the given default.
 */
public final class Settings {

	public static boolean exists(String key) {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A record shorter than eight bytes, such as one saved as an int, makes readLong throw, so def
	 * is returned.
	 */
	public static long load(String key, long def, int rec) {
		byte[] data = load(key, (byte[]) null, rec);
		try {
			return data == null ? def : new DataInputStream(new ByteArrayInputStream(data)).readLong();
		} catch (Exception e) {
			return def;
		}
	}

	public static int load(String key, int def, int rec) {
		byte[] data = load(key, (byte[]) null, rec);
		try {
			return data == null ? def : new DataInputStream(new ByteArrayInputStream(data)).readInt();
		} catch (Exception e) {
			return def;
		}
	}

	public static byte[] load(String key, byte[] def, int rec) {
		// Checking first means an unknown key returns def without opening a store, which would
		// throw when opened with false.
		if (!exists(key)) {
			return def;
		}
		try {
			RecordStore store = RecordStore.openRecordStore(key, false);
			byte[] data = rec <= store.getNumRecords() ? store.getRecord(rec) : null;
			store.closeRecordStore();
			return data == null ? def : data;
		} catch (Exception e) {
			return def;
		}
	}

	public static void save(String key, long value, int rec) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeLong(value);
		} catch (Exception e) {
		}
		save(key, bytes.toByteArray(), rec);
	}

	public static void save(String key, int value, int rec) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeInt(value);
		} catch (Exception e) {
		}
		save(key, bytes.toByteArray(), rec);
	}

	public static void save(String key, byte[] value, int rec) {
		try {
			RecordStore store = RecordStore.openRecordStore(key, true);
			// Pads with empty records so setRecord has a target: saving to record 3 of a new store
			// adds records 1, 2 and 3, then overwrites 3.
			while (store.getNumRecords() < rec) {
				store.addRecord(null, 0, 0);
			}
			store.setRecord(rec, value, 0, value.length);
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("save " + key + ": " + e);
		}
	}
}
