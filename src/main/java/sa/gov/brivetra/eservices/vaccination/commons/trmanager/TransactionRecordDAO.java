/*
 * Keeps queued operation records in one SQLite table and turns its rows back into
 * TransactionRecord objects. Every method asks the shared DataBaseHelper for a database, runs one
 * query, insert, update or delete, and closes any cursor it opened before returning. Dates are
 * written as text in the pattern "yyyy-MM-dd HH:mm:ss" by insert and update and parsed back with
 * the same pattern in getItemInfo, so the pattern must change in all three places together.
 * Lookups by object key come in two kinds: the methods that also take an opCode match the key
 * exactly, while the list get, the two-argument isExist and the two-argument delete match it with
 * LIKE.
 */
package sa.gov.brivetra.eservices.vaccination.commons.trmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.commons.DataBaseHelper;

public class TransactionRecordDAO {
    // Database table
    public static String TableName = "TransactionRecord";

    public static final String IDField = "_id";
    public static final String ObjectKeyField = "ObjectKey";
    public static final String TableNameField = "TableName";
    public static final String OpCodeField = "OpCode";
    public static final String RecordBackupField = "RecordBackup";
    public static final String CreatedDateTimeField = "CreatedDateTime";

    /**
     * Every query projects all six columns because getItemInfo reads each one by name; a column
     * left out here would give getColumnIndex a result of -1 there.
     */
    public static final String[] AllColumns = {IDField, ObjectKeyField, TableNameField, OpCodeField, RecordBackupField, CreatedDateTimeField};

    /**
     * _id is filled in by SQLite on insert, which is why insert and update never write it.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TableName + " (" +
            IDField + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ObjectKeyField + " TEXT, " +
            TableNameField + " TEXT, " +
            OpCodeField + " INTEGER, " +
            RecordBackupField + " TEXT, " +
            CreatedDateTimeField + " DATETIME);";
    private DataBaseHelper _dbHelper;

    /**
     * The only state is the helper reference, so any number of DAO instances work on the same
     * database.
     */
    private TransactionRecordDAO(Context context) {
        _dbHelper = DataBaseHelper.getInstance(context);
    }

    /**
     * Builds a new DAO on each call instead of caching one; callers such as TransactionRecord call
     * this once per operation.
     */
    public static TransactionRecordDAO getInstance(Context context) {
        return new TransactionRecordDAO(context);
    }

    /**
     * Inserts a record
     *
     * @param item
     * @throws ParseException
     */
    public void insert(TransactionRecord item) throws ParseException {
        // The row id that database.insert returns is discarded, so item keeps whatever id it had;
        // callers must query again to learn the new _id.
        SQLiteDatabase database = _dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ObjectKeyField, item.getObjectKey());
        values.put(TableNameField, item.getTableName());
        values.put(OpCodeField, item.getOpCode());
        values.put(RecordBackupField, item.getBackup());
        values.put(CreatedDateTimeField, CommonHelper.getDateAsString(item.getCreatedDate(), "yyyy-MM-dd HH:mm:ss"));
        database.insert(TableName, null, values);
    }

    /**
     * Checks if this transaction record exists
     *
     * @param objectKey
     * @param tableName
     * @return
     * @throws ParseException
     */
    public boolean isExist(String objectKey, String tableName) throws ParseException {
        // Goes through the LIKE query, so '%' and '_' in objectKey act as wildcards: a key of
        // "A_1" also counts rows keyed "AB1". SQLite's LIKE also ignores ASCII case by default.
        return get(objectKey, tableName).size() > 0;
    }

    /**
     * Checks if this transaction record exists
     *
     * @param objectKey
     * @param opCode
     * @return
     * @throws ParseException
     */
    public boolean isExist(String objectKey, String tableName, int opCode) throws ParseException {
        // Exact match on key and table plus the given op code; true when at least one row exists.
        return get(objectKey, tableName, opCode) != null;
    }

    /**
     * Queries all TR
     *
     * @return a list of transaction record
     */
    public List<TransactionRecord> getAll() throws ParseException {
        SQLiteDatabase database = _dbHelper.getReadableDatabase();
        List<TransactionRecord> items = new ArrayList<>();
        // Sorting by the autoincrement _id returns records in the order they were inserted, oldest
        // first.
        Cursor cursor = database.query(TableName, AllColumns, null, null, null, null, IDField + " asc");
        if (cursor.moveToFirst()) {
            do {
                TransactionRecord item = getItemInfo(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Gets all records of this table with this operation code
     * @param tableName
     * @param opCode
     * @return
     */
    public List<TransactionRecord> getAll(String tableName, int opCode) throws ParseException {
        SQLiteDatabase database = _dbHelper.getReadableDatabase();
        List<TransactionRecord> items = new ArrayList<>();
        // The op code is an int, so it is written into the SQL text directly, while the table name
        // is bound as an argument; for table "X" and op code 2 the clause is "TableName = ? AND
        // OpCode = 2" with "X" bound to the placeholder.
        String whereClause = String.format("%s = ? AND %s = %s", TableNameField, OpCodeField, opCode);
        String[] whereArgs = {String.valueOf(tableName)};
        Cursor cursor = database.query(TableName, AllColumns, whereClause, whereArgs, null, null, IDField + " asc");
        if (cursor.moveToFirst()) {
            do {
                TransactionRecord item = getItemInfo(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Queries a record by object key, table and operation code
     *
     * @param objectKey
     * @param tableName
     * @param opCode
     * @return
     * @throws ParseException
     */
    public TransactionRecord get(String objectKey, String tableName, int opCode) throws ParseException {
        SQLiteDatabase database = _dbHelper.getReadableDatabase();
        TransactionRecord item = null;
        // The query has no ORDER BY, so when several rows match, the one read from moveToFirst is
        // whichever SQLite returns first; null comes back when none match.
        String whereClause = String.format("%s = ? AND %s = ? AND %s = %s", ObjectKeyField, TableNameField, OpCodeField, opCode);
        String[] whereArgs = {String.valueOf(objectKey), String.valueOf(tableName)};
        Cursor cursor = database.query(TableName, AllColumns, whereClause, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            item = getItemInfo(cursor);
        }
        cursor.close();
        return item;
    }

    /**
     * Gets all records of this table whose object key matches the pattern
     *
     * @param objectKey
     * @param tableName
     * @return
     */
    public List<TransactionRecord> get(String objectKey, String tableName) throws ParseException {
        SQLiteDatabase database = _dbHelper.getReadableDatabase();
        List<TransactionRecord> items = new ArrayList<>();
        // Unlike the opCode variant, the key is compared with LIKE, with the same wildcard and
        // case rules as the two-argument isExist.
        String whereClause = String.format("%s LIKE ? AND %s = ?", ObjectKeyField, TableNameField);
        String[] whereArgs = {String.valueOf(objectKey), String.valueOf(tableName)};
        Cursor cursor = database.query(TableName, AllColumns, whereClause, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                TransactionRecord item = getItemInfo(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Gets this record by Id
     *
     * @param id
     * @return
     * @throws ParseException
     */
    public TransactionRecord getById(int id) throws ParseException {
        SQLiteDatabase database = _dbHelper.getReadableDatabase();
        TransactionRecord item = null;
        // Returns null when no row has this id.
        String whereClause = String.format("%s = %s", IDField, id);
        Cursor cursor = database.query(TableName, AllColumns, whereClause, null, null, null, null);
        if (cursor.moveToFirst()) {
            item = getItemInfo(cursor);
        }
        cursor.close();
        return item;
    }

    /**
     * Deletes ALL records of this table whose object key matches the pattern
     *
     * @param objectKey
     */
    public void delete(String objectKey, String tableName) {
        SQLiteDatabase database = _dbHelper.getWritableDatabase();
        // Removes rows of every op code for each key that LIKE matches, so one call can clear an
        // Insert, Update and Delete record for the same object together.
        String whereClause = String.format("%s LIKE ? AND %s = ?", TransactionRecordDAO.ObjectKeyField, TransactionRecordDAO.TableNameField);
        String[] whereArgs = {String.valueOf(objectKey), String.valueOf(tableName)};
        database.delete(TableName, whereClause, whereArgs);
    }

    /**
     * Deletes specific Operation Code record
     *
     * @param objectKey
     * @param tableName
     * @param opCode
     */
    public void delete(String objectKey, String tableName, int opCode) {
        SQLiteDatabase database = _dbHelper.getWritableDatabase();
        // Exact key match, removing only rows with this op code and leaving the key's other
        // records in place.
        String whereClause = String.format("%s = ? AND %s = ? AND %s = %s", TransactionRecordDAO.ObjectKeyField, TransactionRecordDAO.TableNameField, OpCodeField, opCode);
        String[] whereArgs = {String.valueOf(objectKey), String.valueOf(tableName)};
        database.delete(TableName, whereClause, whereArgs);
    }

    /**
     * Deletes specific record by ID
     *
     * @param id
     */
    public void delete(int id) {
        SQLiteDatabase database = _dbHelper.getWritableDatabase();
        // An id with no row deletes nothing and raises no error.
        String whereClause = String.format("%s = %s", IDField, id);
        database.delete(TableName, whereClause, null);
    }

    /**
     * Updates a TransactionRecord
     *
     * @param item
     * @throws ParseException
     */
    public void update(TransactionRecord item) throws ParseException {
        SQLiteDatabase database = _dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ObjectKeyField, item.getObjectKey());
        values.put(TableNameField, item.getTableName());
        values.put(OpCodeField, item.getOpCode());
        values.put(RecordBackupField, item.getBackup());
        values.put(CreatedDateTimeField, CommonHelper.getDateAsString(item.getCreatedDate(), "yyyy-MM-dd HH:mm:ss"));
        // Rewrites every column except _id on the row whose _id equals item.getId(); an item whose
        // id was never set keeps 0, which matches no autoincrement row, so nothing changes.
        String whereClause = String.format("%s = %s", IDField, item.getId());
        database.update(TableName, values, whereClause, null);
    }

    /**
     * Clears transaction record table
     */
    public void clear() {
        SQLiteDatabase database = _dbHelper.getWritableDatabase();
        // A null where clause makes SQLite delete every row in the table.
        database.delete(TableName, null, null);
    }

    /**
     * Gets the item as a TransactionRecord DTO
     *
     * @param cursor
     * @return
     * @throws ParseException
     */
    private TransactionRecord getItemInfo(Cursor cursor) throws ParseException {
        // Columns are read by name, so their order in AllColumns does not matter here.
        int id = cursor.getInt(cursor.getColumnIndex(IDField));
        String objectKey = cursor.getString(cursor.getColumnIndex(ObjectKeyField));
        String tableName = cursor.getString(cursor.getColumnIndex(TableNameField));
        int opCode = cursor.getInt(cursor.getColumnIndex(OpCodeField));
        String backup = cursor.getString(cursor.getColumnIndex(RecordBackupField));
        // Parsing uses the same pattern insert wrote with, and a ParseException from
        // CommonHelper.getDate is passed on to every query method that calls this one.
        Date createdDate = CommonHelper.getDate(cursor.getString(cursor.getColumnIndex(CreatedDateTimeField)), "yyyy-MM-dd HH:mm:ss");
        TransactionRecord tr = new TransactionRecord(objectKey, tableName, opCode, backup, createdDate);
        // The constructor takes no id, so the row's _id is set afterwards; without this, update
        // and delete(int) on the returned object would target id 0.
        tr.setId(id);
        return tr;
    }
}
