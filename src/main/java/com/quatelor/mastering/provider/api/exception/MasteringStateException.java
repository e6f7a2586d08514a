/*
 * Checked exception that pairs a MasteringState with the usual message or cause, so callers can
 * branch on getState. Its message always starts with the state's text.
 */
package com.quatelor.mastering.provider.api.exception;

import com.quatelor.roboticsAPI.deviceModel.MasteringState;

public class MasteringStateException extends Exception
{

	private static final long			serialVersionUID	= -2127262862256530467L;
	private final MasteringState				_state;

	public MasteringStateException(MasteringState state)
	{
		super();
		_state = state;
	}

	public MasteringStateException(MasteringState state, String msg)
	{
		super(msg);
		_state = state;
	}

	public MasteringStateException(MasteringState state, Throwable cause)
	{
		super(cause);
		_state = state;
	}

	/**
	 * @return mastering state
	 */
	public MasteringState getState()
	{
		return _state;
	}

	@Override
	public String getMessage()
	{
		// The state must be non-null here. With the cause constructor, the superclass message is
		// the cause's toString, so it is appended too.
		StringBuilder sb = new StringBuilder(_state.toString());

		// append the underlying message only if there is one
		if (super.getMessage() != null)
		{
			sb.append("; Caused by: ").append(super.getMessage());
		}
		return sb.toString();
	}

}
