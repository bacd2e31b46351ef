/*
 * Fetches the children of a user that were deleted since a given time, through the GetDeletedChild
 * SOAP method. The user ID and the last-update text are sent in that order. parseSoap turns each
 * child of the reply into a DeletedChildDTO holding the child ID and its update time, which
 * callers can use to remove local copies. Records whose time fails to parse are logged and
 * skipped.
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

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapObjectService;
import sa.gov.brivetra.eservices.vaccination.model.DeletedChildDTO;

public class DeletedChildrenListService extends SoapObjectService {

    private int _userId;
    protected String _lastUpdate;

    //Constructor
    public DeletedChildrenListService(int userId, String lastUpdateDate) {
        // Unlike the other list services here, this one passes the Arabic language to the
        // superclass.
        super(Locale.Language.Arabic);
        this._lastUpdate = lastUpdateDate;
        this._userId = userId;
    }


    @Override
    public String getServiceURL() {
        return "https://vaccination-services.example/PDAServices/VaccinationPDAServices.asmx";
    }

    @Override
    public String getMethodName() {
        return "GetDeletedChild";
    }

    /**
     * This getProperties declares no ParseException, because it only wraps stored values.
     */
    @Override
    public List<PropertyInfo> getProperties() {
        List<PropertyInfo> params = new ArrayList<PropertyInfo>();
        params.add(Type.createProperty("UserID", this._userId));
        params.add(Type.createProperty("LastUpdateDate", this._lastUpdate));
        return params;
    }

    @Override
    public Object parseSoap(SoapObject soap) {
        // A null or empty reply yields null rather than an empty list.
        if (soap == null || soap.getPropertyCount() < 1)
            return null;

        List<DeletedChildDTO> list = new ArrayList<DeletedChildDTO>();
        for (int i = 0; i < soap.getPropertyCount(); ++i) {
            // Each child is cast to SoapObject, and any other type throws ClassCastException and
            // ends the parse.
            SoapObject deletedChildSoap = (SoapObject) soap.getProperty(i);
            int childId = Type.getInt(deletedChildSoap.getPropertySafelyAsString("ChildID", ""));
            String updatedDateTime = Type.getString(deletedChildSoap.getPropertySafelyAsString("UpdatedDateTime", ""));

            // If the timestamp, in year-month-day form with a literal T, does not parse, the catch
            // below logs a fixed message. The record is left out, and the remaining records are
            // still processed.
            try {
                Date updatedDateTimeV = CommonHelper.getDate(updatedDateTime, "yyyy-MM-dd'T'HH:mm:ss");
                list.add(new DeletedChildDTO(childId, updatedDateTimeV));
            } catch (ParseException e) {
                Log.e("Vaccination", "DeletedChildrenListService parseSoap");
            }
        }
        return list;
    }
}
