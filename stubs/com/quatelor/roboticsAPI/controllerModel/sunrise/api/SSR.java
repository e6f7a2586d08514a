/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * A request to the controller: the device it is for and the names of the values asked for.
 */
public class SSR
{
	private final String _deviceName;
	private final String[] _parameterNames;

	public SSR(final String deviceName, final String[] parameterNames)
	{
		_deviceName = deviceName;
		_parameterNames = parameterNames.clone();
	}

	public String getDeviceName()
	{
		return _deviceName;
	}

	public String[] getParameterNames()
	{
		return _parameterNames.clone();
	}
}
