/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.safetyModel;

import com.quatelor.roboticsAPI.deviceModel.OperationMode;

public class ControllerSafetyState
{
	private final OperationMode _operationMode;

	public ControllerSafetyState(final OperationMode operationMode)
	{
		_operationMode = operationMode;
	}

	public OperationMode getOperationMode()
	{
		return _operationMode;
	}
}
