/*
 * Stores each child's vaccination records in the ChildrenVaccination table, one row per pair of
 * joining id and child id, and turns them back into ChildVaccinationInfo objects. Dates are
 * written as text in "yyyy-MM-dd HH:mm:ss" form and parsed back with the same pattern. The status
 * is written as whatever getVaccinationStatus returns and read back as true when above 0. Write
 * methods build ContentValues and pass them to the database from the shared DataBaseHelper. Every
 * read method runs a query, walks the cursor and maps each row through getItemInfo. Parse errors
 * from that mapping surface as ParseException on every reader.
 */
package sa.gov.brivetra.eservices.vaccination.dao;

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
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;

public class ChildrenVaccination {
    /**
     * Not final, but TABLE_CREATE concatenates it once when the class initializes, so reassigning
     * it later would redirect the queries without changing the create statement.
     */
    public static String TableName = "ChildrenVaccination";
    public static final String JoiningIDField = "JoiningID";
    public static final String ChildIDField = "ChildId";
    public static final String VaccinationActualDateField = "VaccinationActualDate";
    public static final String VaccinationDueDateField = "VaccinationDueDate";
    public static final String VaccinationStatusField = "VaccinationStatus";
    public static final String UpdatedDateTimeField = "UpdatedDateTime";

    /**
     * Used as the projection by every single-table query. getItemInfo finds columns by name, so
     * the order here does not affect mapping.
     */
    public static final String[] AllColumns =
            {JoiningIDField, ChildIDField, VaccinationActualDateField, VaccinationDueDateField, VaccinationStatusField, UpdatedDateTimeField};

    // Database creation sql statement
    public static final String TABLE_CREATE = "CREATE TABLE " + TableName +
            " (" + JoiningIDField + " INTEGER, " +
            ChildIDField + " INTEGER, " +
            VaccinationActualDateField + " TEXT, " +
            VaccinationDueDateField + " TEXT, " +
            VaccinationStatusField + " INTEGER, " +
            UpdatedDateTimeField + " TEXT, " +
            "PRIMARY KEY (" + JoiningIDField + " , " + ChildIDField + "), " +
            "FOREIGN KEY (" + JoiningIDField + ") REFERENCES " + VaccinationJoint.TableName + " (" + JoiningIDField + "), " +
            "FOREIGN KEY (" + ChildIDField + ") REFERENCES " + Children.TableName + " (" + ChildIDField + ")" +
            ");";

    /**
     * Set only in the constructor; every method opens its database through this helper.
     */
    private DataBaseHelper _dbHelper;

    private ChildrenVaccination(Context context) {
        _dbHelper = DataBaseHelper.getInstance(context);
    }

    /**
     * Builds a new DAO on each call; the only state it holds is the helper reference.
     */
    public static ChildrenVaccination getInstance(Context context) {
        return new ChildrenVaccination(context);
    }

    /**
     * The date pattern here must stay identical to the one in getItemInfo, or stored rows will not
     * parse back. If the (JoiningID, ChildId) key already exists, SQLiteDatabase.insert fails and
     * returns -1, which is discarded, so the old row stays unchanged. Check with isExist and call
     * update instead.
     */
    public void insert(ChildVaccinationInfo item) throws ParseException {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(JoiningIDField, item.getJoiningId());
        values.put(ChildIDField, item.getChildId());
        values.put(VaccinationActualDateField, CommonHelper.getDateAsString(item.getVaccinationActualDate(), "yyyy-MM-dd HH:mm:ss"));
        values.put(VaccinationDueDateField, CommonHelper.getDateAsString(item.getVaccinationDuoDate(), "yyyy-MM-dd HH:mm:ss"));
        values.put(VaccinationStatusField, item.getVaccinationStatus());
        values.put(UpdatedDateTimeField, CommonHelper.getDateAsString(item.getUpdatedDateTime(), "yyyy-MM-dd HH:mm:ss"));

        db.insert(TableName, null, values);
    }

    /**
     * Loads and parses the full row just to test for presence, so a stored date that fails to
     * parse throws here instead of returning false.
     */
    public boolean isExist(int childId, int joiningId) throws ParseException {
        ChildVaccinationInfo item = getByChildIdAndJoiningId(childId, joiningId);

        return (item != null);
    }

    /**
     * Removes the child's rows under every joining id, not just one.
     */
    public void delete(int childId) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        String where = String.format("%s = %s", ChildIDField, childId);
        db.delete(TableName, where, null);
    }

    /**
     * Re-keys every row of the old child id. For example, oldChildId 5 and newChildId 12 moves all
     * of child 5's records to child 12 without touching the other columns.
     */
    public void updateChildId(int oldChildId, int newChildId) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ChildIDField, newChildId);

        String where = String.format("%s = %s", ChildIDField, oldChildId);
        db.update(TableName, values, where, null);
    }

    /**
     * Passing true for is_online means no ChildId filter is added, so rows with any child id are
     * returned.
     */
    public List<ChildVaccinationInfo> getAll(boolean vaccinationStatus) throws ParseException {
        return getAll(vaccinationStatus, true);
    }

    /**
     * For vaccinationStatus true and is_online false, the filter becomes "VaccinationStatus = 1
     * and ChildId > 0". Rows are sorted by the due-date text. Because the stored format is
     * fixed-width and year-first, text order matches date order.
     */
    public List<ChildVaccinationInfo> getAll(boolean vaccinationStatus,boolean is_online) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        List<ChildVaccinationInfo> items = new ArrayList<ChildVaccinationInfo>();
        String where = String.format("%s = %s", VaccinationStatusField, (vaccinationStatus ? 1 : 0));

        // Offline listings leave out rows whose ChildId is 0 or negative.
        if (!is_online) where += String.format(" and %s > %s", ChildIDField, 0);

        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, VaccinationDueDateField + " ASC");
        if (cursor.moveToFirst()) {
            do {
                items.add(getItemInfo(cursor));
            } while (cursor.moveToNext());
        }
        // close the cursor
        cursor.close();

        return items;
    }

    /**
     * Applies the same filter as getAll and returns the cursor's row count without mapping the
     * rows.
     */
    public int getAllCounts(boolean vaccinationStatus,boolean is_online) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        String where = String.format("%s = %s", VaccinationStatusField, (vaccinationStatus ? 1 : 0));

        if (!is_online) where += String.format(" and %s > %s", ChildIDField, 0);

        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, VaccinationDueDateField + " ASC");

        int count = cursor.getCount();

        cursor.close();

        return count;
    }

    /**
     * Returns null when no row matches. The primary key allows at most one match, so only the
     * first row is read.
     */
    public ChildVaccinationInfo getByChildIdAndJoiningId(int childId, int joiningId) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        ChildVaccinationInfo item = null;
        String where = String.format("%s = %s AND %s = %s", ChildIDField, childId, JoiningIDField, joiningId);
        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);
        if (cursor.moveToFirst()) {
            item = getItemInfo(cursor);
        }
        // close the cursor
        cursor.close();

        return item;
    }

    /**
     * No ORDER BY is given, so rows come back in whatever order SQLite returns them.
     */
    public List<ChildVaccinationInfo> getByChildID(int childId) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        List<ChildVaccinationInfo> items = new ArrayList<ChildVaccinationInfo>();
        String where = String.format("%s = %s", ChildIDField, childId);
        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(getItemInfo(cursor));
            } while (cursor.moveToNext());
        }
        // close the cursor
        cursor.close();

        return items;
    }

    public List<ChildVaccinationInfo> getByChildID(int childId, boolean vaccinationStatus) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        // Converts the flag to the 1/0 form that the status filter compares against.
        int Status = vaccinationStatus ? 1 : 0;

        List<ChildVaccinationInfo> items = new ArrayList<ChildVaccinationInfo>();
        String where = String.format("%s = %s AND %s = %s", ChildIDField, childId, VaccinationStatusField, Status);
        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(getItemInfo(cursor));
            } while (cursor.moveToNext());
        }
        // close the cursor
        cursor.close();

        return items;
    }

    /**
     * Joins with VaccinationJoint so rows can be filtered by group; the two ids are bound as
     * arguments. SELECT * also returns the joint table's columns, and JoiningID appears in both
     * tables. The join condition makes both equal, so getItemInfo reads the same value whichever
     * index getColumnIndex picks.
     */
    public List<ChildVaccinationInfo> getAllByChildIdAndGroupId(int ChildId, int GroupId) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        List<ChildVaccinationInfo> items = new ArrayList<ChildVaccinationInfo>();
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT * FROM ");
        sql.append("ChildrenVaccination CH ");
        sql.append("INNER JOIN ");
        sql.append("VaccinationJoint VJ ");
        sql.append("ON CH.JoiningID = VJ.JoiningID ");
        sql.append("WHERE CH.ChildId = ? ");
        sql.append("AND VJ.VaccinationGroupID = ?");

        Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(ChildId), String.valueOf(GroupId)});
        if (cursor.moveToFirst()) {
            do {
                items.add(getItemInfo(cursor));
            } while (cursor.moveToNext());
        }
        // close the cursor
        cursor.close();

        return items;
    }

    /**
     * Returns every status-0 row with no ChildId filter and no ordering, unlike getAll(false,
     * false), which filters and sorts by due date.
     */
    public List<ChildVaccinationInfo> getAllWaitingVaccinations() throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        List<ChildVaccinationInfo> items = new ArrayList<ChildVaccinationInfo>();
        String where = String.format("%s = %s", VaccinationStatusField, 0);
        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(getItemInfo(cursor));
            } while (cursor.moveToNext());
        }
        // close the cursor
        cursor.close();

        return items;
    }

    /**
     * Finds the row by the item's own ChildId and JoiningId, so this cannot change a key; use
     * updateChildId for that. When no row matches, nothing changes and nothing is inserted.
     */
    public void update(ChildVaccinationInfo item) throws ParseException {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(JoiningIDField, item.getJoiningId());
        values.put(ChildIDField, item.getChildId());
        values.put(VaccinationActualDateField, CommonHelper.getDateAsString(item.getVaccinationActualDate(), "yyyy-MM-dd HH:mm:ss"));
        values.put(VaccinationDueDateField, CommonHelper.getDateAsString(item.getVaccinationDuoDate(), "yyyy-MM-dd HH:mm:ss"));
        values.put(VaccinationStatusField, item.getVaccinationStatus());
        values.put(UpdatedDateTimeField, CommonHelper.getDateAsString(item.getUpdatedDateTime(), "yyyy-MM-dd HH:mm:ss"));

        String where = String.format("%s = %s AND %s = %s", ChildIDField, item.getChildId(), JoiningIDField, item.getJoiningId());
        db.update(TableName, values, where, null);
    }

    /**
     * Deletes every row in the table.
     */
    public void clear() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.delete(TableName, null, null);
    }

    /**
     * A status above 0 reads back as true, matching the 1/0 written on insert and update.
     */
    private ChildVaccinationInfo getItemInfo(Cursor cursor) throws ParseException {
        int joiningId = cursor.getInt(cursor.getColumnIndex(JoiningIDField));
        int childId = cursor.getInt(cursor.getColumnIndex(ChildIDField));
        // Parsed with the same pattern used for writing. A value in any other form makes
        // CommonHelper.getDate throw ParseException, which ends the whole read.
        Date vaccinationActualDate = CommonHelper.getDate(cursor.getString(cursor.getColumnIndex(VaccinationActualDateField)), "yyyy-MM-dd HH:mm:ss");
        Date vaccinationDueDate = CommonHelper.getDate(cursor.getString(cursor.getColumnIndex(VaccinationDueDateField)), "yyyy-MM-dd HH:mm:ss");
        int status = cursor.getInt(cursor.getColumnIndex(VaccinationStatusField));
        boolean vaccinationStatus = status > 0;
        Date updatedDateTime = CommonHelper.getDate(cursor.getString(cursor.getColumnIndex(UpdatedDateTimeField)), "yyyy-MM-dd HH:mm:ss");

        return new ChildVaccinationInfo(joiningId, childId, vaccinationActualDate, vaccinationDueDate, vaccinationStatus, updatedDateTime);
    }
}
