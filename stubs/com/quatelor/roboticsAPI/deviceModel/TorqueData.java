/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.deviceModel;

import java.util.Arrays;

public class TorqueData
{
	private final double[] _torques;

	/**
	 * @param torques
	 *            one torque a joint, in Nm
	 */
	public TorqueData(final double[] torques)
	{
		_torques = torques.clone();
	}

	@Override
	public String toString()
	{
		return "TorqueData " + Arrays.toString(_torques);
	}
}
