/*
 * Base class for mastering a single robot joint by driving it across its reference notch. It
 * gathers the position-mastering service, the joint and movable devices, controller safety and a
 * motion helper. doMastering, doLearnOffset and doCheck all run the same sequence: activate notch
 * detection, start the subclass's motion from startMasteringMotion, poll every 50 ms until the
 * notch is detected, then cancel and await the motion and wait for the brakes. They then hand the
 * current joint position, the measured torque and the attached load to the mastering service. The
 * is...Executable predicates pick which operation fits a joint's mastering info, and
 * IllegalStateException from the service is rewrapped as a MasteringException with a specific
 * reason.
 */
package com.quatelor.mastering.provider.algorithms;

import com.quatelor.device.IControllerDevice;
import com.quatelor.device.IJointDevice;
import com.quatelor.device.IMovableDevice;
import com.quatelor.device.JointLimits;
import com.quatelor.device.common.JointPosition;
import com.quatelor.device.common.JointPositionBuilder;
import com.quatelor.geometry.LoadData;
import com.quatelor.geometry.SpatialObject;
import com.quatelor.mastering.provider.IMasteringAlgorithm;
import com.quatelor.mastering.provider.IMasteringAlgorithmHelper;
import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.mastering.provider.exceptions.NotReadyToMoveException;
import com.quatelor.mastering.provider.motions.MasteringPTP;
import com.quatelor.motion.IMotionContainer;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.MasteringConfig;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringInfo;
import com.quatelor.roboticsAPI.deviceModel.ITorqueSensitiveRobot;
import com.quatelor.roboticsAPI.deviceModel.MasteringCheckResult;
import com.quatelor.roboticsAPI.deviceModel.MasteringFailedReason;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;
import com.quatelor.roboticsAPI.deviceModel.TorqueData;
import com.quatelor.roboticsAPI.safetyModel.IControllerSafety;
import com.quatelor.threading.ThreadUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMasteringAlgorithm implements IMasteringAlgorithm {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractMasteringAlgorithm.class);
    /**
     * Relative joint velocity used only for the short PTP that doMastering runs after a successful
     * mastering; moveToMames takes its velocity from the caller instead.
     */
    private static final double REDUCED_PTP_VEL = 0.2;
    /**
     * Sleep in milliseconds between two notch-detection queries in pollUntilNotchFound.
     */
    private static final long POLLINGTIME_FOR_NOTCHFOUNDCHECKS = 50;
    /**
     * Limit on the number of tool ids known to the mastering service. A new tool is refused once
     * this count is reached, while a tool that already has a config is never refused by this
     * check.
     */
    protected static final int MAX_TOOLS = 30;

    private final IPositionMastering _positionMastering;
    private final ISSRExecutor _ssrExecutor;
    private final String _deviceName;
    private final IJointDevice _jointDevice;
    private final IMovableDevice _movableDevice;
    private final IControllerSafety _controllerSafety;

    private IMasteringAlgorithmHelper _masteringHelper;
    private final PositionRangeFinder _positionRangeFinder;
    /**
     * Optional torque source; it stays null when the resource lacks the capability, and the
     * mastering calls then pass null torque data to the service.
     */
    private ITorqueSensitiveRobot _torqueSensitiveRobot;

    public AbstractMasteringAlgorithm(IResource robotResource, SpatialObject robot,
            IMotionExecutionService executionService) {
        // Pulls every collaborator from the resource. The SSR executor and controller safety come
        // from the controller capabilities of the IControllerDevice, and the default helper is
        // built from the same resource, robot and execution service.
        this(robotResource.getName(),
                robotResource.getCapability(IPositionMastering.class),
                robotResource.getCapability(IControllerDevice.class).getControllerCapabilities().getCapability(ISSRExecutor.class),
                robotResource.getCapability(IJointDevice.class),
                robotResource.getCapability(IMovableDevice.class),
                robotResource.getCapability(IControllerDevice.class).getControllerCapabilities().getCapability(IControllerSafety.class),
                new MasteringAlgorithmHelper(robotResource, robot, executionService));
        // The torque sensor is attached only when the capability exists; the explicit-dependency
        // constructor never sets it.
        if (robotResource.hasCapability(ITorqueSensitiveRobot.class)) {
			setTorqueSensitiveRobot(robotResource.getCapability(ITorqueSensitiveRobot.class));
        }
    }

    public AbstractMasteringAlgorithm(String deviceName,
            IPositionMastering positionMastering,
            ISSRExecutor ssrExecutor,
            IJointDevice jointDevice,
            IMovableDevice movableDevice,
            IControllerSafety controllerSafety,
            IMasteringAlgorithmHelper masteringHelper) {
        _deviceName = deviceName;
        _ssrExecutor = ssrExecutor;
        _positionMastering = positionMastering;
        _jointDevice = jointDevice;
        _movableDevice = movableDevice;
        _controllerSafety = controllerSafety;
        _masteringHelper = masteringHelper;
        // The range finder is built last because it needs the mastering service, the joint device
        // and the helper assigned just above.
        _positionRangeFinder = new PositionRangeFinder(_positionMastering, _jointDevice, _masteringHelper);
    }

    protected PositionRangeFinder getPositionRangeFinder() {
        return _positionRangeFinder;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public ISSRExecutor getRequestService() {
        return _ssrExecutor;
    }

    public IPositionMastering getPositionMastering() {
        return _positionMastering;
    }

    @Override
    public void updateMastering(int jointIndex, String toolId, double newJointPosition, double newMotorPosition, double newEncoderReference)
            throws MasteringException {
        LOG.info("Update mastering for joint with ID #{} and tool with ID '{}'. New joint position: {}. New motor position: {}. New encoder reference: {}",
                new Object[]{jointIndex, toolId, newJointPosition, newMotorPosition, newEncoderReference});
        // Delegates to setPosition, so a service-side IllegalStateException surfaces as
        // SET_POSITION_FAILED.
        setPosition(jointIndex, toolId, newJointPosition, newMotorPosition, newEncoderReference);
    }

    @Override
    public void updateToolOffset(int jointIndex, String toolId, double newToolOffset)
            throws MasteringException {
        // A null tool id is rejected with IllegalArgumentException before anything is logged or
        // sent to the service.
        if (toolId == null) {
            throw new IllegalArgumentException("Updating tool offset without a toolId is not possible.");
        }
        LOG.info("Update tool offset for jointID {} and tool with ID '{}'. New tool offset: {}",
                new Object[]{jointIndex + 1, toolId, newToolOffset});
        setToolOffset(jointIndex, toolId, newToolOffset);
    }

    /**
     * With a non-HMI mastering source and a tool-based info, the joint must already have a tool
     * offset and be unmastered. Otherwise being unmastered is enough: for example, with the HMI as
     * source an unmastered joint returns true even without a tool offset.
     */
    protected boolean isMasteringExecutable(int jointIndex, PositionMasteringInfo masteringInfo) {
        if (!_positionMastering.isHmiSourceOfMastering() && masteringInfo.isWithTool()) {
            if (masteringInfo.hasToolOffset(jointIndex) && !masteringInfo.isJointMastered(jointIndex)) {
                return true;
            }
            return false;
        }
        return !masteringInfo.isJointMastered(jointIndex);
    }

    /**
     * Never allowed while the HMI is the mastering source. With a tool-based info the joint needs
     * a tool offset and must be mastered; otherwise being mastered is enough.
     */
    protected boolean isRemasteringExecutable(int jointIndex, PositionMasteringInfo masteringInfo) {
        if (!_positionMastering.isHmiSourceOfMastering()) {
            if (masteringInfo.isWithTool()) {
                if (masteringInfo.hasToolOffset(jointIndex) && masteringInfo.isJointMastered(jointIndex)) {
                    return true;
                }
                return false;
            }
            return masteringInfo.isJointMastered(jointIndex);
        }
        return false;
    }

    /**
     * Requires a non-HMI source, a tool-based info, all joints mastered, encoder references for
     * this joint and no tool offset yet; any other case returns false.
     */
    protected boolean isLearnToolOffsetExecutable(int jointIndex, PositionMasteringInfo masteringInfo) {
        if (!_positionMastering.isHmiSourceOfMastering() && masteringInfo.isWithTool()) {
            if (masteringInfo.areAllJointsMastered() && masteringInfo.hasEncoderReferences(jointIndex) && !masteringInfo.hasToolOffset(jointIndex)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Same gate as learning an offset, except that a tool offset must already exist for the joint.
     */
    protected boolean isRelearnToolOffsetExecutable(int jointIndex, PositionMasteringInfo masteringInfo) {
        if (!_positionMastering.isHmiSourceOfMastering() && masteringInfo.isWithTool()) {
            if (masteringInfo.areAllJointsMastered() && masteringInfo.hasEncoderReferences(jointIndex) && masteringInfo.hasToolOffset(jointIndex)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Uses exactly the relearn-offset conditions, so both answers always agree.
     */
    protected boolean isCheckMasteringAndToolOffsetExecutable(int jointIndex, PositionMasteringInfo masteringInfo) {
        return isRelearnToolOffsetExecutable(jointIndex, masteringInfo);
    }

    /**
     * Remastering conditions plus stored encoder references, so this is false whenever the HMI is
     * the mastering source.
     */
    protected boolean isCheckMasteringExecutable(int jointIndex, PositionMasteringInfo masteringInfo) {
        if (isRemasteringExecutable(jointIndex, masteringInfo) && masteringInfo.hasEncoderReferences(jointIndex)) {
            return true;
        }
        return false;
    }

    protected void doMastering(int jointIndex, String toolId, MasteringMethod method, int mamesOffsetSign) throws MasteringException {
        // The flag stays true until the whole sequence, including the final PTP, succeeds, so
        // notch detection is reset only on failure. If the reset itself throws, its exception
        // replaces the original one.
        boolean cleanUpNecessaryFlag = true;
        try {
            activateNotchDetection(jointIndex);
            tryExecuteMasteringMotion(jointIndex);
            masterPosition(jointIndex, toolId, method, mamesOffsetSign);

            LOG.debug("Finally, trigger a short ptp after successful mastering.");
            // The return target keeps every other joint at its current value and replaces only
            // this joint with its default joint position.
            JointPosition masteringTarget = _jointDevice.getCurrentJointPosition();
            MasteringPTP ptp = new MasteringPTP(masteringTarget.createBuilder()
                    .set(jointIndex, _jointDevice.getDefaultJointPosition().get(jointIndex))
                    .build());
            // Runs through the helper, which checks readiness first. A failure here still triggers
            // the notch reset, even though masterPosition has already been called.
            _masteringHelper.move(ptp.setJointVelocityRel(REDUCED_PTP_VEL));

            cleanUpNecessaryFlag = false;
        } finally {
            if (cleanUpNecessaryFlag) {
                resetNotchDetection(jointIndex);
            }
        }
    }

    /**
     * Same motion sequence as doMastering but without a return PTP; the validity comes straight
     * from the service's learnToolOffset.
     */
    protected ToolOffsetValidity doLearnOffset(int jointIndex, String toolId, MasteringMethod method, int mamesOffsetSign) throws MasteringException {
        boolean cleanUpNecessaryFlag = true;
        try {
            activateNotchDetection(jointIndex);
            tryExecuteMasteringMotion(jointIndex);
            ToolOffsetValidity validity =  learnToolOffset(jointIndex, toolId, method, mamesOffsetSign);

            cleanUpNecessaryFlag = false;
            return validity;
        } finally {
            if (cleanUpNecessaryFlag) {
                resetNotchDetection(jointIndex);
            }
        }
    }

    /**
     * A null id throws IllegalArgumentException. A tool that already has a config passes. A new
     * tool passes only while fewer than 30 tool ids exist: with 29 ids it passes, and with 30 it
     * throws MAXIMUM_NUMBER_OF_LEARNABLE_TOOL_OFFSETS_HAS_BEEN_REACHED.
     */
    protected void ensureValidToolForLearnOffset(String toolId) throws MasteringException {
        if (toolId == null) {
            throw new IllegalArgumentException("Learning a tool offset without a toolId is not possible.");
        }
        if (!hasMasteringConfig(toolId)) {
            int toolCount = getPositionMastering().getToolIds().size();
            LOG.debug("Tool {} not found, checking tool count: {}", toolId, toolCount);
            if (toolCount >= MAX_TOOLS) {
                throw new MasteringException(MasteringFailedReason.MAXIMUM_NUMBER_OF_LEARNABLE_TOOL_OFFSETS_HAS_BEEN_REACHED,
                        "Count of tools with learned offsets reached maximum value "+ MAX_TOOLS +
                        ". You must delete one of the tools with DeleteTool()");
            }
        }
    }

    /**
     * A tool counts as configured only if the service returns a non-null config; an
     * SsrExecutionException is treated as "no config".
     */
    private boolean hasMasteringConfig(String toolId) {
        MasteringConfig mc = null;
        try {
            mc = getPositionMastering().getMasteringConfig(toolId);
        } catch (SsrExecutionException e) {
            // No config found, don't log
        }
        if (mc != null) {
            return true;
        }
        return false;
    }

    /**
     * Same motion sequence as doLearnOffset, returning the service's check result instead of
     * learning anything.
     */
    protected MasteringCheckResult doCheck(int jointIndex, String toolId, MasteringMethod method, int mamesOffsetSign) throws MasteringException {
        boolean cleanUpNecessaryFlag = true;
        try {
            activateNotchDetection(jointIndex);
            tryExecuteMasteringMotion(jointIndex);
            MasteringCheckResult result = checkMastering(jointIndex, toolId, method, mamesOffsetSign);

            cleanUpNecessaryFlag = false;
            return result;
        } finally {
            if (cleanUpNecessaryFlag) {
                resetNotchDetection(jointIndex);
            }
        }
    }

    /**
     * Expected to return the container of a running motion that sweeps the joint across the notch.
     * It is polled, cancelled and awaited afterwards, and it is started while the shortened
     * maintaining timeout is in effect.
     */
    protected abstract IMotionContainer startMasteringMotion(int jointIndex) throws MasteringException;

    protected JointPosition getCommandedJointPosition() {
        return _jointDevice.getCommandedJointPosition();
    }

    protected JointPosition getCurrentJointPosition() {
        return _jointDevice.getCurrentJointPosition();
    }

    protected boolean robotIsReadyToMove() {
        return _movableDevice.isReadyToMove();
    }

    protected JointLimits getJointLimits() {
        return _jointDevice.getJointLimits();
    }

    protected IJointDevice getJointDevice() {
        return _jointDevice;
    }

    /**
     * Read live from the controller safety state on each call.
     */
    protected OperationMode getOperationMode() {
        return _controllerSafety.getSafetyState().getOperationMode();
    }

    protected IMasteringAlgorithmHelper getMasteringAlgorithmHelper() {
        return _masteringHelper;
    }

    // ---- HELPER METHODS ----

    protected void setPosition(int jointIndex, String toolId, double newJointPosition, double newMotorPosition, double newEncoderReference)
            throws MasteringException {
        // Only IllegalStateException is mapped to SET_POSITION_FAILED; other runtime exceptions
        // propagate unchanged. The same pattern holds for the wrappers below.
        try {
            getPositionMastering().setPosition(jointIndex, toolId, newJointPosition, newMotorPosition, newEncoderReference);
        } catch (IllegalStateException e) {
            throw new MasteringException(MasteringFailedReason.SET_POSITION_FAILED, e);
        }
    }

    protected void setToolOffset(int jointIndex, String toolId, double newToolOffset)
            throws MasteringException {
        try {
            getPositionMastering().setToolOffset(jointIndex, toolId, newToolOffset);
        } catch (IllegalStateException e) {
            throw new MasteringException(MasteringFailedReason.SET_TOOL_OFFSET_FAILED, e);
        }
    }

    /**
     * Starts from the commanded, not the measured, joint position and replaces only this joint
     * with the given value before moving at the given relative velocity.
     */
    protected void moveToMames(int jointIndex, double mames, double velocity) throws MasteringException {
        JointPositionBuilder jointPositionBuilder = new JointPositionBuilder(getCommandedJointPosition());
        jointPositionBuilder.set(jointIndex, mames);
        // Checks readiness before the move and wraps any RuntimeException from the motion as
        // MOTION_TO_NEW_HOME_POSITION_FAILED.
        moveToNewHomePosition(jointPositionBuilder.build(), velocity);
    }

    /**
     * The position, load and torque are sampled after executeMasteringMotion has stopped the robot
     * and waited for the brakes, so they reflect the standstill at the notch.
     */
    private MasteringCheckResult checkMastering(int jointIndex, String toolId, MasteringMethod method, int mamesOffsetSign) throws MasteringException {
        try {
            JointPosition jntPos = _jointDevice.getCurrentJointPosition();
            LoadData loadData = _masteringHelper.getAttachedLoadData();
            TorqueData torqueData = _torqueSensitiveRobot == null ? null : _torqueSensitiveRobot.getMeasuredTorque();
            return _positionMastering.checkMastering(jointIndex,
                                                     toolId,
                                                     jntPos,
                                                     torqueData,
                                                     loadData,
                                                     method,
                                                     mamesOffsetSign);
        } catch (IllegalStateException e) {
            throw new MasteringException(MasteringFailedReason.CHECK_MASTERING_FAILED, e);
        }
    }

    /**
     * Takes the same snapshot as checkMastering but asks the service to store the mastering
     * instead of only comparing against it.
     */
    private void masterPosition(int jointIndex, String toolId, MasteringMethod method, int mamesOffsetSign) throws MasteringException {
        try {
            JointPosition jntPos = _jointDevice.getCurrentJointPosition();
            LoadData loadData = _masteringHelper.getAttachedLoadData();
            TorqueData torqueData = _torqueSensitiveRobot == null ? null : _torqueSensitiveRobot.getMeasuredTorque();
            _positionMastering.masterPosition(jointIndex,
                                              toolId,
                                              jntPos,
                                              torqueData,
                                              loadData,
                                              method,
                                              mamesOffsetSign);
        } catch (IllegalStateException e) {
            throw new MasteringException(MasteringFailedReason.MASTER_POSITION_FAILED, e);
        }
    }

    /**
     * Takes the same snapshot again; the service returns whether the learned tool offset is valid.
     */
    private ToolOffsetValidity learnToolOffset(int jointIndex, String toolId, MasteringMethod method, int mamesOffsetSign) throws MasteringException {
        try {
            JointPosition jntPos = _jointDevice.getCurrentJointPosition();
            LoadData loadData = _masteringHelper.getAttachedLoadData();
            TorqueData torqueData = _torqueSensitiveRobot == null ? null : _torqueSensitiveRobot.getMeasuredTorque();
            return _positionMastering.learnToolOffset(jointIndex,
                                                      toolId,
                                                      jntPos,
                                                      torqueData,
                                                      loadData,
                                                      method,
                                                      mamesOffsetSign);
        } catch (IllegalStateException e) {
            throw new MasteringException(MasteringFailedReason.LEARN_TOOL_OFFSET_FAILED, e);
        }
    }

    protected void unmasterPosition(int jointIndex) throws MasteringException {
        try {
            _positionMastering.unmasterPosition(jointIndex);
        } catch (IllegalStateException e) {
            throw new MasteringException(MasteringFailedReason.UNMASTER_POSITION_FAILED, e);
        }
    }

    protected void standardPositionControllerRequest(int jointIndex, boolean isStandardPositionControllerRequested)
            throws MasteringException {
        try {
            _positionMastering.setStandardPositionControllerRequest(jointIndex, isStandardPositionControllerRequested);
        } catch (IllegalStateException e) {
            throw new MasteringException(MasteringFailedReason.STANDARD_POSITION_CONTROLLER_REQUEST_FAILED, e);
        }
    }

    private void resetNotchDetection(int jointIndex) throws MasteringException {
        try {
            _positionMastering.resetNotchDetection(jointIndex);
        } catch (IllegalStateException e) {
            throw new MasteringException(MasteringFailedReason.RESET_NOTCH_DETECTION_FAILED, e);
        }
    }

    private void activateNotchDetection(int jointIndex) throws MasteringException {
        try {
            _positionMastering.activateNotchDetection(jointIndex);
        } catch (IllegalStateException e) {
            throw new MasteringException(MasteringFailedReason.ACTIVATE_NOTCH_DETECTION_FAILED, e);
        }
    }

    /**
     * Only NotReadyToMoveException is translated, to ROBOT_NOT_READY_TO_MOVE; MasteringException
     * from polling passes through unchanged.
     */
    private void tryExecuteMasteringMotion(int jointIndex) throws MasteringException {
        try {
            executeMasteringMotion(jointIndex);
        } catch (NotReadyToMoveException e) {
            throw new MasteringException(MasteringFailedReason.ROBOT_NOT_READY_TO_MOVE, e);
        }
    }

    private void executeMasteringMotion(int jointIndex) throws MasteringException {
        // The shortened maintaining timeout applies only while the motion is being started, and
        // the previous value is restored in finally even if the start fails.
        double oldMaintainTimeout = _masteringHelper.setMasteringMaintainingTimeout();
        IMotionContainer motionContainer = null;
        try {
            motionContainer = startMasteringMotion(jointIndex);
        } finally {
            _masteringHelper.setMaintainingTimeout(oldMaintainTimeout);
        }
        // The cancel in finally stops the robot both when the notch is found and when polling
        // throws.
        try {
            pollUntilNotchFound(jointIndex, motionContainer);
        } finally {
            // IMPORTANT: At this point the motion is not necessarily finished
            // Cancel the motion to ensure the robot has stopped and mastering can be finished.
            motionContainer.cancel();
        }
        // The code waits for the cancelled motion to end, then cancels everything still queued and
        // waits a fixed time for the brakes before the caller reads the joint position.
        motionContainer.await();
        _masteringHelper.cancelAll();
        _masteringHelper.waitForClosedBrakes();
    }

    /**
     * Detection is checked before the motion state, so a notch reported on the last cycle still
     * counts. The loop has no timeout of its own and ends only when the notch is seen or the
     * motion finishes. For example, a 2 s sweep without a notch gives about 40 polls and then
     * MASTERING_POSITION_NOT_FOUND.
     */
    private void pollUntilNotchFound(int jointIndex, IMotionContainer motionContainer)
            throws MasteringException {
        while (!isNotchDetected(jointIndex)) {
            if (motionContainer.isFinished()) {
                throw new MasteringException(MasteringFailedReason.MASTERING_POSITION_NOT_FOUND,
                        "Mastering-signal-recording is still running but mastering movement has stopped");
            }
            ThreadUtil.milliSleep(POLLINGTIME_FOR_NOTCHFOUNDCHECKS);
        }
    }

    private boolean isNotchDetected(int jointIndex) throws MasteringException {
        try {
            return _positionMastering.isNotchDetected(jointIndex);
        } catch (IllegalStateException e) {
            throw new MasteringException(MasteringFailedReason.IS_NOTCH_DETECTED_FAILED, e);
        }
    }

    /**
     * Refuses to move when the device is not ready, before any motion is built.
     */
    private void moveToNewHomePosition(JointPosition homePosition, double velocity) throws MasteringException {
        if (!robotIsReadyToMove()) {
            throw new MasteringException(MasteringFailedReason.MOTION_TO_NEW_HOME_POSITION_FAILED,
                    "Can not move to new home position, because robot is not ready to move.");
        }
        try {
            getMasteringAlgorithmHelper().move(new MasteringPTP(homePosition).setJointVelocityRel(velocity));
        } catch (RuntimeException e) {
            throw new MasteringException(MasteringFailedReason.MOTION_TO_NEW_HOME_POSITION_FAILED, e);
        }
    }

	/**
	 * Called only from the resource-based constructor, so the torque source can be set at most
	 * once.
	 */
	private void setTorqueSensitiveRobot(ITorqueSensitiveRobot torqueSensitiveRobot) {
		_torqueSensitiveRobot = torqueSensitiveRobot;
	}
}
