/*
 * Data access for the local SQLite Children table. It maps ChildInfo objects to rows and back, and
 * offers lookups by child id, user id and name, a name search, updates and deletes. Each instance
 * gets its database through DataBaseHelper.getInstance and opens a readable or writable handle in
 * each call. Dates are stored as text in the pattern yyyy-MM-dd HH:mm:ss, so insert, the updates
 * and getItemInfo must keep using the same pattern. getNextTempChildId hands out ids below zero,
 * and updateWithNewId can replace an id in place.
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
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;

public class Children
{
	public final static String ChildIDField = "ChildId";
	public final static String UserIDField = "UserId";
	public final static String ChildNameField = "ChildName";
	public final static String GenderField = "Gender";
	public final static String BirthDateField = "BirthDate";
	public final static String UpdatedDateTimeField = "UpdatedDateTime";
	
	public static String TableName = "Children";
	
    /**
     * Every query projects these columns. getItemInfo finds columns by name, so their order here
     * does not matter.
     */
    public static final String[] AllColumns = 
    { 
		ChildIDField,  	UserIDField,
		ChildNameField,	GenderField, BirthDateField,
		//transactional fields
    	UpdatedDateTimeField
    };
    
    /**
     * ChildId is the INTEGER PRIMARY KEY, so ids are unique and are supplied by the caller on
     * insert.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TableName + " (" + 
    	ChildIDField + " INTEGER PRIMARY KEY, " + UserIDField + " INTEGER, " +
    	ChildNameField + " TEXT, " + GenderField + " INTEGER, " + BirthDateField + " DATETIME, " +
		//transactional fields
    	UpdatedDateTimeField + " DATETIME" + ");";
    
	private DataBaseHelper _dbHelper;
    
    
    private Children(Context context)
    {
    	_dbHelper = DataBaseHelper.getInstance(context);
    }
    
    /**
     * Returns a new wrapper on every call; the only state it holds is the helper reference.
     */
    public static Children getInstance(Context context)
    {
    	return new Children(context);
    }
    
    
	/**
	 * Writes every column, including ChildId. SQLiteDatabase.insert signals a constraint failure,
	 * such as a duplicate id, by returning -1. That value is ignored here, so the existing row
	 * stays unchanged.
	 */
	public void insert(ChildInfo item) throws ParseException
	{
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(ChildIDField, item.getChildId());
		values.put(UserIDField, item.getUserId());
		values.put(ChildNameField, item.getChildName());
		values.put(GenderField, item.getGender());
		values.put(BirthDateField, CommonHelper.getDateAsString(item.getBirthDate(), "yyyy-MM-dd HH:mm:ss"));
		values.put(UpdatedDateTimeField, CommonHelper.getDateAsString(item.getUpdatedDateTime(), "yyyy-MM-dd HH:mm:ss"));
		
		db.insert(TableName, null, values);
	}
	
	
	/**
	 * True when at least one row has exactly this name. Under SQLite's default comparison the
	 * match is case-sensitive.
	 */
	public boolean isExist(String childName) throws ParseException
	{
		return getByChildName(childName) != null;
	}
	
	public boolean isExist(int childId) throws ParseException
	{
		return getByID(childId) != null;
	}
	
	
	public void delete(int childId)
	{
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		
		String where = String.format("%s = %s", ChildIDField, childId);
		
		db.delete(TableName, where, null);
	}
	
	
	public List<ChildInfo> getAll() throws ParseException
	{
		SQLiteDatabase db = _dbHelper.getReadableDatabase();
		List<ChildInfo> items = new ArrayList<ChildInfo>();
		
		Cursor cursor = db.query(TableName, AllColumns, null, null, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{
				items.add(getItemInfo(cursor));
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return items;
	}
	
	
	/**
	 * Counts by running the full query and reading the cursor's row count.
	 */
	public int getAllCounts() throws ParseException
	{
		SQLiteDatabase db = _dbHelper.getReadableDatabase();

		int itemsCount = 0;
		Cursor cursor = db.query(TableName, AllColumns, null, null, null, null, null);
		itemsCount = cursor.getCount();
		cursor.close();
		
		return itemsCount;
	}
	
	public ChildInfo getByID(int childId) throws ParseException
	{
		SQLiteDatabase db = _dbHelper.getReadableDatabase();
		
		ChildInfo item = null;
		
		String where = String.format("%s = %s", ChildIDField, childId);
		
		Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);
		if(cursor.moveToFirst())
			item = getItemInfo(cursor);
		
		cursor.close();
		
		return item;
	}
	
	/**
	 * Binds the name as a selection argument and returns the first matching row, or null when none
	 * matches. The schema does not make names unique, so with several matches, which row comes
	 * back is not fixed.
	 */
	public ChildInfo getByChildName(String childName) throws ParseException
	{
		SQLiteDatabase db = _dbHelper.getReadableDatabase();
		
		ChildInfo item = null;
		
		String where = String.format("%s = ?", ChildNameField);
		
		Cursor cursor = db.query(TableName, AllColumns, where, new String[] { String.valueOf(childName) }, null, null, null);
		if(cursor.moveToFirst())
			item = getItemInfo(cursor);
		
		cursor.close();
		
		return item;
	}
	
	
	/**
	 * Takes the smallest id below zero and subtracts one. For example, if the lowest is -3, the
	 * next is -4, so temporary ids keep falling and stay apart from positive ids. The aggregate
	 * returns one row even when no negative id exists, with a NULL minimum.
	 */
	public int getNextTempChildId() throws ParseException
	{
		Cursor cursor = _dbHelper.getReadableDatabase().rawQuery("select min(ChildId) from Children where ChildId < 0", null);
		
		int id = -1;
		if(cursor.moveToFirst())
			id = cursor.getInt(0) - 1;
		
		cursor.close();
		
		return id;
	}
	
	
	/**
	 * Returns all children of one user; an unknown user gives an empty list.
	 */
	public List<ChildInfo> getByUserID(int userId) throws ParseException
	{
		SQLiteDatabase db = _dbHelper.getReadableDatabase();
		List<ChildInfo> items = new ArrayList<ChildInfo>();
		
		String where = String.format("%s = %s", UserIDField, userId);
		
		Cursor cursor = db.query(TableName, AllColumns, where, null, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{
				items.add(getItemInfo(cursor));
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return items;
	}
	
	
	/**
	 * Finds the row by the item's ChildId and overwrites all of its columns. If no row has that
	 * id, nothing is written and no error is raised.
	 */
	public void update(ChildInfo item) throws ParseException
	{
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(ChildIDField, item.getChildId());
		values.put(UserIDField, item.getUserId());
		values.put(ChildNameField, item.getChildName());
		values.put(GenderField, item.getGender());
		values.put(BirthDateField, CommonHelper.getDateAsString(item.getBirthDate(), "yyyy-MM-dd HH:mm:ss"));
		values.put(UpdatedDateTimeField, CommonHelper.getDateAsString(item.getUpdatedDateTime(), "yyyy-MM-dd HH:mm:ss"));
		
		String where = String.format("%s = %s", ChildIDField, item.getChildId());
		
		db.update(TableName, values, where, null);
	}
	
	/**
	 * Matches the row by the item's current ChildId and writes newId into the key, taking the
	 * other fields from the item. A newId already held by another row would violate the primary
	 * key.
	 */
	public void updateWithNewId(ChildInfo item, int newId) throws ParseException
	{
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(ChildIDField, newId);
		values.put(UserIDField, item.getUserId());
		values.put(ChildNameField, item.getChildName());
		values.put(GenderField, item.getGender());
		values.put(BirthDateField, CommonHelper.getDateAsString(item.getBirthDate(), "yyyy-MM-dd HH:mm:ss"));
		values.put(UpdatedDateTimeField, CommonHelper.getDateAsString(item.getUpdatedDateTime(), "yyyy-MM-dd HH:mm:ss"));
		
		String where = String.format("%s = %s", ChildIDField, item.getChildId());
		
		db.update(TableName, values, where, null);
	}
	
	
	/**
	 * Wraps the filter in % so it matches names containing it anywhere; for example, li matches
	 * both Ali and Lina, because SQLite LIKE ignores ASCII letter case. Results are ordered by
	 * name, ascending.
	 */
	public List<ChildInfo> search(String filter) throws ParseException
	{
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		List<ChildInfo> items = new ArrayList<ChildInfo>();
		
		String searchWhere = "( " + ChildNameField + " like ? )";
		
		String orderBy = ChildNameField;

		Cursor cursor = db.query(TableName, AllColumns, searchWhere, new String[] { "%" + filter + "%" }, null, null, orderBy + " ASC");
		if(cursor.moveToFirst())
		{
			do
			{
				items.add(getItemInfo(cursor));
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return items;
	}

	
	public void clear()
	{
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		db.delete(TableName, null, null);
	}
	
	
	
	
	/**
	 * Reads the cursor's current row, so callers position it first with moveToFirst or moveToNext.
	 * Dates are parsed back with the same pattern used when writing.
	 */
	private ChildInfo getItemInfo(Cursor cursor) throws ParseException
	{
		int childId = cursor.getInt(cursor.getColumnIndex(ChildIDField));
		int userId = cursor.getInt(cursor.getColumnIndex(UserIDField));
		String childName = cursor.getString(cursor.getColumnIndex(ChildNameField));
		Integer gender = cursor.getInt(cursor.getColumnIndex(GenderField));
		Date birthDate = CommonHelper.getDate(cursor.getString(cursor.getColumnIndex(BirthDateField)), "yyyy-MM-dd HH:mm:ss");
		Date updatedDateTime =  CommonHelper.getDate(cursor.getString(cursor.getColumnIndex(UpdatedDateTimeField)), "yyyy-MM-dd HH:mm:ss");
		
		return new ChildInfo(childId, userId, childName, gender, birthDate, updatedDateTime);
	}

}
