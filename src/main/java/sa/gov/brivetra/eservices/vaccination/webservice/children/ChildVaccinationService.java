/*
 * Fetches the vaccination records for one child from the GetChildVaccinationInfo SOAP method,
 * sending the child ID and the last-update text. parseSoap reads each child of the reply as one
 * record and converts its date strings to Date objects through CommonHelper.getDate. It then
 * builds a ChildVaccinationInfo from the IDs, the dates and the status flag. Records whose dates
 * fail to parse are logged and left out, not returned.
 */
package sa.gov.brivetra.eservices.vaccination.webservice.children;

import android.util.Log;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapObjectService;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;

public class ChildVaccinationService extends SoapObjectService {

    private int _childId;
    protected String _lastUpdate;

    //Constructor
    public ChildVaccinationService(int childId, String lastUpdateDate) {
        // The superclass's no-argument constructor runs implicitly, so no language is passed for
        // this service.
        this._lastUpdate = lastUpdateDate;
        this._childId = childId;
    }

    @Override
    public String getServiceURL() {
        return "https://vaccination-services.example/PDAServices/VaccinationPDAServices.asmx";
    }

    @Override
    public String getMethodName() {
        return "GetChildVaccinationInfo";
    }

    @Override
    public List<PropertyInfo> getProperties() throws ParseException {
        List<PropertyInfo> params = new ArrayList<PropertyInfo>();
        params.add(Type.createProperty("ChildID", this._childId));
        params.add(Type.createProperty("LastUpdateDate", this._lastUpdate));
        return params;
    }

    @Override
    public Object parseSoap(SoapObject soap) {
        // A null or childless reply gives null rather than an empty list.
        if (soap == null || soap.getPropertyCount() < 1)
            return null;

        List<ChildVaccinationInfo> list = new ArrayList<ChildVaccinationInfo>();
        for (int i = 0; i < soap.getPropertyCount(); ++i) {
            SoapObject childVaccinationSoap = (SoapObject) soap.getProperty(i);
            int childId = Type.getInt(childVaccinationSoap.getPropertySafelyAsString("ChildID", ""));
            int joiningId = Type.getInt(childVaccinationSoap.getPropertySafelyAsString("JoiningID", ""));
            String vaccinationActualDate = Type.getString(childVaccinationSoap.getPropertySafelyAsString("VaccinationActualDate", ""));
            String vaccinationDueDate = Type.getString(childVaccinationSoap.getPropertySafelyAsString("VaccinationDueDate", ""));
            // The status comes through Type.getBool, so the model receives a primitive boolean.
            boolean vaccinationStatus = Type.getBool(childVaccinationSoap.getPropertySafelyAsString("VaccinationStatus", ""));
            String updatedDateTime = Type.getString(childVaccinationSoap.getPropertySafelyAsString("UpdatedDateTime", ""));

            // All three dates are parsed inside one try. If any one of them throws ParseException,
            // the whole record is skipped and the loop moves on. The returned list can therefore
            // be shorter than the reply's child count.
            try {
                // The actual and due dates use the day/month/year pattern with slashes.
                Date actualDate = CommonHelper.getDate(vaccinationActualDate, "dd/MM/yyyy");
                Date dueDate = CommonHelper.getDate(vaccinationDueDate, "dd/MM/yyyy");
                // The joining ID is passed first and the child ID second, in that order.
                list.add(new ChildVaccinationInfo(joiningId, childId,
                        actualDate,
                        dueDate,
                        vaccinationStatus,
                        CommonHelper.getDate(updatedDateTime, "yyyy-MM-dd HH:mm:ss")
                ));
            } catch (ParseException e) {
                // Only a fixed message is logged. The exception and the offending record are not
                // included.
                Log.e("Vaccination", "ChildrenListService parseSoap");
            }
        }
        return list;
    }
}
