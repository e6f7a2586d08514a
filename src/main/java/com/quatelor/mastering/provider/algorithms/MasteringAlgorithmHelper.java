/*
 * Connects the mastering algorithm to motion execution. It submits motions for the robot's flange
 * after a readiness check, swaps the shared maintaining-timeout default and later restores it,
 * waits a fixed time for brakes, and computes the load on the flange.
 * setMasteringMaintainingTimeout returns the old value so that the caller can restore it with
 * setMaintainingTimeout.
 */
package com.quatelor.mastering.provider.algorithms;

import com.quatelor.geometry.IRobotFlange;
import com.quatelor.geometry.LoadData;
import com.quatelor.geometry.PhysicalObjectUtils;
import com.quatelor.geometry.SerialKinematics;
import com.quatelor.geometry.SpatialObject;
import com.quatelor.mastering.provider.IMasteringAlgorithmHelper;
import com.quatelor.mastering.provider.exceptions.NotReadyToMoveException;
import com.quatelor.motion.IMotion;
import com.quatelor.motion.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.threading.ThreadUtil;

public class MasteringAlgorithmHelper implements IMasteringAlgorithmHelper {

    private static final String MAINTAINING_TIMEOUT_SECS_PARAM = "MAINTAIN_TIMEOUT_SECS";
    /**
     * Shortened maintaining timeout of 0.5 seconds, applied while a mastering motion is started.
     */
    private static final double MAINTAINING_TIMEOUT_SECS = 0.5;
    /**
     * Fixed brake-settling wait of 750 ms; nothing queries the actual brake state.
     */
    private static final long WAIT_FOR_BRAKES_AFTER_MAINTAINING = 750;

    private final IResource _device;
    private final SpatialObject _robot;
    private final IMotionExecutionService _executionService;

    public MasteringAlgorithmHelper(IResource device, SpatialObject robot, IMotionExecutionService executionService) {
        _device = device;
        _robot = robot;
        _executionService = executionService;
    }

    @Override
    public IMotionContainer move(IMotion motion) {
        // The readiness check throws before anything is submitted to the execution service.
        NotReadyToMoveException.checkAndThrow(_robot);
        // Blocking execution with no listener attached.
        return _executionService.executeMotion(_device, _robot.getCapability(IRobotFlange.class).getFlange(), motion, null);
    }

    @Override
    public IMotionContainer moveAsync(IMotion motion, IMotionContainerListener listener) {
        NotReadyToMoveException.checkAndThrow(_robot);
        return _executionService.executeMotionAsync(_device, _robot.getCapability(IRobotFlange.class).getFlange(), motion, listener);
    }

    @Override
    public double setMasteringMaintainingTimeout() {
        // The parameter must already exist, and its value is cast to double; the returned old
        // value is what the caller later passes back to setMaintainingTimeout.
        Object oldMaintainTimeout = RoboticsAPIDefaults.getRequiredParameter(MAINTAINING_TIMEOUT_SECS_PARAM);
        RoboticsAPIDefaults.set(MAINTAINING_TIMEOUT_SECS_PARAM, MAINTAINING_TIMEOUT_SECS);
        return (double) oldMaintainTimeout;
    }

    @Override
    public void setMaintainingTimeout(double maintainingTimeoutSec) {
        RoboticsAPIDefaults.set(MAINTAINING_TIMEOUT_SECS_PARAM, maintainingTimeoutSec);
    }

    /**
     * After the motion has been cancelled the brakes could still be open.
     * Use this method to wait for the brakes to be closed.
     */
    @Override
    public void waitForClosedBrakes() {
        ThreadUtil.milliSleep(WAIT_FOR_BRAKES_AFTER_MAINTAINING);
    }

    @Override
    public void cancelAll() {
        _executionService.cancelAll();
    }

    @Override
    public LoadData getAttachedLoadData() {
        // The cast requires the spatial object to be a SerialKinematics; any other type throws
        // ClassCastException.
        SerialKinematics robot = (SerialKinematics)_robot;
        return PhysicalObjectUtils.calculateLoadDataOnFrame(robot.getFlange());
    }
}
