/*
 * Removes one child through the DeleteChild SOAP method, sending only the child ID. It returns the
 * primitive reply as a Boolean, or null when there is no reply.
 */
package sa.gov.brivetra.eservices.vaccination.webservice.children;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapPrimitiveService;

public class DeleteChildService extends SoapPrimitiveService {
    private int _childId;

    public DeleteChildService(int childId) {
        super(Locale.Language.Arabic);
        // The ID is stored for getProperties, which the base class calls when it builds the
        // request.
        this._childId = childId;
    }

    @Override
    public String getServiceURL() {
        return "https://vaccination-services.example/PDAServices/VaccinationPDAServices.asmx";
    }

    @Override
    public String getMethodName() {
        return "DeleteChild";
    }

    @Override
    public List<PropertyInfo> getProperties() {
        List<PropertyInfo> params = new ArrayList<PropertyInfo>();
        params.add(Type.createProperty("ChildID", this._childId));
        return params;
    }

    @Override
    public Object parseSoap(SoapPrimitive soap) {
        if (soap == null)
            return null;

        // Boolean.parseBoolean gives true only for the text "true", in any case. Any other reply
        // gives false and never throws.
        return Boolean.parseBoolean(soap.toString());
    }
}
