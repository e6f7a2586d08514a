/*
 * Checked exception that carries a MasteringFailedReason, with an optional message or cause.
 * getMessage starts with the reason and appends "; Caused by: " plus the base message when there
 * is one.
 */
package com.quatelor.mastering.provider.exceptions;

import com.quatelor.roboticsAPI.deviceModel.MasteringFailedReason;

public class MasteringException extends Exception
{

	private static final long serialVersionUID = -2127262862256530467L;

	private final MasteringFailedReason _result;


	public MasteringException(final MasteringFailedReason result)
	{
		_result = result;
	}


	public MasteringException(final MasteringFailedReason result, final String message)
	{
		super(message);
		_result = result;
	}


	public MasteringException(final MasteringFailedReason result, final Throwable cause)
	{
		super(cause);
		_result = result;
	}


	public MasteringFailedReason getResult()
	{
		return _result;
	}


	@Override
	public String getMessage()
	{
		// When only a cause was given, Throwable sets the base message to the cause's toString, so
		// that text is appended here as well.
		final StringBuilder sb = new StringBuilder(_result.toString());
		if (super.getMessage() != null)
		{
			sb.append("; Caused by: ").append(super.getMessage());
		}
		return sb.toString();
	}

}
