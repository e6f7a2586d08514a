/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

public class InvalidPositionRangeOrderException extends PositionRangeException
{
	private static final long serialVersionUID = 1L;

	public InvalidPositionRangeOrderException(final String message)
	{
		super(message);
	}
}
