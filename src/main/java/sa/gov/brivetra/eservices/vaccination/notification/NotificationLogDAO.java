/*
 * Keeps the time of the last notification in a one-column SQLite table reached through the shared
 * DataBaseHelper. insertNotificationDate wipes the table before writing, so after each call it
 * holds just that date. getNotificationDate reads the date back, or returns null when the table is
 * empty. Both directions use the same date pattern, and the read depends on it to parse the stored
 * text.
 */
package sa.gov.brivetra.eservices.vaccination.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.Date;

import sa.gov.brivetra.eservices.vaccination.commons.DataBaseHelper;

public class NotificationLogDAO {

	public static final String DateField = "NotificationDate";

	public static String TableName = "NotificationLogs";
	/**
	 * Each entry pairs a column name with its SQL type.
	 */
	public static String[] Columns = {
		DateField + " TEXT"
	};

	private DataBaseHelper _dbHelper;

	private NotificationLogDAO(Context context) {
		_dbHelper = DataBaseHelper.getInstance(context);
	}

	/**
	 * Builds a new object on every call; only the wrapped DataBaseHelper comes from a getInstance.
	 */
	public static NotificationLogDAO getInstance(Context context) {
		return new NotificationLogDAO(context);
	}

	public void insertNotificationDate(Date currentDate) throws ParseException {

		clear();
		
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(DateField, CommonHelper.getDateAsString(currentDate, "yyyy-MM-dd HH:mm:ss"));

		db.insert(TableName, null, values);
	}

	public Date getNotificationDate() throws ParseException {
		SQLiteDatabase db = _dbHelper.getReadableDatabase();

		Date lastDate = null;

		// A descending sort on the text works because the fixed yyyy-MM-dd HH:mm:ss format sorts
		// as text in time order, so the first row is the latest.
		Cursor cursor = db.query(TableName, new String[] { DateField }, null, null, null, null, DateField + " desc");
		if (cursor.moveToFirst()) {
			String date = cursor.getString(cursor.getColumnIndex(DateField));
			lastDate = CommonHelper.getDate(date, "yyyy-MM-dd HH:mm:ss");
		}
		cursor.close();

		return lastDate;
	}

	private void clear() {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();

		db.delete(TableName, null, null);
	}

}
