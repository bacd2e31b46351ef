/*
 * Base for services whose SOAP response is a complex object: call sends the request through
 * SoapRequest and passes the object to the subclass's parseSoap.
 */
package sa.gov.brivetra.eservices.vaccination.commons.webservice;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale.Language;

public abstract class SoapObjectService extends Service
{

	public SoapObjectService()
	{
		this(Language.Arabic);
	}
	
	public SoapObjectService(Language language)
	{
		super(language);
	}
	
	
	@Override
	public Object call() throws Exception
	{
		SoapObject response = null;
		Object result = SoapRequest.getResponse(getMethodName(), getProperties(), getServiceURL());
		
		// A Vector response is reduced to its first element. Any other result, including null,
		// reaches parseSoap as a null response.
		if(result instanceof SoapObject) 
			response = (SoapObject) result;
		else if(result instanceof Vector)
			response = (SoapObject)((Vector<?>)result).get(0);
		
		return parseSoap(response);
	}
	
	
	public abstract Object parseSoap(SoapObject response);

}
