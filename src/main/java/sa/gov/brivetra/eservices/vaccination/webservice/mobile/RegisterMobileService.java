/*
 * Requests an activation code for a mobile number from the GetActivationCode operation. It sends
 * the number as the single mobileNumber property, fixes the language to Arabic, and returns the
 * reply as a Long. That is the same type ActivateMobileService takes as its code.
 */
package sa.gov.brivetra.eservices.vaccination.webservice.mobile;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapPrimitiveService;

public class RegisterMobileService extends SoapPrimitiveService {

    private String _mobileNumber;

    public RegisterMobileService(String mobileNumber){
        super(Locale.Language.Arabic);
        _mobileNumber = mobileNumber;
    }

    @Override
    public String getServiceURL() {
        return "https://vaccination-services.example/Vaccinations.PDAServices/VaccinationPDAServices.asmx";
    }

    @Override
    public String getMethodName() {
        return "GetActivationCode";
    }

    @Override
    public List<PropertyInfo> getProperties() {
        List<PropertyInfo> params = new ArrayList<PropertyInfo>();
        params.add(Type.createProperty("mobileNumber", _mobileNumber));
        return params;
    }

    @Override
    public Object parseSoap(SoapPrimitive resultSoapPrimitive) {
        // A null reply gives null. Otherwise Long.parseLong accepts only an optional sign and
        // decimal digits, so text such as "12a" throws NumberFormatException out of parseSoap.
        return resultSoapPrimitive == null ? null : Long.parseLong(resultSoapPrimitive.toString());
    }
}
