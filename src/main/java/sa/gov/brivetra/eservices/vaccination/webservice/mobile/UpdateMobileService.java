/*
 * Replaces the mobile number on record for a user through the UpdateUserMobile operation, sending
 * UserID and mobileNumber and returning the reply as an Integer. As in the other primitive
 * services here, the constructor fixes the language to Arabic.
 */
package sa.gov.brivetra.eservices.vaccination.webservice.mobile;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapPrimitiveService;

public class UpdateMobileService extends SoapPrimitiveService {

    private int _userId;
    private String _mobileNumber;

    public UpdateMobileService(int userId, String mobileNumber){
        super(Locale.Language.Arabic);
        _userId = userId;
        _mobileNumber = mobileNumber;
    }

    @Override
    public String getServiceURL() {
        return "https://vaccination-services.example/Vaccinations.PDAServices/VaccinationPDAServices.asmx";
    }

    @Override
    public String getMethodName() {
        return "UpdateUserMobile";
    }

    @Override
    public List<PropertyInfo> getProperties() {
        List<PropertyInfo> params = new ArrayList<PropertyInfo>();
        // The key casing "UserID" matches the one UserChildVaccinationService sends for the same
        // id.
        params.add(Type.createProperty("UserID", _userId));
        params.add(Type.createProperty("mobileNumber", _mobileNumber));
        return params;
    }

    @Override
    public Object parseSoap(SoapPrimitive resultSoapPrimitive) {
        // A null reply gives null. Integer.parseInt accepts only an optional sign and decimal
        // digits within int range, so "3000000000" or "true" throws NumberFormatException.
        return resultSoapPrimitive == null ? null : Integer.parseInt(resultSoapPrimitive.toString());
    }
}
