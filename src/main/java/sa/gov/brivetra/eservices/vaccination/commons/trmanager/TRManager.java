package sa.gov.brivetra.eservices.vaccination.commons.trmanager;

import android.content.Context;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;

/**
 * Records pending changes per object key and table, merging each new operation with what is
 * already queued for that key.
 */
public class TRManager {
	public static void addInsertOperation(Context context, String objKey, String tableName) throws ParseException {
		// For ChildrenVaccination, every queued record for the key is dropped first, so only the
		// new Insert remains. Other tables keep their earlier records alongside it.
		if (tableName.equals(ChildrenVaccination.TableName)) {
			TransactionRecord.delete(context, objKey, tableName);
		}
		insert(context, objKey, tableName, OpCode.Insert, "");
	}

	public static void addDeleteOperation(Context context, String objKey, String tableName, String backup) throws ParseException {
		if (tableName.equals(ChildrenVaccination.TableName)) {
			// Here any queued record cancels out with the delete and nothing is left queued. A
			// Delete is recorded only when nothing was queued for the key.
			if (TransactionRecord.isExist(context, objKey, tableName)) {
				TransactionRecord.delete(context, objKey, tableName);
			} else {
				insert(context, objKey, tableName, OpCode.Delete, backup);
			}
		} else {
			// If only a Delete record is queued, neither inner branch matches and the queue is left
			// unchanged.
			if (TransactionRecord.isExist(context, objKey, tableName)) {
				//if the Insert record, delete
				if (TransactionRecord.isExist(context, objKey, tableName, OpCode.Insert.getValue())) {
					// A queued Insert followed by a delete nets to nothing, so no Delete is
					// stored.
					TransactionRecord.delete(context, objKey, tableName);
				} else if (TransactionRecord.isExist(context, objKey, tableName, OpCode.Update.getValue())
						|| TransactionRecord.isExist(context, objKey, tableName, OpCode.ServerCreate.getValue())) {
					//delete update or server-create record and create new delete record
					TransactionRecord.delete(context, objKey, tableName);
					insert(context, objKey, tableName, OpCode.Delete, backup);
				}
			} else {
				insert(context, objKey, tableName, OpCode.Delete, backup);
			}
		}
	}

	public static void addUpdateOperation(Context context, String objKey, String tableName, String backup) throws ParseException {
		// Keeps at most one Update per key: the older one is removed before the new one is
		// written.
		if (TransactionRecord.isExist(context, objKey, tableName, OpCode.Update.getValue())) {
			TransactionRecord.delete(context, objKey, tableName, OpCode.Update.getValue());
		}
		// A pending Insert already covers later edits, so no Update is added alongside it.
		if (!TransactionRecord.isExist(context, objKey, tableName, OpCode.Insert.getValue())) {
			insert(context, objKey, tableName, OpCode.Update, backup);
		}
	}

	public static void delete(Context context, String objKey, String tableName) throws ParseException {
		TransactionRecord.delete(context, objKey, tableName);
	}

	public static List<TransactionRecord> getAll(Context context) throws ParseException {
		return TransactionRecord.getAll(context);
	}

	/**
	 * Checks if this transaction exists
	 *
	 * @param context
	 * @param tableName
	 * @param opCode    (by value)
	 * @return
	 * @throws ParseException
	 */
	public static boolean isExist(Context context, String objKey, String tableName, OpCode opCode) throws ParseException {
		// The key is matched with LIKE through getAll(context, keyWord, tableName) and op codes
		// are then checked in memory. TransactionRecord.isExist with an op code compares the key
		// exactly instead.
		return TransactionRecord.isOpCodeExist(getAll(context, objKey, tableName), opCode.getValue());
	}

	/**
	 * Checks if a transaction exists (By Object Key)
	 *
	 * @param context
	 * @param objKey
	 * @param tableName
	 * @return
	 * @throws ParseException
	 */
	public static boolean isExist(Context context, String objKey, String tableName) throws ParseException {
		return TransactionRecord.isExist(context, objKey, tableName);
	}

	/**
	 * Queries all objects of this table with this operation code
	 *
	 * @param context
	 * @param tableName
	 * @param opCode
	 * @return
	 * @throws ParseException
	 */
	public static List<TransactionRecord> getAll(Context context, String tableName, OpCode opCode) throws ParseException {
		return TransactionRecord.getAll(context, tableName, opCode.getValue());
	}

	/**
	 * Queries all objects of this table that match the keyWord
	 *
	 * @param context
	 * @param keyWord
	 * @param tableName
	 * @return
	 * @throws ParseException
	 */
	public static List<TransactionRecord> getAll(Context context, String keyWord, String tableName) throws ParseException {
		return TransactionRecord.get(context, keyWord, tableName);
	}

	private static void insert(Context context, String objKey, String tableName, OpCode opCode, String backup) throws ParseException {
		createTR(objKey, tableName, opCode, backup).insert(context);
	}

	private static TransactionRecord createTR(String objKey, String tableName, OpCode opCode, String backup) {
		// The record is stamped with the current time. Its id stays 0 until it is read back from
		// the store.
		return new TransactionRecord(objKey, tableName, opCode.getValue(), backup, Calendar.getInstance().getTime());

	}


	public enum OpCode {
		Insert(1), Update(2), Delete(3), ServerCreate(4);
		private final int _value;
		private static final Map<Integer, OpCode> _map = new HashMap<Integer, OpCode>();

		static {
			// The map is filled in a static block because enum constructors run before _map is
			// assigned, so putting into it from the constructor would hit null.
			for (OpCode opCode : OpCode.values()) {
				_map.put(opCode.getValue(), opCode);
			}
		}

		OpCode(int value) {
			this._value = value;
		}

		public int getValue() {
			return _value;
		}

		public static OpCode getValue(int value) {
			// Returns null for a value with no matching constant.
			return _map.get(value);
		}
	}
}
