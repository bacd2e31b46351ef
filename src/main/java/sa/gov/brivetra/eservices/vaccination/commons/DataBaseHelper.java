/*
 * Opens the app's SQLite database through one shared helper and builds its schema. onCreate
 * creates the sync-dates table and seeds its single row, then creates the notification log, the
 * transaction records and the vaccination tables. onUpgrade applies the schema change for version
 * 2. getInstance keeps the application context, so the helper does not hold an activity.
 */
package sa.gov.brivetra.eservices.vaccination.commons;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.apache.commons.lang3.StringUtils;

import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TransactionRecordDAO;
import sa.gov.brivetra.eservices.vaccination.dao.Children;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;
import sa.gov.brivetra.eservices.vaccination.dao.SyncLastDatesDAO;
import sa.gov.brivetra.eservices.vaccination.dao.Vaccination;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationAppSettings;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationGroup;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationJoint;
import sa.gov.brivetra.eservices.vaccination.notification.NotificationLogDAO;

public class DataBaseHelper extends SQLiteOpenHelper {

  public static final String DATABASE_NAME = "sa.gov.brivetra.eservices.vaccination.db";
  public static final int DATABASE_VERSION = 2;

  public Context _appContext;

  private static DataBaseHelper _instance = null;

  private DataBaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    _appContext = context;
  }

  public static DataBaseHelper getInstance(Context context) 
  {
    if (_instance == null) 
    {
      _instance = new DataBaseHelper(context.getApplicationContext());
    }

    return _instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The sync table gets one row whose two dates start at Constant.DBStartDateTime, giving the
    // first sync a starting timestamp.
    createTable(db, SyncLastDatesDAO.TableName, SyncLastDatesDAO.Columns);
    ContentValues values = new ContentValues();
    values.put("AppSyncLastUpdateDate",Constant.DBStartDateTime);
    values.put("VaccinationSyncLastUpdateDate", Constant.DBStartDateTime);
    db.insert(SyncLastDatesDAO.TableName, null, values);
    
    createTable(db, NotificationLogDAO.TableName, NotificationLogDAO.Columns);
    createTable(db, TransactionRecordDAO.TABLE_CREATE);
    createVaccinationTables(db);    
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // The switch is on newVersion, so moving to version 2 adds the Gender column whatever
    // oldVersion was. onCreate does not call onUpgrade, so a fresh install gets only what the
    // create statements define.
    switch(newVersion)
    {
      case 2:
        db.execSQL("ALTER TABLE Children ADD COLUMN Gender INTEGER NULL");
        break;
    }
  }
  
  private void createTable(SQLiteDatabase db,String tableName, String[] columnNames) 
  {
    // Example: table "T" with columns {"a TEXT", "b INTEGER"} gives "create table T( a TEXT,b
    // INTEGER );". Each column entry must carry its own type definition.
    String sqlCmd= "create table "+tableName+"( "+StringUtils.join(columnNames,",")+" );";
    db.execSQL(sqlCmd);
  }
  
  private void createTable(SQLiteDatabase db,String table_create) 
  {
    db.execSQL(table_create);
  }
  
  /**
   * Tables are created in this order: groups, vaccinations, joints, settings, children, child
   * vaccinations.
   */
  private void createVaccinationTables(SQLiteDatabase db) 
  {
    createTable(db, VaccinationGroup.TABLE_CREATE);
    createTable(db, Vaccination.TABLE_CREATE);
    createTable(db, VaccinationJoint.TABLE_CREATE);
    createTable(db, VaccinationAppSettings.TABLE_CREATE);
    createTable(db, Children.TABLE_CREATE);
    createTable(db, ChildrenVaccination.TABLE_CREATE);
  }
}
