package sa.gov.brivetra.eservices.vaccination.commons.trmanager;

import android.content.Context;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * In-memory form of one row of the TransactionRecord table.
 */
public class TransactionRecord {
    private int _id;
    private String _objectKey;
    private String _tableName;
    private int _opCode;
    private String _backup;
    private Date _createdDate;

    /**
     * The id is not a parameter; it stays 0 until setId is called with the stored row's id.
     */
    public TransactionRecord(String objectKey, String tableName, int opCode, String backup, Date createdDateTime) {
        _objectKey = objectKey;
        _tableName = tableName;
        _opCode = opCode;
        _backup = backup;
        _createdDate = createdDateTime;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public String getObjectKey() {
        return _objectKey;
    }

    public void setObjectKey(String objectKey) {
        this._objectKey = objectKey;
    }

    public String getTableName() {
        return _tableName;
    }

    public int getOpCode() {
        return _opCode;
    }

    public Date getCreatedDate() {
        return _createdDate;
    }

    public String getBackup() {
        return _backup;
    }

    /**
     * Inserts this transaction history
     *  @param context
     */
    public void insert(Context context) throws ParseException {
        // A new DAO is created on every call, here and in every other method of this class.
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        dao.insert(this);
    }

    /**
     * Updates this transaction record
     *  @param context
     */
    public void update(Context context) throws ParseException {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        dao.update(this);
    }

    /**
     * Deletes this transaction record
     *  @param context
     */
    public void delete(Context context) throws ParseException {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        // Deletes by id, so this only removes a row when the instance came from the store. A fresh
        // instance has id 0, which matches nothing because AUTOINCREMENT ids start at 1.
        dao.delete(this.getId());
    }

    /**
     * Checks if this transaction exists
     *  @param context
     * @return
     */
    public boolean isExist(Context context) throws ParseException {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        // This instance's op code is ignored: the result is true if any queued row for the key
        // exists, with the key matched by LIKE.
        return dao.isExist(this.getObjectKey(), this.getTableName());
    }

    /**
     * Checks if a transaction exists (By Object Key)
     *
     * @param context
     * @return
     * @throws ParseException
     */
    public static boolean isExist(Context context, String objectKey, String tableName) throws ParseException {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        // The object key is treated as a LIKE pattern, and any op code counts.
        return dao.isExist(objectKey, tableName);
    }

    /**
     * Checks if a transaction exists (by opCode)
     *
     * @param context
     * @return
     * @throws ParseException
     */
    public static boolean isExist(Context context, String objectKey, String tableName, int opCode) throws ParseException {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        // Exact key match, filtered by op code.
        return dao.isExist(objectKey, tableName, opCode);
    }

    /**
     * Deletes all transaction records of this object key in this table
     *
     * @param context
     * @throws ParseException
     */
    public static void delete(Context context, String objectKey, String tableName) throws ParseException {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        // Removes every op code for the key. The key is matched with LIKE, so wildcards in it
        // widen the match.
        dao.delete(objectKey, tableName);
    }

    /**
     * Deletes specific record
     *
     * @param context
     * @throws ParseException
     */
    public static void delete(Context context, String objectKey, String tableName, int opCode) throws ParseException {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        // Exact key match; only rows with this op code are removed.
        dao.delete(objectKey, tableName, opCode);
    }

    /**
     * Deletes the transaction record with this id
     *
     * @param context
     * @param id
     */
    public static void delete(Context context, int id) {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        dao.delete(id);
    }

    /**
     * Queries the object in this table that match the keyWord with this OpCode
     *
     * @param context
     * @param keyWord
     * @param tableName
     * @param opCode
     * @return
     * @throws ParseException
     */
    public static TransactionRecord get(Context context, String keyWord, String tableName, int opCode) throws ParseException {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        // Returns the first matching row, or null when there is none. With several matches, which
        // one comes first is not fixed.
        return dao.get(keyWord, tableName, opCode);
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
    public static List<TransactionRecord> get(Context context, String keyWord, String tableName) throws ParseException {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        // The key is matched with LIKE. The result is an empty list when nothing matches.
        return dao.get(keyWord, tableName);
    }

    /**
     * Queries all transaction history
     *
     * @param context
     * @return
     * @throws ParseException
     */
    public static List<TransactionRecord> getAll(Context context) throws ParseException {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        // Rows come back in id order, which is insertion order.
        return dao.getAll();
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
    public static List<TransactionRecord> getAll(Context context, String tableName, int opCode) throws ParseException {
        TransactionRecordDAO dao = TransactionRecordDAO.getInstance(context);
        return dao.getAll(tableName, opCode);
    }

    /**
     * An empty list gives false; a null list throws NullPointerException.
     */
    public static boolean isOpCodeExist(List<TransactionRecord> trList, int opCode) {
        for (TransactionRecord tr : trList) {
            if (tr.getOpCode() == opCode)
                return true;
        }
        return false;
    }
}
