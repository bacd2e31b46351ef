package sa.gov.brivetra.eservices.vaccination.model;

import android.content.Context;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TransactionRecord;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.dao.Children;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;

/**
 * Class store the child information / inherits (user ChildId).
 */
public class ChildInfo extends AccountInfo
{
    private int _userId;
    private String _childName;
    private Integer _gender;
    private Date _birthDate;
    private Date _updatedDateTime;

    /**
     * Class constructor
     * @param childId
     * @param userId
     * @param childName
     * @param gender
     * @param birthDate
     * @param updatedDateTime
     */
    public ChildInfo(int childId, int userId, String childName, Integer gender, Date birthDate, Date updatedDateTime)
    {
        // The child id is stored as the inherited account id, so getId and getChildId return the
        // same number.
        super(childId);

        _userId = userId;
        _childName = childName;
        _gender = gender;
        _birthDate = birthDate;
        _updatedDateTime = updatedDateTime;
    }

    public int getChildId()  { return super.getId();  }
    /**
     * Writes the inherited id directly, so getId reflects the change too.
     */
    public void setChildId(int value) {_accountId = value; }

    public int getUserId() { return _userId; }

    public String getChildName() { return _childName; }
    public void setChildName(String value) { _childName = value; }

    public Integer getGender() { return _gender; }
    public void setGender(Integer value) { _gender = value; }

    public Date getBirthDate() { return _birthDate; }
    public void setBirthDate(Date value) { _birthDate = value; }

    public Date getUpdatedDateTime() { return _updatedDateTime; }
    public void setUpdatedDateTime(Date value) { _updatedDateTime = value; }


    public void insert(Context context) throws ParseException
    {
        // Inserts the row only. localAdd adds the matching transaction entry afterwards.
        Children.getInstance(context).insert(this);
    }

    /**
     * Writes the row first. When removeLog is true it then drops the pending transaction entry
     * keyed by the child id in the children table.
     */
    public void update(Context context, boolean removeLog) throws ParseException
    {
        Children.getInstance(context).update(this);

        // remove the existing transaction record of the child
        if (removeLog)
        {
            TRManager.delete(context, String.valueOf(getChildId()), Children.TableName);
        }
    }

    public void updateWithNewChildId(Context context, int newChildId) throws ParseException
    {
        Children.getInstance(context).updateWithNewId(this, newChildId);
    }

    /**
     * Add child data to local database.
     * @param childName
     * @param gender
     * @param birthDate
     * @throws ParseException
     */
    public static void localAdd(Context context, String childName, Integer gender, Date birthDate) throws ParseException
    {
        // When a child with this name already exists, nothing happens: no insert, no vaccinations
        // and no transaction entry.
        if(!ChildInfo.isExist(context, childName))
        {
            // generate the next temp child Id
            int childId  = getNextTempChildId(context);

            // The new child is owned by the user held in the stored settings.
            int userId = VaccinationAppSettingsInfo.getUserId(context);

            // updated date/time to keep track which record has newer data
            Date updatedDateTime = Calendar.getInstance().getTime();

            // create the child object
            ChildInfo child = new ChildInfo(childId, userId, childName, gender, birthDate, updatedDateTime);

            // insert child local
            child.insert(context);

            // create the child vaccination
            int monthNumber = (int)Math.floor(getBirthDateInMonth(birthDate));
            // Vaccinations are created after the child row exists, using whole months of age. For
            // example, a child born 70 days ago gives 6,048,000,000 ms / 2.629728E09 = 2.30,
            // floored to month 2.
            ChildVaccinationInfo.createChildVaccination(context, childId, monthNumber, child.getBirthDate());

            // update the transaction record
            TRManager.addInsertOperation(context, String.valueOf(childId), Children.TableName);
        }
    }

    /**
     * Update child data in local database.
     * @param childId
     * @param childName
     * @param gender
     * @param birthDate
     * @throws ParseException
     */
    public static void localUpdate(Context context, int childId, String childName, Integer gender, Date birthDate) throws ParseException
    {
        // The child must exist. The result is dereferenced below without a null check.
        ChildInfo child = ChildInfo.getById(context, childId);

        // if date of birth changed, we have to recalculate child vaccinations
        int oldMonthNumber = (int)Math.floor(getBirthDateInMonth(child.getBirthDate()));

        // update child
        child.setChildName(childName);
        child.setGender(gender);
        child.setBirthDate(birthDate);

        // updated date/time to keep track which record has newer data
        child.setUpdatedDateTime( Calendar.getInstance().getTime());

        // Only children with an id above zero have their existing transaction entry dropped here
        // and get a fresh update entry below. Other ids keep whatever entry they already have.
        child.update(context, childId > 0);

        // delete and re-create child vaccination
        int newMonthNumber = (int)Math.floor(getBirthDateInMonth(birthDate));
        // Vaccinations are rebuilt only when the whole-month age changes. A birth date moved
        // within the same month count keeps the recorded vaccinations and their dates. When they
        // are rebuilt, the old rows and their "%," + childId transaction entries go first, and
        // then new rows are created from the new birth date.
        if(oldMonthNumber != newMonthNumber)
        {
            // delete the child vaccination
            ChildVaccinationInfo.delete(context, childId);

            // remove all child vaccinations from transaction records
            TransactionRecord.delete(context, "%," + childId, ChildrenVaccination.TableName);

            // create new child vaccinations
            ChildVaccinationInfo.createChildVaccination(context, childId, newMonthNumber, child.getBirthDate());
        }

        // update the transaction record for the child

        // if the child already has a server id, register the operation as update
        if(childId > 0)
        {
            TRManager.addUpdateOperation(context, String.valueOf(childId), Children.TableName, "");
        }
    }

    /**
     * Delete child in local data base
     */
    public static void localDelete(Context context, int childId) throws ParseException
    {
        // delete the child vaccination
        ChildVaccinationInfo.delete(context, childId);

        // delete child
        Children.getInstance(context).delete(childId);

        // update the transaction record
        TRManager.addDeleteOperation(context, String.valueOf(childId), Children.TableName, "");

        // remove all the vaccination records
        String trKey  = "%," + String.valueOf(childId);
        // Vaccination keys take the form joiningId,childId (see ChildVaccinationInfo.getTRKey), so
        // this key targets every joining id of this child.
        TRManager.delete(context, trKey, ChildrenVaccination.TableName);
    }

    /**
     * calculate the number of month from birth date
     */
    private static double getBirthDateInMonth(Date birthDate)
    {
        Date currentDate = Calendar.getInstance().getTime();
        long timeDiff = currentDate.getTime() - birthDate.getTime();

        // Age in fractional months measured from now. For example, 5,259,456,000 ms gives 2.0. A
        // birth date in the future gives a negative value, and birthDate must not be null.
        return timeDiff / 2.629728E09;
    }


    /**
     * Check if a child with the given name exists
     * @param childName
     * @return
     */
    public static boolean isExist(Context context, String childName) throws ParseException
    {
        return Children.getInstance(context).isExist(childName);
    }

    /**
     * Check if a child with the given id exists
     * @param childId
     * @return
     */
    public static boolean isExist(Context context, int childId) throws ParseException
    {
        return Children.getInstance(context).isExist(childId);
    }

    /**
     * Delete child vaccinations then delete the child
     * @param childId
     * @throws ParseException
     */
    public static void delete(Context context, int childId) throws ParseException
    {
        // Unlike localDelete, this logs no delete operation. It removes the child, its
        // vaccinations and any pending entries for both.
        ChildVaccinationInfo.delete(context, childId);
        Children.getInstance(context).delete(childId);

        // remove all the vaccination records
        String trKey  = "%," + String.valueOf(childId);
        TRManager.delete(context, trKey, ChildrenVaccination.TableName);

        trKey  = String.valueOf(childId);
        TRManager.delete(context, trKey, Children.TableName);
    }

    /**
     * Gell child information by using id
     * @param childId
     * @return
     * @throws ParseException
     */
    public static ChildInfo getById(Context context, int childId) throws ParseException
    {
        return Children.getInstance(context).getByID(childId);
    }

    /**
     * Gell child information by using child name
     * @param childName
     * @return
     * @throws ParseException
     */
    public static ChildInfo getByChildName(Context context, String childName) throws ParseException
    {
        return Children.getInstance(context).getByChildName(childName);
    }

    /**
     * Gell all children information.
     * @return
     * @throws ParseException
     */
    public static List<ChildInfo> getAll(Context context) throws ParseException
    {
        return Children.getInstance(context).getAll();
    }

    /**
     * Gell child list information by using user id.
     * @param userId
     * @return
     * @throws ParseException
     */
    public static List<ChildInfo> getByUserID(Context context, int userId) throws ParseException
    {
        return Children.getInstance(context).getByUserID(userId);
    }


    /**
     * Generate next temp child id
     * @throws ParseException
     */
    private static int getNextTempChildId(Context context) throws ParseException
    {
        return Children.getInstance(context).getNextTempChildId();
    }

    /**
     * Comma-separated backup line read back by fromString. A null updated time is written as the
     * text "null".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        String birthDateString = DateUtil.getDateAsString(_birthDate, "yyyy-MM-dd HH:mm:ss");
        String updatedDateTimeString = _updatedDateTime == null ? null : DateUtil.getDateAsString(_updatedDateTime, "yyyy-MM-dd HH:mm:ss");

        sb.append(_accountId).append(",")
                .append(_userId).append(",")
                .append(_childName).append(",")
                .append(_gender).append(",")
                .append(birthDateString).append(",")
                .append(updatedDateTimeString);
        return sb.toString();
    }

    /**
     * Expects the six fields in the order toString writes them. Fewer fields throw
     * ArrayIndexOutOfBoundsException, and a non-numeric id or gender throws NumberFormatException.
     */
    public static ChildInfo fromString(String backup)
    {
        String[] list = backup.split(",");

        // format: accountId,userId,childName,gender,birthDate,updatedDateTime
        int accountId = Integer.parseInt(list[0]);
        int userId = Integer.parseInt(list[1]);
        String childName = list[2];
        Integer gender = Integer.parseInt(list[3]);
        Date birthDate = DateUtil.getDateFromString(list[4], "yyyy-MM-dd HH:mm:ss");
        Date updatedDateTime = DateUtil.getDateFromString(list[5], "yyyy-MM-dd HH:mm:ss");

        return new ChildInfo(accountId, userId, childName, gender, birthDate,  updatedDateTime);
    }
}
