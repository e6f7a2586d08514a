package com.quatelor.mastering.provider.api.features.preconditions;

import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.deviceModel.Robot;

/**
 * Checks if the precondition for mastering is fulfilled, i.e. the robot is
 * either in T1 or in KRF mode.
 * 
 */
public class ReducedSpeedPrecondition extends OperationModePrecondition {

	/**
	 * Constructor
	 * 
	 * @param robot
	 *            the {@link Robot} for which this ReducedSpeedPrecondition should be
	 *            initialized.
	 */
	public ReducedSpeedPrecondition(final Robot robot) {
		// Only T1 and KRF pass, so AUT is rejected. This is the default precondition of
		// MasteringProvider.
		super(robot,OperationMode.T1,OperationMode.KRF);
	}
}
