/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public class SsrExecutionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public SsrExecutionException(final String message)
	{
		super(message);
	}
}
