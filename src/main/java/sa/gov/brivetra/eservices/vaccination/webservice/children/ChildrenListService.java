/*
 * Fetches a user's children from the GetUserChildInfoWithGender SOAP method, sending the
 * last-update text and the user ID. parseSoap reads each child of the reply, converts its birth
 * and update timestamps to Date objects through CommonHelper.getDate, and builds a ChildInfo from
 * them. Records whose timestamps fail to parse are logged and dropped.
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
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;

public class ChildrenListService extends SoapObjectService {

    private int _userId;
    protected String _lastUpdate;

    //Constructor
    public ChildrenListService(int userId, String lastUpdateDate) {
        this._userId = userId;
        // The superclass's no-argument constructor runs implicitly, so no language is set here.
        this._lastUpdate = lastUpdateDate;
    }


    @Override
    public String getServiceURL() {
        return "https://vaccination-services.example/PDAServices/VaccinationPDAServices.asmx";
    }

    @Override
    public String getMethodName() {
        return "GetUserChildInfoWithGender";
    }

    @Override
    public List<PropertyInfo> getProperties() throws ParseException {
        List<PropertyInfo> params = new ArrayList<PropertyInfo>();
        params.add(Type.createProperty("LastUpdateDate", this._lastUpdate));
        // LastUpdateDate is added before UserID, the reverse of the order used by the
        // deleted-children request.
        params.add(Type.createProperty("UserID", this._userId));
        return params;
    }

    @Override
    public Object parseSoap(SoapObject soap) {
        // Null or a reply with no children gives null, not an empty list.
        if (soap == null || soap.getPropertyCount() < 1)
            return null;

        List<ChildInfo> list = new ArrayList<ChildInfo>();
        for (int i = 0; i < soap.getPropertyCount(); ++i) {
            SoapObject childSoap = (SoapObject) soap.getProperty(i);
            int childID = Type.getInt(childSoap.getPropertySafelyAsString("ChildID", ""));
            String childName = Type.getString(childSoap.getPropertySafelyAsString("ChildName", ""));
            // The gender comes from Type.getInt and is autoboxed, so it is never null at this
            // point.
            Integer gender = Type.getInt(childSoap.getPropertySafelyAsString("Gender", ""));
            String birthDate = Type.getString(childSoap.getPropertySafelyAsString("BirthDate", ""));
            String updatedDateTime = Type.getString(childSoap.getPropertySafelyAsString("UpdatedDateTime", ""));

            try {
                // Both timestamps use the year-month-day pattern with a literal T before the time,
                // unlike the slash pattern in the child vaccination parser.
                Date birthDateV = CommonHelper.getDate(birthDate, "yyyy-MM-dd'T'HH:mm:ss");
                Date updatedDateTimeV = CommonHelper.getDate(updatedDateTime, "yyyy-MM-dd'T'HH:mm:ss");
                // The owner ID is taken from this request's user ID, not from the reply.
                list.add(new ChildInfo(childID, this._userId, childName, gender, birthDateV, updatedDateTimeV));
            } catch (ParseException e) {
                // On a ParseException the record is skipped, so the list can hold fewer children
                // than the reply.
                Log.e("Vaccination", "ChildrenListService parseSoap");
            }
        }
        return list;
    }
}
