/*
 * Static helpers shared by the Robolectric tests. newDatabase resets the singleton database
 * helper, and register writes user 7's settings row together with the matching preferences.
 * childWithVaccinationDueIn seeds one group, one vaccination, its joint, a child and a single
 * vaccination row due after the given number of days.
 */
package sa.gov.brivetra.eservices.vaccination;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import org.robolectric.util.ReflectionHelpers;

import sa.gov.brivetra.eservices.vaccination.commons.DataBaseHelper;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.UserInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationGroupInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationJointInfo;

/** Shared set-up: a fresh database per test, a registered user and a child's waiting vaccination. */
public class TestData {

    /** The app keeps one DataBaseHelper per process; each Robolectric test has a new application and files. */
    public static void newDatabase() {
        // Read by reflection because _instance is private; closing first releases the open
        // database before the helper is forgotten.
        DataBaseHelper database = ReflectionHelpers.getStaticField(DataBaseHelper.class, "_instance");
        if (database != null) {
            database.close();
        }
        // With the field null, the next getInstance builds a new helper on this test's files.
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "_instance", null);
    }

    /** The settings row and preferences as activation leaves them. */
    public static VaccinationAppSettingsInfo register(Context context, boolean notify, int periodInDays) throws Exception {
        VaccinationAppSettingsInfo settings = new VaccinationAppSettingsInfo(new UserInfo(7, "966512345678"), notify, periodInDays);
        settings.insert(context);
        // The preferences mirror the settings row, so code reading either source sees the same
        // flag and period.
        Settings.setBooleanValue(context, "pref_auto_vaccination_notification", notify);
        // The period is stored as a string, the form a text preference holds.
        Settings.setValue(context, "pref_vaccination_notification_period", String.valueOf(periodInDays));
        return settings;
    }

    /** Group 3 (one vaccination, joint 30) and a child whose vaccination in it waits, due the given days from today. */
    public static void childWithVaccinationDueIn(Context context, int childId, String childName, int days) throws Exception {
        new VaccinationGroupInfo(3, "التطعيم الثلاثي", "Triple vaccine", 2).insert(context);
        new VaccinationInfo(5, 3, "الثلاثي", "DTaP").insert(context);
        new VaccinationJointInfo(30, 5, 3).insert(context);
        Calendar birth = Calendar.getInstance();
        // The birth is two months back, matching the group's month value of 2.
        birth.add(Calendar.MONTH, -2);
        new ChildInfo(childId, 7, childName, 1, birth.getTime(), new Date()).insert(context);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, days);
        // The due date is now plus days at the current time of day, not at midnight; a negative
        // days value puts it in the past.
        new ChildVaccinationInfo(30, childId, null, due.getTime(), false, new Date()).insert(context);
    }
}
