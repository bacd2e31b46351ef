/*
 * Fetches vaccination records for all children of a user, sending the user id and a last-update
 * date as request properties. parseSoap walks each child element of the reply and reads its fields
 * as strings with empty defaults. It converts them with the Type helpers and parses three
 * timestamps in the pattern yyyy-MM-dd'T'HH:mm:ss into ChildVaccinationInfo objects. Unlike the
 * other services here, the constructor passes no language to its superclass.
 */
package sa.gov.brivetra.eservices.vaccination.webservice.children;

import android.util.Log;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapObjectService;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;

public class UserChildVaccinationService extends SoapObjectService
{
    private int _userId;
    /**
     * Protected, unlike the user id, so subclasses can read the date sent as LastUpdateDate.
     */
    protected String _lastUpdate;

    public UserChildVaccinationService(int userId, String lastUpdateDate)
    {
        this._lastUpdate = lastUpdateDate;
        this._userId = userId;
    }

    @Override
    public String getServiceURL()
    {
        return "https://vaccination-services.example/Vaccinations.PDAServices/VaccinationPDAServices.asmx";
    }

    @Override
    public String getMethodName() {
        return "GetChildVaccinationInfoByUserId";
    }

    @Override
    public List<PropertyInfo> getProperties() throws ParseException {
        List<PropertyInfo> params = new ArrayList<PropertyInfo>();
        params.add(Type.createProperty("UserID", this._userId));
        params.add(Type.createProperty("LastUpdateDate", this._lastUpdate));
        return params;
    }

    @Override
    public Object parseSoap(SoapObject response) {
        // Stays null when the reply is missing or has no properties. An empty list arises only
        // when every entry fails date parsing, so callers can tell the two cases apart.
        List<ChildVaccinationInfo> childVaccinations = null;
        if(response != null && response.getPropertyCount() >= 1) {
            childVaccinations = new ArrayList<ChildVaccinationInfo>();
            for (int i = 0; i < response.getPropertyCount(); i++) {
                // Each property is cast to SoapObject, so a primitive child element would throw
                // ClassCastException here.
                SoapObject obj = (SoapObject) response.getProperty(i);
                // A missing field comes back as the given default and is left to Type.getInt,
                // getBool or getString to convert.
                int ChildID = Type.getInt(obj.getPropertySafelyAsString("ChildID", ""));
                int JoiningID = Type.getInt(obj.getPropertySafelyAsString("JoiningID", ""));
                String VaccinationActualDate = Type.getString(obj.getPropertySafelyAsString("VaccinationActualDate", ""));
                String VaccinationDueDate = Type.getString(obj.getPropertySafelyAsString("VaccinationDueDate", ""));
                boolean VaccinationStatus = Type.getBool(obj.getPropertySafelyAsString("VaccinationStatus", ""));
                String UpdatedDateTime = Type.getString(obj.getPropertySafelyAsString("UpdatedDateTime", ""));

                // Entries whose dates cannot be parsed are skipped
                try {
                    // The constructor runs only after all three getDate calls succeed, so a partly
                    // parsed entry is never added and the loop moves on to the next element.
                    childVaccinations.add(new ChildVaccinationInfo(JoiningID, ChildID, CommonHelper.getDate(VaccinationActualDate, "yyyy-MM-dd'T'HH:mm:ss"), CommonHelper.getDate(VaccinationDueDate, "yyyy-MM-dd'T'HH:mm:ss"), VaccinationStatus, CommonHelper.getDate(UpdatedDateTime, "yyyy-MM-dd'T'HH:mm:ss")));
                } catch (ParseException e) {
                    Log.e("Vaccination", "UserChildVaccinationService parseSoap");
                }
            }
        }
        return childVaccinations;
    }
}
