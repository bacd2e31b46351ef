/*
 * Sends one user's alert settings (the push flag and the alert period in days) to the
 * UpdateUserAlertParameters SOAP method and turns the primitive reply into a Boolean. The
 * constructor stores the three values, and the base class reads them back through getProperties
 * when it builds the request. The Arabic language is passed to the superclass.
 */
package sa.gov.brivetra.eservices.vaccination.webservice;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Type;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.SoapPrimitiveService;

public class UpdateVaccinationAppSettingsService extends SoapPrimitiveService {
	private String _userId;
	private boolean _enablePushNotification;
	private int _alertPeriodInDays;
	
	public UpdateVaccinationAppSettingsService(String userId, boolean enablePushNotification, int alertPeriodInDays) {
		super(Locale.Language.Arabic);
		this._userId = userId;
		this._enablePushNotification = enablePushNotification;
		this._alertPeriodInDays = alertPeriodInDays;
	}

	@Override
	public String getServiceURL() {
		return "https://vaccination-services.example/PDAServices/VaccinationPDAServices.asmx";
	}

	@Override
	public String getMethodName() {
		return "UpdateUserAlertParameters";
	}

	@Override
	public List<PropertyInfo> getProperties() {
		// Each value is wrapped with the exact parameter name the remote method expects. A change
		// to a name string changes what the server receives.
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		params.add(Type.createProperty("UserID", _userId));
		params.add(Type.createProperty("PushNotificationEnabled", _enablePushNotification));
		params.add(Type.createProperty("AlertPriodByDays", _alertPeriodInDays));
		return params;
	}

	@Override
	public Object parseSoap(SoapPrimitive soap) {
		if (soap == null)
			return null;
		
		// Boolean.parseBoolean is true only for the text "true", in any letter case. Any other
		// reply, for example "1" or "yes", gives false rather than an error.
		return Boolean.parseBoolean(soap.toString());
	}
}
