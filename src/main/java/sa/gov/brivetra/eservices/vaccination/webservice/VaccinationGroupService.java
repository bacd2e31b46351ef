/*
 * Fetches the vaccination groups from the GetVaccinationGroup SOAP method, sending the caller's
 * last-update text as LastUpdateDate. parseSoap treats every child of the reply object as one
 * group record. From each record it reads the ID, the Arabic and English names and a month number
 * into a VaccinationGroupInfo, and it returns the records as a list in reply order.
 */
package sa.gov.brivetra.eservices.vaccination.webservice;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapObjectService;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationGroupInfo;

public class VaccinationGroupService extends SoapObjectService {
  /**
   * The last-update value is held as the caller's text and sent unchanged. No date is parsed here,
   * even though getProperties declares ParseException.
   */
  protected String _lastUpdate;


  //Constructor
  public VaccinationGroupService(String lastUpdateDate) {
    // No language is passed here, so the superclass's no-argument constructor runs implicitly.
    this._lastUpdate = lastUpdateDate;
  }


  @Override
  public String getServiceURL() {
    return "https://vaccination-services.example/PDAServices/VaccinationPDAServices.asmx";
  }

  @Override
  public String getMethodName() {
    return "GetVaccinationGroup";
  }

  @Override
  public List<PropertyInfo> getProperties() throws ParseException {
    List<PropertyInfo> params = new ArrayList<PropertyInfo>();
    params.add(Type.createProperty("LastUpdateDate", this._lastUpdate));
    return params;
  }

  @Override
  public Object parseSoap(SoapObject soap) {
    // A missing reply, or one with no children, gives null rather than an empty list, so callers
    // must test for null before iterating.
    if (soap == null || soap.getPropertyCount() < 1)
      return null;

    List<VaccinationGroupInfo> list = new ArrayList<VaccinationGroupInfo>();
    for (int i = 0; i < soap.getPropertyCount(); ++i) {
    	// Every child is cast to SoapObject. A child of any other type throws ClassCastException,
    	// which ends the whole parse.
    	SoapObject vaccinationGroupSoap = (SoapObject) soap.getProperty(i);
      int vaccinationGroupID = Type.getInt(vaccinationGroupSoap.getPropertySafelyAsString("VaccinationGroupID", ""));
      String vaccinationGroupArabicName = Type.getString(vaccinationGroupSoap.getPropertySafelyAsString("VaccinationGroupArabicName", ""));
      String vaccinationGroupEnglishName = Type.getString(vaccinationGroupSoap.getPropertySafelyAsString("VaccinationGroupEnglishName", ""));
      int monthNumber = Type.getInt(vaccinationGroupSoap.getPropertySafelyAsString("MonthNumber", ""));
      
      list.add(new VaccinationGroupInfo(vaccinationGroupID, vaccinationGroupArabicName, vaccinationGroupEnglishName, monthNumber));
    }
    return list;
  }
}
