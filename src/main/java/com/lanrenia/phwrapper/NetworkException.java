/*
 * Checked exception that can carry a message, a cause, both or neither; each constructor passes
 * its arguments straight to Exception.
 */
package com.lanrenia.phwrapper;

public class NetworkException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public NetworkException() { }	
	
	public NetworkException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public NetworkException(String detailMessage)
	{
		super(detailMessage);
	}

	public NetworkException(Throwable throwable)
	{
		super(throwable);
	}
}
