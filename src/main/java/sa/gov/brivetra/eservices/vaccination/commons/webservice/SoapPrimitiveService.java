/*
 * Base for services whose SOAP response is a single primitive value: call sends the request
 * through SoapRequest and lets the subclass convert the SoapPrimitive.
 */
package sa.gov.brivetra.eservices.vaccination.commons.webservice;

import org.ksoap2.serialization.SoapPrimitive;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale.Language;

public abstract class SoapPrimitiveService extends Service
{

	public SoapPrimitiveService(Language language)
	{
		super(language);
	}
	

	@Override
	public Object call() throws Exception
	{
		Object result = SoapRequest.getResponse(getMethodName(), getProperties(), getServiceURL());
		
		// A null response skips parseSoap and is returned as null.
		return result == null? null : parseSoap((SoapPrimitive)result);
	}
	
	public abstract Object parseSoap(SoapPrimitive response);
}
