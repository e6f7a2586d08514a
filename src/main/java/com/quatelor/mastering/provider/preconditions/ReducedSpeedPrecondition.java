package com.quatelor.mastering.provider.preconditions;

import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;

/**
 * Precondition that permits mastering only in the operation modes T1 and KRF.
 */
public class ReducedSpeedPrecondition extends OperationModePrecondition {

    /**
     * Constructor.
     * 
     * @param robot
     *            Instance of the robot
     */
    public ReducedSpeedPrecondition(final IResource robot) {
        // Only T1 and KRF pass; any other mode, including AUT, makes check() throw
        // WRONG_OPERATION_MODE.
        super(robot, OperationMode.T1, OperationMode.KRF);
    }

}
