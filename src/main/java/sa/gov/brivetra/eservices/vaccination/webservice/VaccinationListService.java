/*
 * Fetches the vaccinations from the GetVaccinations SOAP method, sending the caller's last-update
 * text as LastUpdateDate. parseSoap turns each child of the reply into a VaccinationInfo, made of
 * the vaccination ID, its group ID and its Arabic and English names. Through the group ID each
 * record refers to a group returned by the group list service.
 */
package sa.gov.brivetra.eservices.vaccination.webservice;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapObjectService;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationInfo;

public class VaccinationListService extends SoapObjectService {
  protected String _lastUpdate;


  //Constructor
  public VaccinationListService(String lastUpdateDate) {
    // Only the date text is stored. The superclass's no-argument constructor runs implicitly, so
    // no language is passed.
    this._lastUpdate = lastUpdateDate;
  }


  @Override
  public String getServiceURL() {
    return "https://vaccination-services.example/PDAServices/VaccinationPDAServices.asmx";
  }

  @Override
  public String getMethodName() {
    return "GetVaccinations";
  }

  @Override
  public List<PropertyInfo> getProperties() throws ParseException {
    List<PropertyInfo> params = new ArrayList<PropertyInfo>();
    params.add(Type.createProperty("LastUpdateDate", this._lastUpdate));
    return params;
  }

  @Override
  public Object parseSoap(SoapObject soap) {
    // Null or an empty reply gives null, so an empty result and a missing one look the same to
    // callers.
    if (soap == null || soap.getPropertyCount() < 1)
      return null;

    List<VaccinationInfo> list = new ArrayList<VaccinationInfo>();
    for (int i = 0; i < soap.getPropertyCount(); ++i) {
    	// Each child is cast to SoapObject, and a child of another type throws ClassCastException
    	// and aborts the parse.
    	SoapObject vaccinationSoap = (SoapObject) soap.getProperty(i);
      int vaccinationID = Type.getInt(vaccinationSoap.getPropertySafelyAsString("VaccinationID", ""));
      int vaccinationGroupID = Type.getInt(vaccinationSoap.getPropertySafelyAsString("VaccinationGroupID", ""));
      String vaccinationArabicName = Type.getString(vaccinationSoap.getPropertySafelyAsString("VaccinationArabicName", ""));
      String vaccinationEnglishName = Type.getString(vaccinationSoap.getPropertySafelyAsString("VaccinationEnglishName", ""));
      
      // Records keep reply order, one model object per child, and no duplicates are removed.
      list.add(new VaccinationInfo(vaccinationID, vaccinationGroupID, vaccinationArabicName, vaccinationEnglishName));
    }
    return list;
  }
}
