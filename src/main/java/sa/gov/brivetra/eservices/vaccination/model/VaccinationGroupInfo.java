/*
 * Model for a vaccination group, a named set of joints with a month number, stored through the
 * VaccinationGroup table. Besides insert-or-update and lookups, its static helpers work on one
 * child's vaccinations within a group. They check whether all are done, find a shared actual date,
 * and mark the vaccinations done or not done. The marking helpers go through
 * ChildVaccinationInfo.set/unsetVaccinationDateLocally, so each changed row also gets a queued
 * transaction operation.
 */
package sa.gov.brivetra.eservices.vaccination.model;

import android.content.Context;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.dao.VaccinationGroup;

/**
 * Class store the vaccination groups information.
 */
public class VaccinationGroupInfo
{
    private int _vaccinationGroupId;
    private String _vaccinationGroupArabicName;
    private String _vaccinationGroupEnglishName;
    /**
     * Month count that ChildVaccinationInfo.createChildVaccination adds to the birth date to get
     * each due date in this group.
     */
    private int _monthNumber;


    public VaccinationGroupInfo(int vaccinationGroupId, String vaccinationGroupArabicName, String vaccinationGroupEnglishName, int monthNumber)
    {
        _vaccinationGroupId = vaccinationGroupId;
        _vaccinationGroupArabicName = vaccinationGroupArabicName;
        _vaccinationGroupEnglishName = vaccinationGroupEnglishName;
        _monthNumber = monthNumber;
    }

    public int getVaccinationGroupId() { return _vaccinationGroupId; }

    public String getVaccinationGroupArabicName() { return _vaccinationGroupArabicName; }

    public String getVaccinationGroupEnglishName() { return _vaccinationGroupEnglishName; }

    public int getMonthNumber() { return _monthNumber; }

    /**
     * Insert new vaccination group
     * @throws ParseException
     */
    public void insert(Context context)  throws ParseException
    {
        // Upsert: an existing group is updated rather than inserted twice.
        if(isExist(context))
        {
            update(context);
        }
        else
        {
            VaccinationGroup.getInstance(context).insert(this);
        }
    }


    public void update(Context context)  throws ParseException
    {
        VaccinationGroup.getInstance(context).update(this);
    }

    /**
     *  Check if the vaccination group is exist in the database.
     * @throws ParseException
     */
    public boolean isExist(Context context) throws ParseException
    {
        return VaccinationGroup.getInstance(context).isExist(this);
    }

    /**
     * Delete vaccination group
     * @param vaccinationGroupId
     */
    public static void delete(Context context, int vaccinationGroupId)
    {
        VaccinationGroup.getInstance(context).delete(vaccinationGroupId);
    }

    /**
     * Gell vaccination group information by using id
     * @param vaccinationGroupId
     * @return VaccinationGroupInfo
     * @throws ParseException
     */
    public static VaccinationGroupInfo getById(Context context, int vaccinationGroupId) throws ParseException
    {
        return VaccinationGroup.getInstance(context).getById(vaccinationGroupId);
    }

    /**
     * Get vaccination group ids by using month number
     * @param monthNumber
     * @return List of group ids
     * @throws ParseException
     */
    public static List<Integer> getByMonthNumber(Context context, int monthNumber) throws ParseException
    {
        return VaccinationGroup.getInstance(context).getByMonthNumber(monthNumber);
    }

    /**
     * Get vaccination group information list
     * @return List of VaccinationGroupInfo
     * @throws ParseException
     */
    public static List<VaccinationGroupInfo> getAll(Context context) throws ParseException
    {
        return VaccinationGroup.getInstance(context).getAll();
    }


    /**
     * True only when the child has at least one vaccination in the group and every one has status
     * true. An empty list gives false, and the loop stops at the first not-done item.
     */
    public static boolean isVaccinationsInGroupAreSet(Context context, int childId, int groupId) throws ParseException
    {
        boolean result = false;

        List<ChildVaccinationInfo> list = ChildVaccinationInfo.getAllByChildIdAndGroupId(context, childId, groupId);
        if(list.size() > 0)
        {
            result = true;

            for (ChildVaccinationInfo item: list)
            {
                if( !item.getVaccinationStatus())
                {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The group must hold at least one vaccination for the child, since list.get(0) is read first.
     * Returns the first item's actual date when every item falls on the same year, month and day
     * in the default calendar, ignoring time; one differing day gives null. Rows still at the
     * placeholder date all share it, so a fully unset group returns that placeholder.
     */
    public static Date getVaccinationGroupDate(Context context, int childId, int groupId) throws ParseException
    {
        Date groupDate;

        List<ChildVaccinationInfo> list = ChildVaccinationInfo.getAllByChildIdAndGroupId(context, childId, groupId);

        groupDate = list.get(0).getVaccinationActualDate();
        Calendar prevDateCalendar = Calendar.getInstance();
        prevDateCalendar.setTime(groupDate);

        // the group has a date only if all vaccinations share the same day
        for (ChildVaccinationInfo item: list)
        {
            Date curDate = item.getVaccinationActualDate();
            Calendar curDateCalendar = Calendar.getInstance();
            curDateCalendar.setTime(curDate);

            // The first item is compared with itself, so a one-item list always keeps its date.
            if(prevDateCalendar.get(Calendar.YEAR) != curDateCalendar.get(Calendar.YEAR)
                    ||prevDateCalendar.get(Calendar.MONTH) != curDateCalendar.get(Calendar.MONTH)
                    || prevDateCalendar.get(Calendar.DATE) != curDateCalendar.get(Calendar.DATE))
            {
                groupDate = null;
                break;
            }
        }


        return groupDate;
    }

    /**
     * Only items not yet done are changed; already-done ones keep their earlier actual date. Each
     * changed item gets the given date, a fresh updated time and a queued insert operation via
     * setVaccinationDateLocally.
     */
    public static void setVaccinationsInGroup(Context context, int childId, int groupId, Date actualDate) throws ParseException
    {
        List<ChildVaccinationInfo> list = ChildVaccinationInfo.getAllByChildIdAndGroupId(context, childId, groupId);

        for(ChildVaccinationInfo item: list)
        {
            if( !item.getVaccinationStatus())
            {
                item.setVaccinationStatus(true);
                item.setVaccinationActualDate(actualDate);
                item.setUpdatedDateTime(Calendar.getInstance().getTime());
                item.setVaccinationDateLocally(context);
            }
        }
    }

    /**
     * Only done items are changed. Their status goes to false and the updated time is refreshed,
     * while the actual date is kept as stored; each then queues a delete operation via
     * unsetVaccinationDateLocally.
     */
    public static void unsetVaccinationsInGroup(Context context, int childId, int groupId) throws ParseException
    {
        List<ChildVaccinationInfo> list = ChildVaccinationInfo.getAllByChildIdAndGroupId(context, childId, groupId);

        for(ChildVaccinationInfo item: list)
        {
            if( item.getVaccinationStatus())
            {
                item.setVaccinationStatus(false);
                item.setUpdatedDateTime(Calendar.getInstance().getTime());
                item.unsetVaccinationDateLocally(context);
            }
        }
    }
}
