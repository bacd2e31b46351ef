/*
 * Base of every web service call. Each subclass names a SOAP method, the endpoint URL it belongs
 * to and the request properties, and call performs the request and returns a parsed result. The
 * language passed at construction is kept for subclasses to use.
 */
package sa.gov.brivetra.eservices.vaccination.commons.webservice;

import java.text.ParseException;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale.Language;

public abstract class Service
{
	protected static final String PortalServices = "https://ges.brivetra.gov.sa/PortalWebServices/PortalService.asmx";
	protected static final String TransactionsServices = "https://ges.brivetra.gov.sa/PortalWebServices/TransactionService.asmx";
	protected static final String FinancialsServices = "https://ges.brivetra.gov.sa/PortalWebServices/FinancialService.asmx";	
	protected static final String VaccinationServices = "https://ges.brivetra.gov.sa/MOH.Vaccinations.PDAServices/VaccinationPDAServices.asmx";
	
	protected Language _language;
	
	
	public Service(Language language)
	{
		_language = language;
	}
	
	
	public abstract String getMethodName();
	public abstract String getServiceURL();
	public abstract List<PropertyInfo> getProperties() throws ParseException;
	
	/**
	 * Runs synchronously and can block on the network; ServiceCallTask invokes it from
	 * doInBackground.
	 */
	public abstract Object call() throws Exception;
	
}
