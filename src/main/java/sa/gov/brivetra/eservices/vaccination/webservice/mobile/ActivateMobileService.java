/*
 * Activates a mobile number by sending it with an activation code to the GetUserInfo operation,
 * and on success builds the app settings from the reply. parseSoap reads UserID, PushNotification
 * and AlertPriodByDays from the top-level reply object. It pairs the user id with the mobile
 * number held since construction to form a UserInfo inside VaccinationAppSettingsInfo. A null
 * result means either no reply or a failed activation.
 */
package sa.gov.brivetra.eservices.vaccination.webservice.mobile;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapObjectService;
import sa.gov.brivetra.eservices.vaccination.model.UserInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;

public class ActivateMobileService extends SoapObjectService {

    private String _mobileNumber;
    /**
     * Held as a long, the same type RegisterMobileService.parseSoap produces from its reply.
     */
    private long _activationCode;

    public ActivateMobileService(String mobileNumber, long activationCode){
        super(Locale.Language.Arabic);
        _mobileNumber = mobileNumber;
        _activationCode = activationCode;
    }

    @Override
    public String getServiceURL() {
        return "https://vaccination-services.example/Vaccinations.PDAServices/VaccinationPDAServices.asmx";
    }

    @Override
    public String getMethodName() {
        return "GetUserInfo";
    }

    @Override
    public List<PropertyInfo> getProperties() {
        List<PropertyInfo> params = new ArrayList<PropertyInfo>();
        params.add(Type.createProperty("mobileNumber", _mobileNumber));
        // The key is all lowercase, unlike "mobileNumber", and must match the remote parameter
        // name as written.
        params.add(Type.createProperty("activationcode", _activationCode));
        return params;
    }

    @Override
    public Object parseSoap(SoapObject response) {

        VaccinationAppSettingsInfo appSettings = null;

        if(response != null && response.getPropertyCount() >= 1) {
            int userId = Type.getInt(response.getPropertySafelyAsString("UserID", ""));
            boolean pushNotification = Type.getBool(response.getPropertySafelyAsString("PushNotification", ""));
            // AlertPriodByDays is the element name read from the reply, so its spelling must stay
            // as is.
            int alertPeriodByDays = Type.getInt(response.getPropertySafelyAsString("AlertPriodByDays", ""));

            // A user id of 0 means the activation failed
            if(userId != 0) {
                // The mobile number comes from the request, because none of the reply fields read
                // here carry it.
                appSettings = new VaccinationAppSettingsInfo(new UserInfo(userId, _mobileNumber), pushNotification, alertPeriodByDays);
            }
        }

        return appSettings;
    }
}
