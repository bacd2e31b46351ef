/*
 * Holds paging state for SOAP object services that fetch data in pages: a page number starting at
 * 1 in the shorter constructors, a page size of 200 and a last-update timestamp string that
 * defaults to FIRST_DATE. Every shorter constructor funnels into the four-argument one, with
 * Arabic as the default language. Subclasses read the state through the getters, and callers move
 * to the next page with nextPage between calls.
 */
package sa.gov.brivetra.eservices.vaccination.commons.webservice;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale.Language;

public abstract class PagingService extends SoapObjectService
{

	/**
	 * Default last-update value for constructors that are given no date.
	 */
	public final static String FIRST_DATE = "1985-01-21T10:51:35";
	public final static int PAGE_SIZE = 200;
	
	protected int _pageNumber;
	protected int _pageSize;
	protected String _lastUpdate;
	
	
	public PagingService()
	{
		this(Language.Arabic, 1, PAGE_SIZE, FIRST_DATE);
	}
	
	public PagingService(String lastUpdate)
	{
		this(Language.Arabic, 1, PAGE_SIZE, lastUpdate);
	}
	
	public PagingService(Language language)
	{
		this(language, 1, PAGE_SIZE, FIRST_DATE);
	}
	
	public PagingService(int pageNumber, int pageSize, String lastUpdate)
	{
		this(Language.Arabic, pageNumber, pageSize, lastUpdate);
	}
	
	public PagingService(Language language, int pageNumber, int pageSize, String lastUpdate)
	{
		super(language);
		
		_pageNumber = pageNumber;
		_pageSize = pageSize;
		_lastUpdate = lastUpdate;
	}
	
	
	/**
	 * Goes through the getter and setter rather than the field, so a subclass overriding
	 * setPageNumber also sees this step.
	 */
	public void nextPage()
	{
		setPageNumber(getPageNumber() + 1);
	}
	
	public void setPageNumber(int pageNumber)
	{
		_pageNumber = pageNumber;
	}
	
	public void setPageSize(int pageSize)
	{
		_pageSize = pageSize;
	}
	
	public int getPageNumber()
	{
		return _pageNumber;
	}
	
	public int getPageSize()
	{
		return _pageSize;
	}
	
	public String getLastUpdateDate()
	{
		return _lastUpdate;
	}

}
