/*
 * Calls the GetServerDate SOAP method with no parameters and returns the primitive reply as text.
 * The base class drives the call: it reads the URL, method name and empty parameter list from
 * these overrides, then passes the reply to parseSoap, which gives null when there is no reply.
 */
package sa.gov.brivetra.eservices.vaccination.webservice;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapPrimitiveService;

public class GetServerDateTimeService extends SoapPrimitiveService {

    public GetServerDateTimeService() {
        super(Locale.Language.Arabic);
    }

    @Override
    public String getServiceURL() {
        return "https://vaccination-services.example/PDAServices/VaccinationPDAServices.asmx";
    }

    @Override
    public String getMethodName() {
        return "GetServerDate";
    }

    @Override
    public List<PropertyInfo> getProperties() {
        return new ArrayList<PropertyInfo>();
    }

    @Override
    public Object parseSoap(SoapPrimitive soap) {
        if (soap == null)
            return null;
        return soap.toString();
    }
}
