/*
 * Persists one Charge in record 1 of a record store named "dcn" plus name plus version. The store
 * is created on demand, writable by any suite. The record starts with the charge's version int.
 * The remaining fields follow only when that version is below the version argument, and load reads
 * them under the same test. Every failure is printed and reported as null or no write.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {
	/**
	 * Returns null when the store cannot be opened. Both callers then do nothing.
	 */
	private static RecordStore openStore(String name, int version) {
		RecordStore store = null;
		try {
			StringBuffer buffer;
			(buffer = new StringBuffer()).append("dcn").append(name).append(version);
			store = RecordStore.openRecordStore(buffer.toString(), true, 1, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return store;
	}

	/**
	 * Returns null for a missing store, an empty store or a read error. When the stored version is
	 * not below the requested one, only the version is filled in.
	 */
	public static Charge load(String name, int version) {
		RecordStore store;
		if ((store = openStore(name, version)) == null) {
			return null;
		}
		try {
			if (store.getNumRecords() == 0) {
				return null;
			}
			byte[] data = new byte[store.getRecordSize(1)];
			int length = store.getRecord(1, data, 0);
			ByteArrayInputStream byteInput = new ByteArrayInputStream(data, 0, length);
			DataInputStream input = new DataInputStream(byteInput);
			Charge charge = new Charge();
			charge.version = input.readInt();
			if (charge.version < version) {
				// A 4-byte record holds only the version, so the field block is read only from
				// longer records.
				if (data.length > 4) {
					charge.price = input.readInt();
					charge.confirmText = input.readUTF();
					charge.key = input.readUTF();
					charge.description = input.readUTF();
					charge.count = input.readInt();
					charge.firstNumber = input.readUTF();
					charge.firstContent = input.readUTF();
					charge.hasHashTag = input.readBoolean();
					charge.sentCount = input.readInt();
					charge.firstSentTime = input.readLong();
				}
			}
			byteInput.close();
			input.close();
			return charge;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The store is closed on every path, including the early empty-store return.
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Writes in the same field order that load reads. Changing one side requires changing the
	 * other.
	 */
	public static void save(Charge charge, String name, int version) {
		RecordStore store;
		if ((store = openStore(name, version)) == null) {
			return;
		}
		try {
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream output;
			(output = new DataOutputStream(byteOutput)).writeInt(charge.version);
			if (charge.version < version) {
				output.writeInt(charge.price);
				// A null string field makes writeUTF throw, and the exception is printed with
				// nothing stored.
				output.writeUTF(charge.confirmText);
				output.writeUTF(charge.key);
				output.writeUTF(charge.description);
				output.writeInt(charge.count);
				output.writeUTF(charge.firstNumber);
				output.writeUTF(charge.firstContent);
				output.writeBoolean(charge.hasHashTag);
				output.writeInt(charge.sentCount);
				output.writeLong(charge.firstSentTime);
			}
			byte[] data = byteOutput.toByteArray();
			// A new store gets record 1 from addRecord. After that, record 1 is overwritten.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
}
