/*
 * Holds the app settings of the logged-in user: the push-notification switch and the alert lead
 * time in days, stored through the VaccinationAppSettings table. insert acts as an upsert by
 * checking isExist first. localUpdate also queues an update operation in the transaction record,
 * keyed by the user id. getUserId reads the stored settings, and ChildInfo.localAdd uses it to set
 * a new child's owner.
 */
package sa.gov.brivetra.eservices.vaccination.model;

import android.content.Context;

import java.text.ParseException;

import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationAppSettings;

/**
 * Class store the vaccination application settings.
 */
public class VaccinationAppSettingsInfo
{
    private UserInfo _user;
    private boolean _enablePushNotification;
    /**
     * Lead time in days for alerts.
     */
    private int _alertPeriodInDays;

    public VaccinationAppSettingsInfo(UserInfo user, boolean enablePushNotification, int alertPeriodInDays)
    {
        _user = user;
        _enablePushNotification = enablePushNotification;
        _alertPeriodInDays = alertPeriodInDays;
    }

    public UserInfo getUser() { return _user; }
    public boolean getEnablePushNotification() { return _enablePushNotification; }
    public int getAlertPeriodInDays() { return _alertPeriodInDays; }

    public void setEnablePushNotification(boolean value) { _enablePushNotification = value; }
    public void setAlertPeriodInDays(int value) { _alertPeriodInDays = value; }

    public void insert(Context context)  throws ParseException
    {
        // An existing row is updated instead of being inserted a second time.
        if(isExist(context))
        {
            update(context);
        }
        else
        {
            VaccinationAppSettings.getInstance(context).insert(this);
        }
    }

    public void update(Context context)  throws ParseException
    {
        VaccinationAppSettings.getInstance(context).update(this);
    }


    /**
     * Unlike update, this also records the change for syncing, with the user id as key.
     */
    public void localUpdate(Context context)  throws ParseException
    {
        // update the local database
        VaccinationAppSettings.getInstance(context).update(this);

        // add update operation in the transaction record
        TRManager.addUpdateOperation(context, String.valueOf(_user.getId()), VaccinationAppSettings.TableName, "");
    }

    public boolean isExist(Context context) throws ParseException
    {
        return VaccinationAppSettings.getInstance(context).isExist(this);
    }

    public static VaccinationAppSettingsInfo get(Context context) throws ParseException
    {
        return VaccinationAppSettings.getInstance(context).get();
    }

    /**
     * Chains get, getUser and getId, so it needs a stored settings row with a user.
     */
    public static int getUserId(Context context) throws ParseException
    {
        return get(context).getUser().getId();
    }
}
