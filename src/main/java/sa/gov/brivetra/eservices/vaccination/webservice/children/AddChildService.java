/*
 * Registers a child for a user through the AddnewChildWithGender SOAP method, sending the user ID,
 * name, gender and birth-date text. It returns the reply parsed as an Integer. The constructor
 * stores the values, and the base class reads them through getProperties when it builds the
 * request.
 */
package sa.gov.brivetra.eservices.vaccination.webservice.children;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapPrimitiveService;

public class AddChildService extends SoapPrimitiveService {

    private int _userId;
    private String _childName;
    /**
     * The gender is boxed, so the caller may pass null. It is handed to Type.createProperty as it
     * is.
     */
    private Integer _gender;
    /**
     * The birth date is sent as the caller's text, with no formatting applied here.
     */
    private String _birthDate;

    public AddChildService(int userId, String childName, Integer gender, String birthDate) {
        super(Locale.Language.Arabic);
        this._userId = userId;
        this._childName = childName;
        this._gender = gender;
        this._birthDate = birthDate;
    }

    @Override
    public String getServiceURL() {
        return "https://vaccination-services.example/PDAServices/VaccinationPDAServices.asmx";
    }

    @Override
    public String getMethodName() {
        return "AddnewChildWithGender";
    }

    @Override
    public List<PropertyInfo> getProperties() {
        List<PropertyInfo> params = new ArrayList<PropertyInfo>();
        params.add(Type.createProperty("UserID", this._userId));
        params.add(Type.createProperty("ChildName", this._childName));
        // The parameter name is lower-case gender, unlike the other names, and is sent exactly as
        // written.
        params.add(Type.createProperty("gender", this._gender));
        params.add(Type.createProperty("BirthDate", this._birthDate));
        return params;
    }

    @Override
    public Object parseSoap(SoapPrimitive soap) {
        if (soap == null)
            return null;

        // Integer.parseInt accepts only an optionally signed decimal integer. A reply such as "12"
        // gives 12, while any non-numeric text throws NumberFormatException out of parseSoap.
        return Integer.parseInt(soap.toString());
    }
}
