/*
 * Keeps two sync timestamps, one for the app and one for vaccinations, as columns of the
 * SyncLastUpdateDates table. init inserts a row with both set to Constant.DBStartDateTime. Each
 * update method overwrites one column in every row. Each getter returns the column's greatest
 * value and falls back to a fixed date when the table is empty.
 */
package sa.gov.brivetra.eservices.vaccination.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.Date;

import sa.gov.brivetra.eservices.vaccination.commons.Constant;
import sa.gov.brivetra.eservices.vaccination.commons.DataBaseHelper;

public class SyncLastDatesDAO {
    public static final String AppSyncLastUpdateDateColumn = "AppSyncLastUpdateDate";
    public static final String VaccinationSyncLastUpdateDateColumn = "VaccinationSyncLastUpdateDate";

    /**
     * Not final; every query here reads it at call time.
     */
    public static String TableName = "SyncLastUpdateDates";
    public static String[] Columns = {
            AppSyncLastUpdateDateColumn + " DATETIME, " +
                    VaccinationSyncLastUpdateDateColumn + " DATETIME"
    };

    private DataBaseHelper _dbHelper;

    private SyncLastDatesDAO(Context context) {
        _dbHelper = DataBaseHelper.getInstance(context);
    }

    public static SyncLastDatesDAO getInstance(Context context) {
        return new SyncLastDatesDAO(context);
    }

    /**
     * Each call inserts another row, so it belongs where the table is first set up. Later updates
     * write to all rows anyway.
     */
    public void init() throws ParseException {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(AppSyncLastUpdateDateColumn, Constant.DBStartDateTime);
        values.put(VaccinationSyncLastUpdateDateColumn, Constant.DBStartDateTime);
        db.insert(TableName, null, values);
    }

    public Date getAppSyncLastUpdateDate() throws ParseException {
        return getSyncLastUpdate(AppSyncLastUpdateDateColumn);
    }

    public Date getVaccinationSyncLastUpdateDate() throws ParseException {
        return getSyncLastUpdate(VaccinationSyncLastUpdateDateColumn);
    }

    public void updateAppSyncLastUpdateDate(Date date) throws ParseException {
        update(date, AppSyncLastUpdateDateColumn);
    }

    public void updateVaccinationSyncLastUpdateDate(Date date) throws ParseException {
        update(date, VaccinationSyncLastUpdateDateColumn);
    }

    /**
     * No WHERE clause, so the new date goes to every row in the table. The date is formatted with
     * the same pattern that getSyncLastUpdate parses.
     */
    private void update(Date date, String columnName) throws ParseException {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(columnName, CommonHelper.getDateAsString(date, "yyyy-MM-dd HH:mm:ss"));
        db.update(TableName, values, null, null);
    }

    /**
     * Orders the column descending and reads the first row, giving the latest date. The
     * fixed-width "yyyy-MM-dd HH:mm:ss" text sorts in time order.
     */
    private Date getSyncLastUpdate(String columnName) throws ParseException {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        // Returned unchanged when the table has no rows.
        Date result = CommonHelper.getDate("1985-01-21 10:51:35", "yyyy-MM-dd HH:mm:ss");
        Cursor cursor = db.query(TableName, new String[]{columnName}, null, null, null, null, columnName + " desc");
        try {
            if (cursor.moveToFirst()) {
                result = CommonHelper.getDate(cursor.getString(cursor.getColumnIndex(columnName)), "yyyy-MM-dd HH:mm:ss");
            }
        } finally {
            // close the cursor
            cursor.close();
        }

        return result;
    }
}
