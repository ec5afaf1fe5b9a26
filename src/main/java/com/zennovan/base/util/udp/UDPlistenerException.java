/*
 * Checked exception for a failed UDP receive loop, with the four usual message and cause
 * constructors.
 */
package com.zennovan.base.util.udp;

public class UDPlistenerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UDPlistenerException()
	{
		super();
	}

	public UDPlistenerException(String detailMessage)
	{
		super(detailMessage);
	}

	public UDPlistenerException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public UDPlistenerException(Throwable throwable)
	{
		super(throwable);
	}
}
