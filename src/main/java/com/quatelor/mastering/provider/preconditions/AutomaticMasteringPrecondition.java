package com.quatelor.mastering.provider.preconditions;

import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;

/**
 * Precondition that permits mastering in the operation modes T1, KRF and AUT.
 */
public class AutomaticMasteringPrecondition extends OperationModePrecondition {

    /**
     * Constructor.
     *
     * @param robot
     *            Instance of the robot
     */
    public AutomaticMasteringPrecondition(final IResource robot) {
        // Also admits AUT, which ReducedSpeedPrecondition rejects; the listed order only sets the
        // order shown in the error message.
        super(robot, OperationMode.T1, OperationMode.KRF, OperationMode.AUT);
    }

}
