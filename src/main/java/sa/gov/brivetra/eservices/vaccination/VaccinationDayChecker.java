/*
 * Checks each waiting vaccination's due date against today plus the alert period and raises a
 * notification for matches. check reads the settings, loads the waiting list and hands each
 * entry's due date to isCurrentDateIsVaccinationDate; matches go to createNotification.
 * createNotification follows the joint record to a vaccination group for the title and loads the
 * child record for the body, then passes a Bundle to NotificationCreator. A set of child ids,
 * local to one check call, is shared across the loop.
 */
package sa.gov.brivetra.eservices.vaccination;

import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationGroupInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationJointInfo;
import sa.gov.brivetra.eservices.vaccination.notification.NotificationCreator;

/**
 * Posts at most one notification per child for each waiting vaccination whose due day is exactly
 * alertPeriodInDays after today. Nothing happens when there are no settings or when they turn
 * notifications off.
 */
public class VaccinationDayChecker 
{
  public static void check(Context appContext) throws Exception 
  {
    VaccinationAppSettingsInfo vaccinationAppSettingsInfo= VaccinationAppSettingsInfo.get(appContext);
    if(vaccinationAppSettingsInfo!=null && vaccinationAppSettingsInfo.getEnablePushNotification())
    {
        int alertPeriodInDays= vaccinationAppSettingsInfo.getAlertPeriodInDays();
        // at most one notification per child
        Set<Integer> childIdSet = new LinkedHashSet<Integer>();
        // The list's order decides which of a child's due vaccinations produces the notification,
        // because later matches for the same child are skipped.
        List<ChildVaccinationInfo> childVaccinationInfoList=ChildVaccinationInfo.getAllWaitingVaccinations(appContext);
        for(ChildVaccinationInfo childVaccinationInfo:childVaccinationInfoList)
        {
          if(isCurrentDateIsVaccinationDate(childVaccinationInfo.getVaccinationDuoDate(),alertPeriodInDays)==true)
          {
            if(childIdSet.contains(childVaccinationInfo.getChildId())==false)
            {
              createNotification(appContext,childVaccinationInfo);
              // The id is recorded only after createNotification returns; if it throws, the
              // exception leaves check and the rest of the list is not processed.
              childIdSet.add(childVaccinationInfo.getChildId());
            }
          }
        }
    }
  }
  
  /**
   * Compares calendar days only, so time of day is ignored. Example: alertPeriodInDays 2 at 15:00
   * on the 10th targets the 12th; a due date on the 12th at 08:00 matches, one on the 13th does
   * not. Calendar.add rolls across month ends, so the 30th of a 31-day month plus 3 lands on the
   * 2nd.
   */
  private static boolean isCurrentDateIsVaccinationDate(Date vaccinationDate,int alertPeriodInDays)
  {
    Calendar currentCalendar = Calendar.getInstance();
    currentCalendar.add(Calendar.DATE,alertPeriodInDays);
    
    Calendar vaccinationCalendar = Calendar.getInstance();
    vaccinationCalendar.setTime(vaccinationDate);
    // All three fields must match; checking the day of month alone would also match the same day
    // in other months.
    if (currentCalendar.get(Calendar.YEAR) == vaccinationCalendar.get(Calendar.YEAR)
        && currentCalendar.get(Calendar.MONTH) == vaccinationCalendar.get(Calendar.MONTH)
        && currentCalendar.get(Calendar.DAY_OF_MONTH) == vaccinationCalendar.get(Calendar.DAY_OF_MONTH)) 
    {
      return true;
    }
    return false;
  }
  
  private static void createNotification(Context appContext, ChildVaccinationInfo childVaccinationInfo) throws Exception 
  {
    // The joint record supplies the group id, which is used both for the title lookup and in the
    // bundle.
    VaccinationJointInfo vaccinationJointInfo= VaccinationJointInfo.getById(appContext, childVaccinationInfo.getJoiningId());
    int vaccinationGroupId= vaccinationJointInfo.getVaccinationGroupId();
   
    VaccinationGroupInfo vaccinationGroupInfo= VaccinationGroupInfo.getById(appContext, vaccinationGroupId);
    
    String title="";
    // English gets the English group name; every other language gets the Arabic name.
    if(Locale.getCurrentLanguage(appContext)==Locale.Language.English)
    {
      title= vaccinationGroupInfo.getVaccinationGroupEnglishName();
    }
    else
    {
      title= vaccinationGroupInfo.getVaccinationGroupArabicName();
    }
    
    
    ChildInfo childInfo= ChildInfo.getById(appContext, childVaccinationInfo.getChildId());
    String description= childInfo.getChildName();
    
    // These key strings must match whatever reads the bundle; childId and groupId identify the
    // child and the vaccination group the notification is about.
    Bundle bundle = new Bundle();
    bundle.putBoolean("StartVaccinationDayDetails", true);
    bundle.putString("NotificationTitle",title);
    bundle.putString("NotificationBody",description );
    bundle.putInt("childId",childVaccinationInfo.getChildId());
    bundle.putInt("groupId",vaccinationGroupId);
    
    NotificationCreator.create(appContext,bundle);
  }
  
}
