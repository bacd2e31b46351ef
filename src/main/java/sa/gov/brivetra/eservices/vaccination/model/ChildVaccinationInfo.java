/*
 * Model for one vaccination record of a child, with its due date, actual date and done flag. Rows
 * are created one per joint for each child and stored through the ChildrenVaccination table. Each
 * row is also mirrored as a sync entry in the transaction record under the key
 * "joiningId,childId". createChildVaccination builds a child's rows from the vaccination groups
 * and joints for its age in months. set/unsetVaccinationDateLocally write the row and then queue
 * an insert or delete operation. toString and fromString form a comma-separated round trip with
 * the same six fields in the same order.
 */
package sa.gov.brivetra.eservices.vaccination.model;

import android.content.Context;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;

/**
 * Class store information of child vaccinations.
 */
public class ChildVaccinationInfo
{
    /**
     * Joint id taken from VaccinationJointInfo; together with _childId it forms the
     * transaction-record key.
     */
    private int _joiningId;
    private int _childId;
    private Date _vaccinationActualDate;
    /**
     * Due date, computed as the birth date plus the group's month number when the record is
     * created.
     */
    private Date _vaccinationDuoDate;
    /**
     * True once the vaccination is marked done; setVaccinationsInGroup sets it and
     * unsetVaccinationsInGroup clears it.
     */
    private boolean _vaccinationStatus;
    private Date _updatedDateTime;

    public ChildVaccinationInfo(int joiningId, int childId, Date vaccinationActualDate, Date vaccinationDuoDate, boolean vaccinationStatus, Date updatedDateTime)
    {
        _joiningId = joiningId;
        _childId = childId;
        _vaccinationActualDate = vaccinationActualDate;
        _vaccinationDuoDate = vaccinationDuoDate;
        _vaccinationStatus = vaccinationStatus;
        _updatedDateTime = updatedDateTime;
    }

    public int getJoiningId() { return _joiningId; }
    public int getChildId() { return _childId; }
    public Date getVaccinationActualDate() {return _vaccinationActualDate; }
    public Date getVaccinationDuoDate() {return _vaccinationDuoDate; }
    public boolean getVaccinationStatus() {return _vaccinationStatus; }
    public Date getUpdatedDateTime() {return _updatedDateTime; }
    public void setVaccinationDuoDate(Date value) { _vaccinationDuoDate = value; }
    public void setVaccinationActualDate(Date value) { _vaccinationActualDate = value; }
    public void setUpdatedDateTime(Date value) { _updatedDateTime = value; }
    public void setVaccinationStatus(boolean value) { _vaccinationStatus = value; }

    /**
     * Key for this row in the transaction record, e.g. joiningId 7 and childId 12 give "7,12".
     * Keys end in ",childId", which the "%," + childId key passed by ChildInfo relies on to reach
     * all of a child's vaccinations.
     */
    public String getTRKey()
    {
        return String.valueOf(_joiningId) + "," + String.valueOf(_childId);
    }


    public void insert(Context context) throws ParseException
    {
        ChildrenVaccination.getInstance(context).insert(this);
    }

    /**
     * Writes the row, then drops any pending transaction entry for this key, so the row has no
     * queued operation afterwards.
     */
    public void update(Context context) throws ParseException
    {
        ChildrenVaccination.getInstance(context).update(this);
        // delete the update operation/entry
        TRManager.delete(context, getTRKey(), ChildrenVaccination.TableName);
    }

    /**
     * Writes the row only and leaves transaction records untouched.
     */
    public void updateWithNoTREdit(Context context) throws ParseException
    {
        ChildrenVaccination.getInstance(context).update(this);
    }

    /**
     * update must run first because it removes the existing entry for this key; calling it after
     * addInsertOperation would delete the insert just queued.
     */
    public void setVaccinationDateLocally(Context context) throws ParseException
    {
        // first update the database
        update(context);

        // add insert operation for the transaction record
        TRManager.addInsertOperation(context, getTRKey(), ChildrenVaccination.TableName);
    }

    /**
     * Same order as setVaccinationDateLocally: update clears the old entry, then a delete
     * operation is queued for the key.
     */
    public void unsetVaccinationDateLocally(Context context) throws ParseException
    {
        // first update the database
        update(context);

        // add delete operation for the transaction record
        TRManager.addDeleteOperation(context, getTRKey(), ChildrenVaccination.TableName, "");
    }


    public static boolean isExist(Context context, int childId, int joiningId) throws ParseException
    {
        return ChildrenVaccination.getInstance(context).isExist(childId, joiningId);
    }

    /**
     * Removes every vaccination row of the given child; transaction entries are left to the
     * caller, as ChildInfo.delete and localDelete do.
     */
    public static void delete(Context context, int childId)
    {
        ChildrenVaccination.getInstance(context).delete(childId);
    }

    /**
     * Moves a child's rows from oldChildId to newChildId.
     */
    public static void updateChildId(Context context, int oldChildId, int newChildId)
    {
        ChildrenVaccination.getInstance(context).updateChildId(oldChildId, newChildId);
    }


    public static ChildVaccinationInfo getByChildIdAndJoiningId(Context context, int childId, int joiningId) throws ParseException
    {
        return ChildrenVaccination.getInstance(context).getByChildIdAndJoiningId(childId, joiningId);
    }

    public static List<ChildVaccinationInfo> getByChildId(Context context, int childId) throws ParseException
    {
        return ChildrenVaccination.getInstance(context).getByChildID(childId);
    }

    public static List<ChildVaccinationInfo> getAllByChildIdAndGroupId(Context context, int childId, int groupId) throws ParseException
    {
        return ChildrenVaccination.getInstance(context).getAllByChildIdAndGroupId(childId, groupId);
    }

    public static List<ChildVaccinationInfo> getAllWaitingVaccinations(Context context) throws ParseException
    {
        return ChildrenVaccination.getInstance(context).getAllWaitingVaccinations();
    }

    /**
     * For each group id returned for monthNumber, and each joint in that group, inserts one
     * not-done row. Each row's due date is birthDate plus the group's month number, e.g. month
     * number 6 gives the same day six months later. Calendar clamps a day past month end, so a
     * birth on the 31st plus one month lands on the last day of a shorter month. No transaction
     * entry is added here.
     */
    public static void createChildVaccination(Context context, int childId, int monthNumber, Date birthDate) throws ParseException
    {
        List<Integer> list = VaccinationGroupInfo.getByMonthNumber(context, monthNumber);

        for (int groupId: list)
        {
            // Loaded once per group so its month number is available to every joint below.
            VaccinationGroupInfo group = VaccinationGroupInfo.getById(context, groupId);

            List<VaccinationJointInfo>  joints = VaccinationJointInfo.getByGroupID(context, groupId);

            // create vaccinations
            for (VaccinationJointInfo joint: joints)
            {
                int joiningId = joint.getJoiningId();

                // Read per joint, so rows from one call can differ by milliseconds in their
                // updated time.
                Date currentDate = Calendar.getInstance().getTime();
                Calendar dueDateCal = Calendar.getInstance();
                dueDateCal.setTime(birthDate);
                dueDateCal.add(Calendar.MONTH, group.getMonthNumber());
                Date duoDate = dueDateCal.getTime();

                // placeholder date meaning "not vaccinated yet"
                Date actualDate = CommonHelper.getDate("0001-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss");


                // New rows start with status false and the placeholder actual date.
                ChildVaccinationInfo childVaccination = new ChildVaccinationInfo(
                        joiningId,
                        childId,
                        actualDate,
                        duoDate,
                        false,
                        currentDate
                );

                // insert to the local database
                childVaccination.insert(context);
            }
        }
    }

    /**
     * Serialises as joiningId,childId,actualDate,dueDate,status,updatedDateTime, the order
     * fromString reads; a null updated time is appended as the text "null".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        String actualDateString = DateUtil.getDateAsString(_vaccinationActualDate, "yyyy-MM-dd HH:mm:ss");
        String duoDateString = DateUtil.getDateAsString(_vaccinationDuoDate, "yyyy-MM-dd HH:mm:ss");
        String updatedDateTimeString = _updatedDateTime == null ? null : DateUtil.getDateAsString(_updatedDateTime, "yyyy-MM-dd HH:mm:ss");

        sb.append(_joiningId).append(",")
                .append(_childId).append(",")
                .append(actualDateString).append(",")
                .append(duoDateString).append(",")
                .append(_vaccinationStatus).append(",")
                .append(updatedDateTimeString);
        return sb.toString();
    }

    /**
     * True when the vaccination date, taken as a calendar day, is on or after the birth day. Both
     * are truncated to midnight, so a vaccination at 08:00 on the day of a 14:00 birth compares
     * equal and passes. Any exception while loading the child or comparing leaves the result
     * false.
     */
    public static boolean isVaccinationDateValid(Context context, int childId, Date vaccinationDate)
    {
        boolean isValid = false;
        try
        {
            Date birthDate = ChildInfo.getById(context, childId).getBirthDate();

            Calendar vaccinationDateCal = Calendar.getInstance();
            vaccinationDateCal.setTime(vaccinationDate);
            vaccinationDateCal.set(Calendar.HOUR_OF_DAY, 0);
            vaccinationDateCal.set(Calendar.MINUTE, 0);
            vaccinationDateCal.set(Calendar.SECOND, 0);
            vaccinationDateCal.set(Calendar.MILLISECOND, 0);

            Calendar birthDateCal = Calendar.getInstance();
            birthDateCal.setTime(birthDate);
            birthDateCal.set(Calendar.HOUR_OF_DAY, 0);
            birthDateCal.set(Calendar.MINUTE, 0);
            birthDateCal.set(Calendar.SECOND, 0);
            birthDateCal.set(Calendar.MILLISECOND, 0);

            if (birthDateCal.compareTo(vaccinationDateCal) <= 0)
            {
                isValid = true;
            }
        }
        catch(Exception ex)
        {

        }

        return isValid;
    }

    /**
     * Needs at least six comma-separated fields; fewer raise ArrayIndexOutOfBoundsException, and a
     * non-numeric id raises NumberFormatException.
     */
    public static ChildVaccinationInfo fromString(String backup)
    {
        String[] list = backup.split(",");

        // format: joiningId,childId,actualDate,duoDate,status,updatedDateTime
        int joiningId = Integer.parseInt(list[0]);
        int childId = Integer.parseInt(list[1]);
        Date vaccinationActualDate = DateUtil.getDateFromString(list[2], "yyyy-MM-dd HH:mm:ss");
        Date vaccinationDuoDate = DateUtil.getDateFromString(list[3], "yyyy-MM-dd HH:mm:ss");
        // Boolean.parseBoolean yields true only for "true" in any letter case; anything else reads
        // as false.
        boolean vaccinationStatus = Boolean.parseBoolean(list[4]);
        Date updatedDateTime = DateUtil.getDateFromString(list[5], "yyyy-MM-dd HH:mm:ss");

        return new ChildVaccinationInfo(joiningId, childId, vaccinationActualDate, vaccinationDuoDate,  vaccinationStatus, updatedDateTime);
    }

    /**
     * Same key format as the instance getTRKey, for callers that have only the two ids.
     */
    public static String getTRKey(int joiningId, int childId)
    {
        return String.valueOf(joiningId) + "," + String.valueOf(childId);
    }
}
