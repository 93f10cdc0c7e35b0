package com.telvivel.framework;

import javax.microedition.rms.RecordStore;

/**
 * A named RMS record store, kept open while the game runs. Records are read and written by their
 * number; failures are printed and swallowed.
 */
public class RecordStorage {
	private RecordStore store;

	public static void create(String name) {
		try {
			RecordStore.openRecordStore(name, true).closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public RecordStorage(String name) {
		try {
			store = RecordStore.openRecordStore(name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int addRecord(byte[] data, int offset, int length) {
		try {
			return store.addRecord(data, offset, length);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public byte[] getRecord(int recordId) {
		try {
			return store.getRecord(recordId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setRecord(int recordId, byte[] data, int offset, int length) {
		try {
			store.setRecord(recordId, data, offset, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
