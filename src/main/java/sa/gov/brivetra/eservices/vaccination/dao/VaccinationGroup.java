/*
 * Stores vaccination groups (id, Arabic and English names, month number) in their own SQLite table
 * and maps rows to VaccinationGroupInfo through one private mapper. Ids come from the caller
 * rather than from SQLite, so isExist, via getById, lets callers choose between insert and update
 * for a group. Reads cover the whole table, a single id, ids whose month number is at or after a
 * given month, and a name search sorted by the current app language. clear and delete remove rows.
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
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationGroupInfo;

public class VaccinationGroup {

    public static String TableName = "VaccinationGroup";
    public static final String VaccinationGroupIDField = "VaccinationGroupID";
    public static final String ArabicNameField = "VaccinationGroupArabicName";
    public static final String EnglishNameField = "VaccinationGroupEnglishName";
    public static final String MonthNumberField = "MonthNumber";


    public static final String[] AllColumns = {VaccinationGroupIDField, ArabicNameField, EnglishNameField, MonthNumberField};

    /**
     * The id is a plain INTEGER PRIMARY KEY supplied by insert. Inserting a group whose id is
     * already stored fails in SQLite, and SQLiteDatabase.insert reports that by returning -1
     * rather than throwing; the return value is ignored here.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TableName + " (" +
            VaccinationGroupIDField + " INTEGER PRIMARY KEY, " +
            ArabicNameField + " TEXT, " +
            EnglishNameField + " TEXT, " +
            MonthNumberField + " INTEGER" + ");";


    private DataBaseHelper _dbHelper;

    private VaccinationGroup(Context context) {
        _dbHelper = DataBaseHelper.getInstance(context);
    }

    /**
     * A fresh DAO per call; every instance gets its connection through DataBaseHelper.getInstance.
     */
    public static VaccinationGroup getInstance(Context context) {
        return new VaccinationGroup(context);
    }

    public void insert(VaccinationGroupInfo item) throws ParseException {

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(VaccinationGroupIDField, item.getVaccinationGroupId());
        values.put(ArabicNameField, item.getVaccinationGroupArabicName());
        values.put(EnglishNameField, item.getVaccinationGroupEnglishName());
        values.put(MonthNumberField, item.getMonthNumber());

        db.insert(TableName, null, values);
    }

    /**
     * Only the id of item is compared; the names and month number play no part.
     */
    public boolean isExist(VaccinationGroupInfo item) throws ParseException {

        return getById(item.getVaccinationGroupId()) != null;
    }

    public void delete(int vaccinationGroupId) {

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        // The id is formatted into the clause, e.g. id 3 becomes "VaccinationGroupID = 3". If no
        // row matches, the table is left unchanged.
        String where = String.format("%s = %s", VaccinationGroupIDField, vaccinationGroupId);

        db.delete(TableName, where, null);
    }

    /**
     * Returns an empty list, not null, when the table is empty.
     */
    public List<VaccinationGroupInfo> getAll() throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();


        List<VaccinationGroupInfo> items = new ArrayList<VaccinationGroupInfo>();


        Cursor cursor = db.query(TableName, AllColumns, null, null, null, null, null);


        if (cursor.moveToFirst()) {
            do {
                VaccinationGroupInfo item = getItemInfo(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return items;
    }

    public VaccinationGroupInfo getById(int vaccinationGroupId) throws ParseException {

        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        String where = String.format("%s = %s", VaccinationGroupIDField, vaccinationGroupId);
        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);
        VaccinationGroupInfo item = null;
        // The id is the primary key, so at most one row can match; null means no such group is
        // stored.
        if (cursor.moveToFirst()) {
            item = getItemInfo(cursor);
        }
        cursor.close();

        return item;
    }

    /**
     * Fetches ids only, not full groups. The test is >=, so later groups are included: with month
     * numbers 2, 4 and 6 stored, month 4 yields the ids of the 4 and 6 groups.
     */
    public List<Integer> getByMonthNumber(int month) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        List<Integer> vaccinationGroupIds = new ArrayList<>();
        String where = String.format("%s >= %s", MonthNumberField, month);
        Cursor cursor = db.query(TableName, new String[]{VaccinationGroupIDField}, where, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // Index 0 is the id because the projection holds only that column.
                int vaccinationGroupId = cursor.getInt(0);
                vaccinationGroupIds.add(vaccinationGroupId);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return vaccinationGroupIds;
    }


    public void update(VaccinationGroupInfo item) throws ParseException {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(VaccinationGroupIDField, item.getVaccinationGroupId());
        values.put(ArabicNameField, item.getVaccinationGroupArabicName());
        values.put(EnglishNameField, item.getVaccinationGroupEnglishName());
        values.put(MonthNumberField, item.getMonthNumber());


        // The id is both written and used to find the row, so update never changes a group's id.
        // An unknown id updates nothing.
        String where = String.format("%s = %s", VaccinationGroupIDField, item.getVaccinationGroupId());
        db.update(TableName, values, where, null);
    }

    public List<VaccinationGroupInfo> search(String filter) throws ParseException {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        List<VaccinationGroupInfo> items = new ArrayList<VaccinationGroupInfo>();

        // Builds a clause with two LIKE placeholders, one per name column, so a match in either
        // language counts. The filter is wrapped in % on both sides, so it matches anywhere in a
        // name.
        StringBuilder where = new StringBuilder();

        // the filter is bound as an argument so it cannot alter the query
        String pattern = "%" + filter + "%";
        where.append("( " + ArabicNameField + " like ?");
        where.append(" or ");
        where.append(EnglishNameField + " like ? )");

        // Sort order follows the language the app reports: Arabic names when it is Arabic, English
        // names for any other language.
        String orderField = Locale.getCurrentLanguage(_dbHelper._appContext) == Locale.Language.Arabic ? ArabicNameField : EnglishNameField;
        // The same pattern is bound to both placeholders, in the order they appear in the clause.
        Cursor cursor = db.query(TableName, AllColumns, where.toString(), new String[]{pattern, pattern}, null, null, orderField + " ASC");
        if (cursor.moveToFirst()) {
            do {
                VaccinationGroupInfo item = getItemInfo(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public void clear() {

        SQLiteDatabase db = _dbHelper.getWritableDatabase();


        db.delete(TableName, null, null);


    }

    /**
     * Reads columns by name, so it works for any cursor that carries all four columns; getAll,
     * getById and search all query AllColumns.
     */
    private VaccinationGroupInfo getItemInfo(Cursor cursor) throws ParseException {


        int groupId = cursor.getInt(cursor.getColumnIndex(VaccinationGroupIDField));
        String arabicName = cursor.getString(cursor.getColumnIndex(ArabicNameField));
        String englishName = cursor.getString(cursor.getColumnIndex(EnglishNameField));
        int monthNumber = cursor.getInt(cursor.getColumnIndex(MonthNumberField));

        VaccinationGroupInfo item = new VaccinationGroupInfo(groupId, arabicName, englishName, monthNumber);


        return item;
    }
}
