package com.quatelor.mastering.provider.preconditions;

import com.quatelor.device.IControllerDevice;
import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.deviceModel.MasteringFailedReason;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.safetyModel.IControllerSafety;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Precondition that checks the current operation mode of some robot against a set of permitted
 * operation modes.
 */
public class OperationModePrecondition implements IMasteringPrecondition {

    /** Reference to Logger */
    private static final Logger LOG = LoggerFactory.getLogger(OperationModePrecondition.class);

    private final IResource _robot;

    /**
     * Permitted modes, matched by equals in check(); duplicates are harmless.
     */
    private final List<OperationMode> _modes;

    private final IControllerSafety _controllerSafety;

    /**
     * Constructor.
     * 
     * @param robot
     *            Instance of the robot
     * @param operationModes
     *            List of permitted operation modes 
     */
    public OperationModePrecondition(final IResource robot, final OperationMode... operationModes) {
        if (robot == null) {
            throw new IllegalArgumentException("robot is null");
        }
        // An empty mode list passes here; check() then throws for every operation mode.
        if (operationModes == null) {
            throw new IllegalArgumentException("need to specify at least one operation mode");
        }
        _robot = robot;
        // create modifiable copy of list
        _modes = new ArrayList<OperationMode>(Arrays.asList(operationModes));
        // store IControllerSafety of robot
        final IControllerDevice controllerDevice = _robot.getCapability(IControllerDevice.class);
        // Only the safety capability is cached; check() still reads the current safety state on
        // each call, so it sees later mode changes.
        _controllerSafety = controllerDevice.getControllerCapabilities().getCapability(
            IControllerSafety.class);
    }

    @Override
    public void check() throws MasteringException {
        // get operation mode
        final OperationMode operationMode = _controllerSafety.getSafetyState().getOperationMode();
        // add detailed error message if precondition is violated
        if (!_modes.contains(operationMode)) {
            // For example, "Operation mode is AUT, but only modes [T1, KRF] are allowed" for
            // ReducedSpeedPrecondition.
            String errorMessage = "Operation mode is ";
            errorMessage += operationMode.toString();
            errorMessage += ", but only modes ";
            errorMessage += _modes.toString();
            errorMessage += " are allowed";
            LOG.error(errorMessage);
            // The same text is logged and carried by the exception.
            throw new MasteringException(MasteringFailedReason.WRONG_OPERATION_MODE, errorMessage);
        }
    }

}
