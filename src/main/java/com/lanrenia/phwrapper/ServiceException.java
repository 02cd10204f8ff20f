/*
 * Checked exception that can carry a message, a cause, both or neither; each constructor passes
 * its arguments straight to Exception.
 */
package com.lanrenia.phwrapper;

public class ServiceException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public ServiceException() { }	
	
	public ServiceException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public ServiceException(String detailMessage)
	{
		super(detailMessage);
	}

	public ServiceException(Throwable throwable)
	{
		super(throwable);
	}
}
