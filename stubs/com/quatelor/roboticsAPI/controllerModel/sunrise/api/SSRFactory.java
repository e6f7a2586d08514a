/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public final class SSRFactory
{
	private SSRFactory()
	{
	}

	public static SSR createMachineDataRequest(final String deviceName, final String[] machineDataNames)
	{
		return new SSR(deviceName, machineDataNames);
	}
}
