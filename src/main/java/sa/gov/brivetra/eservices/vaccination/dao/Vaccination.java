/*
 * Stores vaccinations in the Vaccination table, keyed by the pair of vaccination id and group id,
 * with an Arabic and an English name. Writes turn VaccinationInfo into ContentValues. Each read
 * maps cursor rows back through getItemInfo. search matches both name columns and sorts by
 * whichever column fits the language that Locale reports for the helper's app context.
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
import sa.gov.brivetra.eservices.vaccination.model.VaccinationInfo;

public class Vaccination {
    /**
     * Not final, but TABLE_CREATE concatenates it once at class initialization, so a later
     * reassignment would change the queries and not the create statement.
     */
    public static String TableName = "Vaccination";
    public static final String VaccinationIDField = "VaccinationID";
    public static final String VaccinationGroupIDField = "VaccinationGroupID";
    public static final String ArabicNameField = "VaccinationGroupArabicName";
    /**
     * Despite the group-style names, these two columns hold the vaccination's own names, taken
     * from getVaccinationArabicName and getVaccinationEnglishName.
     */
    public static final String EnglishNameField = "VaccinationGroupEnglishName";

    public static final String[] AllColumns =
            {VaccinationIDField, VaccinationGroupIDField, ArabicNameField, EnglishNameField};

    // Database creation sql statement
    public static final String TABLE_CREATE = "CREATE TABLE " + TableName +
            " (" + VaccinationIDField + " INTEGER, " +
            VaccinationGroupIDField + " INTEGER, " +
            ArabicNameField + " TEXT, " +
            EnglishNameField + " TEXT, " +
            "PRIMARY KEY (" + VaccinationIDField + " , " + VaccinationGroupIDField + "), " +
            "FOREIGN KEY (" + VaccinationGroupIDField + ") REFERENCES " + VaccinationGroup.TableName + " (" + VaccinationGroupIDField + ")" +
            ");";

    /**
     * Set once in the constructor and shared by all methods, including search, which reads its
     * _appContext.
     */
    private DataBaseHelper _dbHelper;

    private Vaccination(Context context) {
        _dbHelper = DataBaseHelper.getInstance(context);
    }

    public static Vaccination getInstance(Context context) {
        return new Vaccination(context);
    }

    /**
     * Delegates straight to insert, with no separate offline handling.
     */
    public void insertOffline(VaccinationInfo item) throws ParseException {
        insert(item);
    }

    /**
     * A row whose (VaccinationID, VaccinationGroupID) key already exists makes
     * SQLiteDatabase.insert fail and return -1, which is discarded. Callers use isExist to choose
     * between insert and update.
     */
    public void insert(VaccinationInfo item) throws ParseException {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(VaccinationIDField, item.getVaccinationId());
        values.put(VaccinationGroupIDField, item.getVaccinationGroupId());
        values.put(ArabicNameField, item.getVaccinationArabicName());
        values.put(EnglishNameField, item.getVaccinationEnglishName());

        db.insert(TableName, null, values);
    }

    /**
     * Only the item's two ids are used for the lookup; its names are ignored.
     */
    public boolean isExist(VaccinationInfo item) throws ParseException {
        VaccinationInfo parent = getByVaccinationIdAndGroupId(item.getVaccinationId(), item.getVaccinationGroupId());

        return (parent != null);
    }

    /**
     * Deletes at most one row, since both parts of the primary key are matched.
     */
    public void delete(int vaccinationId, int vaccinationGroupId) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        String where = String.format("%s = %s AND %s = %s", VaccinationIDField, vaccinationId, VaccinationGroupIDField, vaccinationGroupId);
        db.delete(TableName, where, null);
    }


    /**
     * No ordering is requested, so rows come back in SQLite's order.
     */
    public List<VaccinationInfo> getAll() throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        List<VaccinationInfo> items = new ArrayList<VaccinationInfo>();
        Cursor cursor = db.query(TableName, AllColumns, null, null, null, null, null);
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
     * Returns null when no row matches the two ids.
     */
    public VaccinationInfo getByVaccinationIdAndGroupId(int vaccinationId, int vaccinationGroupId) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        VaccinationInfo item = null;
        String where = String.format("%s = %s AND %s = %s", VaccinationIDField, vaccinationId, VaccinationGroupIDField, vaccinationGroupId);
        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);
        if (cursor.moveToFirst()) {
            item = getItemInfo(cursor);
        }
        // close the cursor
        cursor.close();

        return item;
    }


    /**
     * Returns every vaccination in the group, or an empty list for an unknown group id.
     */
    public List<VaccinationInfo> getByGroupID(int groupId) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        List<VaccinationInfo> vaccinationInfos = new ArrayList<>();
        String where = String.format("%s = %s", VaccinationGroupIDField, groupId);
        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                vaccinationInfos.add(getItemInfo(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return vaccinationInfos;
    }

    /**
     * Finds the row by the item's own ids, so only the names can really change. When no row
     * matches, nothing is written.
     */
    public void update(VaccinationInfo item) throws ParseException {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(VaccinationIDField, item.getVaccinationId());
        values.put(VaccinationGroupIDField, item.getVaccinationGroupId());
        values.put(ArabicNameField, item.getVaccinationArabicName());
        values.put(EnglishNameField, item.getVaccinationEnglishName());

        String where = String.format("%s = %s AND %s = %s", VaccinationIDField, item.getVaccinationId(), VaccinationGroupIDField, item.getVaccinationGroupId());
        db.update(TableName, values, where, null);
    }

    public List<VaccinationInfo> search(String searchValue) throws ParseException {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        List<VaccinationInfo> vaccinationInfos = new ArrayList<>();

        String field;
        StringBuilder whereString = new StringBuilder();

        // The parentheses group both LIKE tests so they form a single condition.
        whereString.append("( " + ArabicNameField + " like ?");
        whereString.append(" or ");
        whereString.append(EnglishNameField + " like ? )");

        // the search value is bound as an argument, not embedded in the SQL
        String pattern = "%" + searchValue + "%";

        // get current language
        final Locale.Language language = Locale.getCurrentLanguage(_dbHelper._appContext);

        // The language only picks the sort column; matching always checks both name columns.
        if (language == Locale.Language.Arabic) field = ArabicNameField;
        else field = EnglishNameField;

        Cursor cursor = db.query(TableName, AllColumns, String.valueOf(whereString), new String[]{pattern, pattern}, null, null, field + " ASC");

        if (cursor.moveToFirst()) {
            do {
                vaccinationInfos.add(getItemInfo(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return vaccinationInfos;
    }

    public void clear() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.delete(TableName, null, null);
    }

    /**
     * Reads columns by name, so it works with any projection that includes all four columns.
     */
    private VaccinationInfo getItemInfo(Cursor cursor) throws ParseException {
        int vaccinationId = cursor.getInt(cursor.getColumnIndex(VaccinationIDField));
        int vaccinationGroupId = cursor.getInt(cursor.getColumnIndex(VaccinationGroupIDField));
        String arabicName = cursor.getString(cursor.getColumnIndex(ArabicNameField));
        String englishName = cursor.getString(cursor.getColumnIndex(EnglishNameField));

        return new VaccinationInfo(vaccinationId, vaccinationGroupId, arabicName, englishName);
    }
}
