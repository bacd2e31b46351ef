/*
 * Updates a child's name, gender and birth date through the UpdateChildInfoWithGender SOAP
 * operation. The constructor stores the four values and fixes the language to Arabic.
 * getProperties sends them as ChildID, NewChildName, gender and NewBirthDate, and parseSoap turns
 * the primitive reply into a Boolean.
 */
package sa.gov.brivetra.eservices.vaccination.webservice.children;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapPrimitiveService;

public class UpdateChildService extends SoapPrimitiveService {

    private int _childId;
    private String _childName;
    /**
     * Boxed, so a null gender can be handed to Type.createProperty unchanged.
     */
    private Integer _gender;
    private String _birthDate;

    public UpdateChildService(int childId, String childName, Integer gender, String birthDate){
        super(Locale.Language.Arabic);
        this._childId = childId;
        this._childName = childName;
        this._gender = gender;
        this._birthDate = birthDate;
    }

    @Override
    public String getServiceURL() {
        return "https://vaccination-services.example/Vaccinations.PDAServices/VaccinationPDAServices.asmx";
    }

    @Override
    public String getMethodName() {
        return "UpdateChildInfoWithGender";
    }

    @Override
    public List<PropertyInfo> getProperties() {
        List<PropertyInfo> params = new ArrayList<PropertyInfo>();
        params.add(Type.createProperty("ChildID", this._childId));
        params.add(Type.createProperty("NewChildName", this._childName));
        // Property names must match the remote operation's parameter names exactly, including the
        // lowercase "gender".
        params.add(Type.createProperty("gender", this._gender));
        params.add(Type.createProperty("NewBirthDate", this._birthDate));
        return params;
    }

    @Override
    public Object parseSoap(SoapPrimitive resultSoapPrimitive) {
        // A null reply yields null. Otherwise Boolean.parseBoolean gives true only for "true" in
        // any letter case, so text such as "1" becomes false.
        return resultSoapPrimitive == null ? null : Boolean.parseBoolean(resultSoapPrimitive.toString());
    }
}
