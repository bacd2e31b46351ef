/*
 * Builds a SOAP request in a fixed namespace, sends it over HTTP and returns the envelope's
 * response object, retrying on transport and parse failures.
 */
package sa.gov.brivetra.eservices.vaccination.commons.webservice;

import com.libs.common.CommonHelper;

import java.io.IOException;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapRequest
{
	
	private static String SERVICE_NAMESPACE = "http://tempuri.org/";
	
	
    /**
     * Returns null without any network call when the method name or the URL is null or empty.
     * Otherwise the SOAP action is the namespace followed by the method name.
     */
    public static Object getResponse(String methodName, List<PropertyInfo> props, String serviceURL) throws Exception
    {
    	Object response = null;
    	
    	if(!CommonHelper.stringIsNullOrEmpty(methodName) && !CommonHelper.stringIsNullOrEmpty(serviceURL))
    	{
	        String soapAction = SERVICE_NAMESPACE + methodName; 
	        
	        SoapObject request = new SoapObject(SERVICE_NAMESPACE, methodName);
	        if(props != null)
	        	for(PropertyInfo pro : props)
	     	        request.addProperty(pro);
	        
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
	        
	        // ksoap2's dotNet flag makes the envelope follow the conventions of .NET web services.
	        envelope.dotNet = true;
	        envelope.implicitTypes = true;
	        
	        envelope.setOutputSoapObject(request);
	        
	        // The second argument is the timeout in milliseconds, so each attempt waits up to 40
	        // seconds.
	        HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceURL, 40000);
	        androidHttpTransport.debug = false;
	        
	        int numRetries = 5;
	        // i runs from 0 through 5, which allows up to six attempts. The first success returns
	        // at once, and a failure on the last attempt is rethrown to the caller.
	        for(int i = 0; i <= numRetries; i++)
	        {
		        try
		        {
		        	androidHttpTransport.call(soapAction, envelope);
		        	response = envelope.getResponse();
	
		        	return response;
		        }
		        catch(IOException e)
		        {
		        	//make several retries when connection timeout occur
		        	if(i == numRetries)
		        		throw e;
		        }
		        catch(XmlPullParserException e)
		        {
		        	//retry when the response cannot be parsed
		        	if(i == numRetries)
		        		throw e;
	        	}
	        }
	        
    	} 
        
        return response;
    }

}
