/*
 * Shared date and time patterns, seed timestamps and app-wide strings.
 */
package sa.gov.brivetra.eservices.vaccination.commons;

public class Constant 
{
  public static final String DateFormat = "yyyy-MM-dd";
  /**
   * HH is the 24-hour hour, so aa adds a marker to it, for example 14:05 PM.
   */
  public static final String TimeFormat = "HH:mm aa";
  public static final String DBDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
  public static final String WebServiceDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
  /**
   * Puts day before month, unlike WebServiceDateTimeFormat, so the two patterns read the same
   * string differently.
   */
  public static final String WebServiceDateTimeFormat2 = "yyyy-dd-MM'T'HH:mm:ss";
  /**
   * Written into both sync columns by DataBaseHelper.onCreate as the starting sync timestamps.
   */
  public static final String DBStartDateTime = "1985-01-21 10:51:35";
  public static final String WebServiceStartDateTime = "1985-01-21T10:51:35";
  public static final String DefaultVaccinationActualDate = "0001-01-01T00:00:00";
  public static final String DateFormat2 = "dd/MM/yyyy";
  
	public static final String AppName = "Vaccination";
	public static final String LogTag = AppName;
	
	public static final String MOHPortal= "http://www.health.example";
	public static final String MOHPortal_EN= "http://www.health.example/en/";
	
	public static final String SupportEmail= "support@health.example";

  /**
   * First year on the Hijri year wheel in Dialog.showHiriYearDialog.
   */
  public static final int StartUmmAlquraYear = 1410;
}
