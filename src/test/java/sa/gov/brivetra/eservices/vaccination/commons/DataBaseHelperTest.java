/*
 * Robolectric tests of DataBaseHelper. A new database must be at the current version, with one
 * sync-dates row whose two dates equal the start date. A version-1 file must upgrade to version 2,
 * gaining a Gender column on Children while keeping its rows and accepting new ones. Each test
 * first forgets the shared helper so it opens this test's own database file.
 */
package sa.gov.brivetra.eservices.vaccination.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sa.gov.brivetra.eservices.vaccination.TestData;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.dao.SyncLastDatesDAO;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestData.newDatabase();
    }

    @Test
    public void createdWithOneSyncDatesRow() throws Exception {
        // The first open through the helper creates the schema and the seed row.
        SQLiteDatabase db = DataBaseHelper.getInstance(app).getReadableDatabase();
        assertEquals(DataBaseHelper.DATABASE_VERSION, db.getVersion());
        Cursor rows = db.query(SyncLastDatesDAO.TableName, null, null, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
        SyncLastDatesDAO dates = SyncLastDatesDAO.getInstance(app);
        // Both dates are formatted back to DB text before comparing, so they are checked in the
        // same form as the constant.
        assertEquals(Constant.DBStartDateTime, dbText(dates.getAppSyncLastUpdateDate()));
        assertEquals(Constant.DBStartDateTime, dbText(dates.getVaccinationSyncLastUpdateDate()));
    }

    @Test
    public void versionOneIsUpgradedWithTheGenderColumnAndKeepsItsRows() throws Exception {
        // Builds a version-1 file by hand at the path the helper will open, before any helper
        // exists.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DataBaseHelper.DATABASE_NAME), null);
        v1.execSQL("CREATE TABLE Children (ChildId INTEGER PRIMARY KEY, UserId INTEGER, ChildName TEXT, BirthDate DATETIME, UpdatedDateTime DATETIME);");
        v1.execSQL("INSERT INTO Children (ChildId, UserId, ChildName, BirthDate, UpdatedDateTime) VALUES (?, ?, ?, ?, ?)",
                new Object[] {4, 7, "Omar", "2026-01-01 00:00:00", "2026-01-01 00:00:00"});
        // Version 1 makes the helper run its upgrade on the next open instead of creating the
        // schema.
        v1.setVersion(1);
        v1.close();

        SQLiteDatabase db = DataBaseHelper.getInstance(app).getWritableDatabase();
        // The literal 2 pins the upgraded version independently of DATABASE_VERSION.
        assertEquals(2, db.getVersion());
        Cursor children = db.query("Children", null, null, null, null, null, null);
        // getColumnIndex returns -1 when the column is missing.
        assertNotEquals(-1, children.getColumnIndex("Gender"));
        children.close();
        List<ChildInfo> kept = ChildInfo.getAll(app);
        assertEquals(1, kept.size());
        assertEquals("Omar", kept.get(0).getChildName());

        // Inserting gender 2 and reading it back checks that the new column is both written and
        // read.
        new ChildInfo(5, 7, "Huda", 2, kept.get(0).getBirthDate(), kept.get(0).getBirthDate()).insert(app);
        assertEquals(Integer.valueOf(2), ChildInfo.getById(app, 5).getGender());
    }

    private static String dbText(Date date) {
        return DateUtil.getDateAsString(date, Constant.DBDateTimeFormat);
    }
}
