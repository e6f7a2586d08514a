/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

public class PositionRangeException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PositionRangeException(final String message)
	{
		super(message);
	}

	public PositionRangeException(final Throwable cause)
	{
		super(cause);
	}
}
