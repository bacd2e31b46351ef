/*
 * Runs one Service's call on an AsyncTask background thread and hands back its parsed result.
 */
package sa.gov.brivetra.eservices.vaccination.commons.webservice;

import android.content.Context;
import android.os.AsyncTask;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;

public class ServiceCallTask extends AsyncTask<Service, Void, Object>
{

	protected Context _context;
	protected Exception e;
	
	
	public ServiceCallTask(Context context)
	{
		_context = context;
	}
	
	public void setContext(Context context)
	{
		_context = context;
	}
	
	
	/**
	 * Only the first service passed to execute is called. A null result, or an exception while a
	 * context is set, cancels the task, so AsyncTask reports through onCancelled instead of
	 * onPostExecute. Any exception is kept in field e.
	 */
	@Override
	protected Object doInBackground(Service...services)
	{
		Object result = null;
		
  		try
		{
  			Service service = services[0];
  			result = service.call();
  			
  			if(result == null)
  				cancel(true);
		}
		catch(Exception e)
		{
			this.e = e;
			
			if(_context != null)
			{
				Logger.log(_context, e.getMessage(), e);
				cancel(true);
			}
				
		}
		
		
		return result;
	}
	
}
