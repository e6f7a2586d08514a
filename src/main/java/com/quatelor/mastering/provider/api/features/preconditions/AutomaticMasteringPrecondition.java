package com.quatelor.mastering.provider.api.features.preconditions;

import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.deviceModel.Robot;

/**
 * Checks if the precondition for mastering is fulfilled, i.e. the robot is
 * either in T1, in KRF mode or in AUT.
 * 
 */
public class AutomaticMasteringPrecondition extends OperationModePrecondition {

	/**
	 * Constructor
	 * 
	 * @param robot
	 *            the {@link Robot} for which this AutomaticMasteringPrecondition
	 *            should be initialized.
	 */
	public AutomaticMasteringPrecondition(final Robot robot) {
		// Adds AUT to the reduced-speed modes T1 and KRF, so this precondition also passes in
		// automatic mode.
		super(robot, OperationMode.T1, OperationMode.KRF, OperationMode.AUT);
	}
}
