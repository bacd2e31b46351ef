/*
 * Holds the links between vaccinations and vaccination groups in a join table. Each link carries
 * its own id plus one vaccination id and one group id. Lookups by group or by vaccination return
 * every link on that side, so one vaccination can belong to several groups and one group can hold
 * several vaccinations. The table declares foreign keys to the Vaccination table and to
 * VaccinationGroup, and all reads share one private mapper to VaccinationJointInfo.
 */
package sa.gov.brivetra.eservices.vaccination.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.commons.DataBaseHelper;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationJointInfo;

public class VaccinationJoint {

    public static String TableName = "VaccinationJoint";
    public static final String JoiningIDField = "JoiningID";
    public static final String VaccinationIDField = "VaccinationID";
    public static final String VaccinationGroupIDField = "VaccinationGroupID";


    public static final String[] AllColumns = {JoiningIDField, VaccinationIDField, VaccinationGroupIDField};

    /**
     * The group reference takes its table and column names from VaccinationGroup's constants,
     * while the vaccination column name is written out literally; a rename on either side has to
     * be reflected here. SQLite checks these references only on connections where foreign key
     * support is switched on.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TableName + " (" +
            JoiningIDField + " INTEGER PRIMARY KEY, " +
            VaccinationIDField + " INTEGER, " +
            VaccinationGroupIDField + " INTEGER, " +
            "FOREIGN KEY (" + VaccinationIDField + ") REFERENCES " + Vaccination.TableName + " (VaccinationID), " +
            "FOREIGN KEY (" + VaccinationGroupIDField + ") REFERENCES " + VaccinationGroup.TableName + " (" + VaccinationGroup.VaccinationGroupIDField + ")" + ");";


    private DataBaseHelper _dbHelper;

    private VaccinationJoint(Context context) {
        _dbHelper = DataBaseHelper.getInstance(context);
    }

    /**
     * A new DAO per call; connections come from DataBaseHelper.getInstance.
     */
    public static VaccinationJoint getInstance(Context context) {
        return new VaccinationJoint(context);
    }

    public void insert(VaccinationJointInfo item) throws ParseException {

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        // The joining id is supplied by the caller, not generated. Reusing an existing id makes
        // SQLiteDatabase.insert fail and return -1, which is ignored here.
        values.put(JoiningIDField, item.getJoiningId());
        values.put(VaccinationIDField, item.getVaccinationId());
        values.put(VaccinationGroupIDField, item.getVaccinationGroupId());

        db.insert(TableName, null, values);
    }

    /**
     * Existence is judged by joining id alone, so the same vaccination-group pair under a new id
     * counts as a new link.
     */
    public boolean isExist(VaccinationJointInfo item) throws ParseException {

        return getById(item.getJoiningId()) != null;
    }

    public void delete(int vaccinationJointId) {

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        // The id is formatted into the clause, e.g. id 5 gives "JoiningID = 5". Only that one link
        // is removed; the vaccination and group rows stay.
        String where = String.format("%s = %s", JoiningIDField, vaccinationJointId);

        db.delete(TableName, where, null);
    }

    /**
     * An empty table yields an empty list, not null.
     */
    public List<VaccinationJointInfo> getAll() throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();


        List<VaccinationJointInfo> items = new ArrayList<VaccinationJointInfo>();


        Cursor cursor = db.query(TableName, AllColumns, null, null, null, null, null);


        if (cursor.moveToFirst()) {
            do {
                VaccinationJointInfo item = getItemInfo(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return items;
    }


    public VaccinationJointInfo getById(int joiningId) throws ParseException {

        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        String where = String.format("%s = %s", JoiningIDField, joiningId);
        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);
        VaccinationJointInfo item = null;
        if (cursor.moveToFirst()) {
            item = getItemInfo(cursor);
        }
        cursor.close();

        return item;
    }

    /**
     * Returns one entry per link. For example, group 2 linked to vaccinations 10 and 11 yields two
     * entries, and a group with no links yields an empty list.
     */
    public List<VaccinationJointInfo> getByGroupID(int vaccinationGroupId) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();


        List<VaccinationJointInfo> items = new ArrayList<VaccinationJointInfo>();

        String where = String.format("%s = %s", VaccinationGroupIDField, vaccinationGroupId);
        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                VaccinationJointInfo item = getItemInfo(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    /**
     * The mirror of getByGroupID: it returns every group link a vaccination has, one entry per
     * link.
     */
    public List<VaccinationJointInfo> getByVaccinationID(int vaccinationId) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        List<VaccinationJointInfo> items = new ArrayList<VaccinationJointInfo>();

        String where = String.format("%s = %s", VaccinationIDField, vaccinationId);

        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);


        if (cursor.moveToFirst()) {
            do {
                VaccinationJointInfo item = getItemInfo(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }


    public void update(VaccinationJointInfo item) throws ParseException {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(JoiningIDField, item.getJoiningId());
        values.put(VaccinationIDField, item.getVaccinationId());
        values.put(VaccinationGroupIDField, item.getVaccinationGroupId());


        // Rows are matched on the joining id, so update can change only the vaccination and group
        // ids.
        String where = String.format("%s = %s", JoiningIDField, item.getJoiningId());
        db.update(TableName, values, where, null);
    }

    public void clear() {

        SQLiteDatabase db = _dbHelper.getWritableDatabase();


        db.delete(TableName, null, null);


    }

    /**
     * Columns are looked up by name, so every caller must query with AllColumns.
     */
    private VaccinationJointInfo getItemInfo(Cursor cursor) throws ParseException {


        int joiningId = cursor.getInt(cursor.getColumnIndex(JoiningIDField));
        int vaccinationId = cursor.getInt(cursor.getColumnIndex(VaccinationIDField));
        int vaccinationGroupId = cursor.getInt(cursor.getColumnIndex(VaccinationGroupIDField));

        VaccinationJointInfo item = new VaccinationJointInfo(joiningId, vaccinationId, vaccinationGroupId);


        return item;
    }


}
