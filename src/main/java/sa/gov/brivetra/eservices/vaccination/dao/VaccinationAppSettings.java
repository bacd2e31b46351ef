/*
 * Keeps the app's per-user settings in one SQLite table, reached through the shared
 * DataBaseHelper: user id, mobile number, push-notification flag and alert period in days. Callers
 * use isExist or get to choose between insert and update. get returns the first stored row, so the
 * table is read as holding one settings record. getItemInfo is the one row-to-model mapper behind
 * both read methods, and clear removes every row.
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
import sa.gov.brivetra.eservices.vaccination.model.UserInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;

public class VaccinationAppSettings {

    /**
     * Table name used by TABLE_CREATE and by every query below.
     */
    public static String TableName = "VaccinationAppSettings";
    public static final String UserIDField = "UserId";
    public static final String MobileField = "Mobile";
    public static final String EnablePushNotificationField = "EnablePushNotification";
    public static final String AlertPeriodInDaysField = "AlertPeriodInDays";

    public static final String[] AllColumns = {UserIDField, MobileField, EnablePushNotificationField, AlertPeriodInDaysField};

    /**
     * UserId is declared AUTOINCREMENT, but insert always sets it explicitly from the user's id.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TableName + " (" +
            UserIDField + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            MobileField + " TEXT, " +
            EnablePushNotificationField + " INTEGER, " +
            AlertPeriodInDaysField + " INTEGER" + ");";


    private DataBaseHelper _dbHelper;

    private VaccinationAppSettings(Context context) {
        _dbHelper = DataBaseHelper.getInstance(context);
    }

    /**
     * Each call builds a new DAO object; the database connection comes from
     * DataBaseHelper.getInstance, not from this object.
     */
    public static VaccinationAppSettings getInstance(Context context) {
        return new VaccinationAppSettings(context);
    }

    public void insert(VaccinationAppSettingsInfo item) throws ParseException {

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The row is keyed by the user's id, and update later matches rows on that same id.
        values.put(UserIDField, item.getUser().getId());
        values.put(MobileField, item.getUser().getMobileNumber());
        values.put(EnablePushNotificationField, item.getEnablePushNotification());
        values.put(AlertPeriodInDaysField, item.getAlertPeriodInDays());


        db.insert(TableName, null, values);
    }

    /**
     * The argument is not consulted: the result is true as soon as get() finds any row in the
     * table.
     */
    public boolean isExist(VaccinationAppSettingsInfo item) throws ParseException {

        return get() != null;
    }

    public VaccinationAppSettingsInfo get() throws ParseException {
        VaccinationAppSettingsInfo item = null;
        SQLiteDatabase db = _dbHelper.getReadableDatabase();


        List<VaccinationAppSettingsInfo> items = new ArrayList<VaccinationAppSettingsInfo>();


        // No selection and no ordering, so every row is read in SQLite's natural order.
        Cursor cursor = db.query(TableName, AllColumns, null, null, null, null, null);


        if (cursor.moveToFirst()) {
            do {
                item = getItemInfo(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // After the loop, item holds the last mapped row. Taking index 0 returns the first
        // instead, e.g. rows for users 7 and 9 yield user 7. With no rows, item stays null.
        if (items.size() >= 1) {
            item = items.get(0);
        }

        return item;
    }

    public void clear() {

        SQLiteDatabase db = _dbHelper.getWritableDatabase();


        db.delete(TableName, null, null);


    }

    public VaccinationAppSettingsInfo getByUserId(int userId) throws ParseException {

        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        // The id is formatted into the clause, e.g. userId 42 gives "UserId = 42". Only the first
        // matching row is mapped.
        String where = String.format("%s = %s", UserIDField, userId);
        Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);
        VaccinationAppSettingsInfo item = null;
        if (cursor.moveToFirst()) {
            item = getItemInfo(cursor);
        }
        cursor.close();
        return item;
    }

    public void update(VaccinationAppSettingsInfo item) throws ParseException {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(UserIDField, item.getUser().getId());
        values.put(MobileField, item.getUser().getMobileNumber());
        values.put(EnablePushNotificationField, item.getEnablePushNotification());
        values.put(AlertPeriodInDaysField, item.getAlertPeriodInDays());

        // Rows are matched by the user id carried in item, so updating a user with no stored row
        // changes nothing.
        String where = String.format("%s = %s", UserIDField, item.getUser().getId());
        db.update(TableName, values, where, null);
    }

    private VaccinationAppSettingsInfo getItemInfo(Cursor cursor) throws ParseException {


        int userId = cursor.getInt(cursor.getColumnIndex(UserIDField));
        String mobile = cursor.getString(cursor.getColumnIndex(MobileField));
        int enablePushNotification = cursor.getInt(cursor.getColumnIndex(EnablePushNotificationField));
        int alertPeriodInDays = cursor.getInt(cursor.getColumnIndex(AlertPeriodInDaysField));


        // The push flag is stored as an integer, and any value above zero reads back as true.
        VaccinationAppSettingsInfo item = new VaccinationAppSettingsInfo(new UserInfo(userId, mobile),
                enablePushNotification > 0, alertPeriodInDays);

        return item;
    }
}
