/*
 * Fetches the links between vaccinations and vaccination groups from the
 * GetVaccinationGroup_Vaccination SOAP method, with the caller's last-update text sent as
 * LastUpdateDate. Each child of the reply becomes a VaccinationJointInfo holding a joining ID, a
 * vaccination ID and a group ID. Those IDs tie together the records loaded by the group and
 * vaccination list services.
 */
package sa.gov.brivetra.eservices.vaccination.webservice;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapObjectService;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationJointInfo;

public class VaccinationJointService extends SoapObjectService {

  protected String _lastUpdate;


  //Constructor
  public VaccinationJointService(String lastUpdateDate) {
    // The superclass's no-argument constructor runs implicitly, so no language is chosen here.
    this._lastUpdate = lastUpdateDate;
  }


  @Override
  public String getServiceURL() {
    return "https://vaccination-services.example/PDAServices/VaccinationPDAServices.asmx";
  }

  @Override
  public String getMethodName() {
    return "GetVaccinationGroup_Vaccination";
  }

  @Override
  public List<PropertyInfo> getProperties() throws ParseException {
    List<PropertyInfo> params = new ArrayList<PropertyInfo>();
    params.add(Type.createProperty("LastUpdateDate", this._lastUpdate));
    return params;
  }

  @Override
  public Object parseSoap(SoapObject soap) {
    // A null or childless reply yields null, not an empty list.
    if (soap == null || soap.getPropertyCount() < 1)
      return null;

    List<VaccinationJointInfo> list = new ArrayList<VaccinationJointInfo>();
    for (int i = 0; i < soap.getPropertyCount(); ++i) {
    	// Each child must be a SoapObject. Otherwise the cast throws and no list is returned.
    	SoapObject vaccinationJointSoap = (SoapObject) soap.getProperty(i);
      // All three fields go through Type.getInt, so the IDs reach the model as primitive ints.
      int joiningID = Type.getInt(vaccinationJointSoap.getPropertySafelyAsString("JoiningID", ""));
      int vaccinationID = Type.getInt(vaccinationJointSoap.getPropertySafelyAsString("VaccinationID", ""));
      int vaccinationGroupID = Type.getInt(vaccinationJointSoap.getPropertySafelyAsString("VaccinationGroupID", ""));
      list.add(new VaccinationJointInfo(joiningID, vaccinationID, vaccinationGroupID));
    }
    return list;
  }
}
