/*
 * Coordinates joint mastering for one robot on behalf of callers such as an HMI. Each action
 * follows the same path: run the precondition check, validate the joint index (and the tool ID for
 * tool-offset actions), ask the selected algorithm whether the action is enabled for that joint,
 * then hand the work to that algorithm or to the controller's position-mastering interface.
 * setRobot must be called first, because the robot reference starts empty and joint validation and
 * algorithm selection read it. Coupled-joint data and the list of supported methods are fetched
 * once and cached. The HMI-source flag is stored here and copied to the controller before actions
 * are queried and before joints are mastered or unmastered.
 */
package com.quatelor.mastering.provider;

import com.quatelor.device.IJointDevice;
import com.quatelor.geometry.SpatialObject;
import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.mastering.provider.preconditions.IMasteringPrecondition;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.MasteringCheckData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.MasteringConfig;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringInfo;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRange;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRangeException;
import com.quatelor.roboticsAPI.deviceModel.MasteringAction;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionEnabledInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionsInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringFailedReason;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of the IMasteringProvider interface
 */
public class MasteringProvider implements IMasteringProvider
{
    private static final Logger LOG = LoggerFactory.getLogger(MasteringProvider.class);

    /**
     * Stored by setIsHmiSourceOfMastering and only read here; it reaches the controller when
     * getExecutableMasteringActionsInfo runs, and therefore on every action that goes through
     * isActionExecutable, plus directly in unmasterJoint and masterJoint.
     */
    private boolean _hmiIsSourceOfMastering;

    public static final int POSITIVE_MAMES_OFFSET_SIGN = 1;

    public static final int NEGATIVE_MAMES_OFFSET_SIGN = -1;

    /**
     * Compared with String.length, so a 63-character ID passes and a 64-character ID is rejected.
     */
    private static final int MAX_TOOL_ID_LENGTH = 63;

    private static final String ERR_MSG_TOOL_ID_IS_NULL_OR_EMPTY = "Tool ID is null or empty.";

    private static final String ERR_MSG_TOOL_ID_TOO_LONG = "Tool ID is longer than " + MAX_TOOL_ID_LENGTH + " characters.";

    private final IMotionExecutionService _executionService;

    /**
     * Holds the robot set by setRobot; each operation reads the current value with get(), so a
     * later setRobot affects the next call. It is empty until setRobot runs, and code that
     * dereferences it fails before then.
     */
    private AtomicReference<SpatialObject> _robot = new AtomicReference<SpatialObject>();

    private final IPositionMastering _positionMastering;

    private final IMasteringPrecondition _precondition;

    private final IMasteringAlgorithmSelector _algorithmSelector;

    /**
     * Null until getSupportedMasteringMethods first runs; after that the selector's list is
     * reused.
     */
    private List<MasteringMethod> _supportedMasteringMethods;

    /**
     * Maps a joint index to the indexes of the joints coupled to it; loaded from the controller on
     * first use by getCoupledJointsInfo.
     */
    private Map<Integer,int[]> _coupledJoints;

    /**
     * Constructs a new MasteringProvider object using a IMotionExecutionService for motion
     * execution, a IMasteringAlgorithmSelector for getting the correct
     * Algorithm and a IMasteringPrecondition.
     * 
     * @param executionService
     *            the IMotionExecutionService that is used for robot motions.
     * @param algorithmSelector
     *            the Selector for the appropriate MasteringAlgorithm
     * @param positionMastering
     *            the IPositionMastering interface of the controller
     * @param precondition
     *            the IMasteringPrecondition to check
     */
    public MasteringProvider(IMotionExecutionService executionService,
            IMasteringAlgorithmSelector algorithmSelector, IPositionMastering positionMastering,
            IMasteringPrecondition precondition)
    {
        // Rejects each null collaborator at construction so later calls can use them without
        // checks; the first null found in this order is the one reported.
        if (executionService == null)
        {
            throw new IllegalArgumentException("executionService is null");
        }
        if (algorithmSelector == null)
        {
            throw new IllegalArgumentException("algorithmSelector is null");
        }
        if (precondition == null)
        {
            throw new IllegalArgumentException("precondition is null");
        }
        if (positionMastering == null)
        {
            throw new IllegalArgumentException("positionMastering is null");
        }

        _executionService = executionService;
        _algorithmSelector = algorithmSelector;
        _positionMastering = positionMastering;
        _precondition = precondition;
        // Both caches start null so the first getter call loads them from their source.
        _supportedMasteringMethods = null;
        _coupledJoints = null;
    }

    @Override
    public void setRobot(SpatialObject robot)
    {
        _robot.set(robot);
    }

    @Override
    public Map<Integer, int[]> getCoupledJointsInfo()
    {
        // Lazy load without locking: two first calls at the same time may both query the
        // controller, and a null result from the controller is queried again on every call.
        if (_coupledJoints == null)
        {
            _coupledJoints = _positionMastering.getCoupledJoints();
        }
        return _coupledJoints;
    }

    @Override
    public boolean isJointMastered(int jointIndex)
    {
        // Validating first turns an out-of-range index into an IllegalArgumentException naming the
        // valid range, instead of an array index error.
        ensureValidJointIndex(jointIndex);
        boolean[] masteringStates = _positionMastering.getMasteringStates();
        return masteringStates[jointIndex];
    }

    private void ensureValidJointIndex(int jointIndex)
    {
        // The joint count comes from the current robot's IJointDevice capability; with 7 joints,
        // indexes 0 to 6 pass and the message reads "between 0 and 6".
        int jointCount = _robot.get().getCapability(IJointDevice.class).getJointCount();
        if ((jointIndex < 0) || (jointIndex >= jointCount))
        {
            throw new IllegalArgumentException("jointId must be between 0 and " + (jointCount - 1)
                    + "!");
        }
    }

    private static void ensureValidToolID(String toolId)
    {
        // Trimming makes a whitespace-only ID such as "   " count as empty, while the length limit
        // applies to the untrimmed string.
        if (toolId == null || toolId.trim().isEmpty())
        {
            throw new IllegalArgumentException(ERR_MSG_TOOL_ID_IS_NULL_OR_EMPTY);
        }
        if (toolId.length() > MAX_TOOL_ID_LENGTH)
        {
            throw new IllegalArgumentException(ERR_MSG_TOOL_ID_TOO_LONG);
        }
    }

    @Override
    public boolean[] getMasteringStates()
    {
        return _positionMastering.getMasteringStates();
    }

    @Override
    public PositionMasteringInfo getMasteringInfo(String toolId)
    {
        return _positionMastering.getMasteringInfo(toolId);
    }

    @Override
    public MasteringDeviceState getMasteringDeviceState()
    {
        return _positionMastering.getMasteringDeviceState();
    }

    @Override
    public List<MasteringMethod> getSupportedMasteringMethods() {
        // Computed once per provider; later calls return the same list object from the selector.
        if(_supportedMasteringMethods == null) {
            _supportedMasteringMethods = _algorithmSelector.getSupportedMasteringMethods();
        }
        return _supportedMasteringMethods;
    }

    @Override
    public MasteringActionsInfo[] getExecutableMasteringActionsInfo(MasteringMethod method, String toolId)
    {
        if (method == null) {
            throw new IllegalArgumentException("Method may not be null.");
        }
        // The algorithm is chosen for the robot currently held and the requested method, so the
        // enabled actions depend on both.
        IMasteringAlgorithm algorithm = _algorithmSelector.getAlgorithm(_robot.get(), _executionService, method);

        PositionMasteringInfo masteringInfo = getMasteringInfo(toolId);
        // Pushes the HMI-source flag to the controller before the algorithm evaluates the actions,
        // so the result reflects the current source.
        _positionMastering.setIsHmiSourceOfMastering(isHmiSourceOfMastering());
        MasteringActionsInfo[] actionsForAllJoints = algorithm
                .getExecutableMasteringActionsInfo(masteringInfo);

        LOG.debug("Received position mastering info: {}", masteringInfo);
        LOG.debug("Found executable mastering actions: {}", Arrays.toString(actionsForAllJoints));
        return actionsForAllJoints;
    }

    @Override
    public void saveOnDevice()
    {
        _positionMastering.saveOnDevice();
    }

    @Override
    public void unmasterJoint(int jointIndex) throws MasteringException
    {
        _precondition.check();
        ensureValidJointIndex(jointIndex);
        // Unmastering is allowed only when the joint is currently mastered, as reported by the
        // controller's mastering info.
        if (!isUnmasteringExecutable(jointIndex))
        {
            // Messages report joints 1-based: index 0 appears as jointID '1'.
            throw new MasteringException(MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
                    String.format("Unmaster joint not possible for jointID '%s'", jointIndex + 1));
        }
        _positionMastering.setIsHmiSourceOfMastering(this.isHmiSourceOfMastering());
        doUnmasterJoint(jointIndex);
    }

    @Override
    public void masterJoint(MasteringMethod method, int jointIndex, String toolId)
            throws MasteringException
    {
        _precondition.check();
        ensureValidJointIndex(jointIndex);
        // The action must be listed as enabled for this joint by the selected algorithm; an action
        // missing from the joint's list counts as not executable.
        if (!isActionExecutable(MasteringAction.MASTER, method, jointIndex, toolId))
        {
            throw new MasteringException(MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
                    String.format("Master joint not possible with method '%s', jointID '%s' and "
                            + "toolId '%s'", method, jointIndex + 1, toolId));
        }
        _positionMastering.setIsHmiSourceOfMastering(this.isHmiSourceOfMastering());
        doMasterJoint(method, jointIndex, toolId);
    }

    @Override
    public void remasterJoint(MasteringMethod method, int jointIndex, String toolId)
            throws MasteringException
    {
        _precondition.check();
        ensureValidJointIndex(jointIndex);
        if (!isActionExecutable(MasteringAction.REMASTER, method, jointIndex, toolId))
        {
            throw new MasteringException(
                    MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
                    String.format("Remaster joint not possible with method '%s', jointID '%s' "
                            + "and toolId '%s'", method, jointIndex + 1, toolId));
        }
        // Remastering takes the same route as mastering, so the joint and its coupled joints are
        // unmastered before the algorithm masters again. The HMI flag reaches the controller
        // through isActionExecutable.
        doMasterJoint(method, jointIndex, toolId);
    }

    @Override
    public ToolOffsetValidity learnToolOffset(MasteringMethod method, int jointIndex, String toolId)
            throws MasteringException
    {
        _precondition.check();
        ensureValidJointIndex(jointIndex);
        // The tool ID is checked before the action query, so a null, blank or too-long ID fails
        // with IllegalArgumentException without contacting the algorithm.
        ensureValidToolID(toolId);
        if (!isActionExecutable(MasteringAction.LEARN_TOOL_OFFSET, method, jointIndex, toolId))
        {
            throw new MasteringException(
                    MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
                    String.format("Learn tool offset not possible with method '%s', jointID '%s' "
                            + "and toolId '%s'", method, jointIndex + 1, toolId));
        }
        return doLearnToolOffset(method, jointIndex, toolId);
    }

    @Override
    public ToolOffsetValidity relearnToolOffset(MasteringMethod method, int jointIndex, String toolId)
            throws MasteringException
    {
        _precondition.check();
        ensureValidJointIndex(jointIndex);
        ensureValidToolID(toolId);
        if (!isActionExecutable(MasteringAction.RELEARN_TOOL_OFFSET, method, jointIndex, toolId))
        {
            throw new MasteringException(
                    MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
                    String.format("Relearn tool offset not possible with method '%s', jointID '%s'"
                            + " and toolId '%s'", method, jointIndex + 1, toolId));
        }
        return doLearnToolOffset(method, jointIndex, toolId);
    }

    @Override
    public MasteringCheckData checkMastering(MasteringMethod method, int jointIndex, String toolId)
            throws MasteringException
    {
        _precondition.check();
        ensureValidJointIndex(jointIndex);
        if (!isActionExecutable(MasteringAction.CHECK_MASTERING, method, jointIndex, toolId))
        {
            throw new MasteringException(
                    MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
                    String.format("Check mastering not possible with method '%s', jointID '%s' ",
                            method, jointIndex + 1));
        }
        MasteringCheckData check = doCheckMastering(method, jointIndex, toolId);
        // A plain mastering check clears the relearn-tool-offset part of the result, so callers
        // get only the mastering outcome; checkMasteringAndToolOffset returns the full result.
        check.getMasteringCheckResult().relearnToolOffsetInfo = null;
        return check;
    }

    @Override
    public MasteringCheckData checkMasteringAndToolOffset(MasteringMethod method, int jointIndex,
            String toolId) throws MasteringException
    {
        _precondition.check();
        ensureValidJointIndex(jointIndex);
        if (!isActionExecutable(MasteringAction.CHECK_MASTERING_AND_TOOL_OFFSET, method,
                jointIndex, toolId))
        {
            throw new MasteringException(
                    MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
                    String.format(
                            "Check mastering and tool offset not possible with method '%s', "
                                    + "jointID '%s' and toolId '%s'",
                            method, jointIndex + 1, toolId));
        }
        return doCheckMastering(method, jointIndex, toolId);
    }

    @Override
    public void updateMastering(MasteringMethod masteringMethod, int jointIndex, String toolId,
            double newJointPosition, final double newMotorPosition, final double newEncoderReference)
            throws MasteringException
    {
        _precondition.check();
        ensureValidJointIndex(jointIndex);
        // No action-enabled check is made here; after the precondition and index checks the update
        // goes straight to doUpdateMastering.
        doUpdateMastering(masteringMethod, jointIndex, toolId, newJointPosition, newMotorPosition,
                newEncoderReference);
    }

    @Override
    public void updateToolOffset(MasteringMethod masteringMethod, int jointIndex, String toolId, double newToolOffset)
            throws MasteringException
    {
        _precondition.check();
        ensureValidJointIndex(jointIndex);
        ensureValidToolID(toolId);
        // Like updateMastering, this skips the action-enabled check, but the tool ID is validated
        // first.
        doUpdateToolOffset(masteringMethod, jointIndex, toolId, newToolOffset);
    }

    @Override
    public void moveToMamesIfRequired(MasteringMethod masteringMethod, int jointIndex)
            throws MasteringException
    {
        _precondition.check();
        ensureValidJointIndex(jointIndex);

        // The move is left to the algorithm, which decides whether the joint actually needs to
        // move.
        IMasteringAlgorithm algorithm = _algorithmSelector.getAlgorithm(_robot.get(), _executionService, masteringMethod);

        LOG.debug("Move to Mames. MasteringMethod: {}, selected algorithm: {}",
                masteringMethod, algorithm);
        algorithm.moveToMamesIfRequired(jointIndex);
    }

    private boolean isUnmasteringExecutable(int jointIndex)
    {
        // A null tool ID is passed because only the per-joint mastering states are read from the
        // result.
        PositionMasteringInfo masteringInfo = getMasteringInfo(null);
        return masteringInfo.getMasteringStates()[jointIndex];
    }

    private boolean isActionExecutable(MasteringAction action, MasteringMethod method, int jointIndex,
            String toolId)
    {
        MasteringActionsInfo[] executableMasteringActionsInfo = getExecutableMasteringActionsInfo(method, toolId);
        // Relies on the returned array being indexed by joint, so
        // executableMasteringActionsInfo[jointIndex] belongs to the validated joint.
        for (MasteringActionEnabledInfo enabledInfo : executableMasteringActionsInfo[jointIndex].actionEnabledInfo)
        {
            if (enabledInfo.action == action)
            {
                // The first entry matching the action decides the result; later duplicates are not
                // examined.
                return enabledInfo.enabled;
            }
        }
        return false;
    }

    private void doUnmasterPosition(int jointIndex) throws MasteringException {
        try {
            _positionMastering.unmasterPosition(jointIndex);
        } catch (SsrExecutionException e) {
            // Controller execution failures are wrapped so callers see a MasteringException
            // carrying UNMASTER_POSITION_FAILED and the original cause.
            throw new MasteringException(MasteringFailedReason.UNMASTER_POSITION_FAILED, e);
        }
    }

    private void doUnmasterPositionOfCoupledJoints(int jointIndex) throws MasteringException {
        // Relies on the coupled-joints map holding an entry, possibly empty, for every joint index
        // passed here; an empty array unmasters nothing.
        final int[] coupledJointsForIndex = getCoupledJointsInfo().get(jointIndex);
        final int lastIndex = coupledJointsForIndex.length - 1;

        // Unmasters in reverse order of the array: for coupled joints {3, 4, 5} the order is 5, 4,
        // 3. An exception stops the loop, leaving earlier entries mastered.
        for (int index = lastIndex; index > -1; index--) {
            doUnmasterPosition(coupledJointsForIndex[index]);
        }
    }

    private void doUnmasterJoint(int jointIndex) throws MasteringException
    {
        // Coupled joints are unmastered before the joint itself; if any of them fails, the joint
        // keeps its mastering.
        doUnmasterPositionOfCoupledJoints(jointIndex);
        doUnmasterPosition(jointIndex);
    }

    private void doMasterJoint(MasteringMethod method, int jointIndex, String toolId)
            throws MasteringException
    {
        // Mastering always starts by unmastering the joint and its coupled joints, so the
        // algorithm works from an unmastered state; if unmastering throws, the algorithm is not
        // called.
        doUnmasterJoint(jointIndex);

        IMasteringAlgorithm algorithm = _algorithmSelector.getAlgorithm(_robot.get(),_executionService, method);
        LOG.debug("Master joint. MasteringMethod: {}, selected algorithm: {}", method, algorithm);
        algorithm.master(jointIndex, toolId);
    }

    private void doUpdateMastering(MasteringMethod method, int jointIndex, String toolId,
            final double newJointPosition, final double newMotorPosition,
            final double newEncoderReference) throws MasteringException
    {
        // Only the coupled joints are unmastered here; the joint's own mastering is left for the
        // algorithm to overwrite with the new positions.
        doUnmasterPositionOfCoupledJoints(jointIndex);

        IMasteringAlgorithm algorithm = _algorithmSelector.getAlgorithm(_robot.get(), _executionService, method);
        LOG.debug("Update mastering. MasteringMethod: {}, selected algorithm: {}", method,
                algorithm);
        algorithm.updateMastering(jointIndex, toolId, newJointPosition, newMotorPosition,
                newEncoderReference);
    }

    private void doUpdateToolOffset(MasteringMethod method, int jointIndex, String toolId, double newToolOffset)
            throws MasteringException
    {
        // Tool offsets change without any unmastering step, unlike mastering updates.
        IMasteringAlgorithm algorithm = _algorithmSelector.getAlgorithm(_robot.get(), _executionService, method);

        LOG.debug("Update tool offset. MasteringMethod: {}, selected algorithm: {}", method,
                algorithm);
        algorithm.updateToolOffset(jointIndex, toolId, newToolOffset);
    }

    private ToolOffsetValidity doLearnToolOffset(MasteringMethod method, int jointIndex, String toolId)
            throws MasteringException
    {
        IMasteringAlgorithm algorithm = _algorithmSelector.getAlgorithm(_robot.get(), _executionService,  method);
        LOG.debug("Learn tool offset. MasteringMethod: {}, selected algorithm: {}", method, algorithm);
        // Returns the algorithm's verdict on the learned offset to learnToolOffset or
        // relearnToolOffset unchanged.
        return algorithm.learnToolOffset(jointIndex, toolId);
    }

    private MasteringCheckData doCheckMastering(MasteringMethod method, int jointIndex, String toolId)
            throws MasteringException
    {
        IMasteringAlgorithm algorithm = _algorithmSelector.getAlgorithm(_robot.get(), _executionService, method);

        LOG.debug("Check. MasteringMethod: {}, selected algorithm: {}", method, algorithm);
        // Returns the algorithm's check data, which checkMastering then trims and
        // checkMasteringAndToolOffset returns as is.
        return algorithm.check(jointIndex, toolId);
    }

    @Override
    public PositionRange getPositionRange(int jointIdx) throws PositionRangeException
    {
        // Passed straight to the controller; no joint index validation is done here, so range
        // errors come from the controller as PositionRangeException or otherwise.
        return _positionMastering.getPositionRangeState(jointIdx);

    }

    @Override
    public MasteringConfig getMasteringConfiguration(String toolId)
    {
        // Passed to the controller without validating the tool ID.
        return _positionMastering.getMasteringConfig(toolId);
    }

    @Override
    public ArrayList<String> getToolIds()
    {
        return _positionMastering.getToolIds();
    }

    @Override
    public void deleteTool(String toolId)
    {
        // Deletion goes to the controller without the precondition check or tool ID validation
        // used by the offset actions.
        _positionMastering.deleteTool(toolId);
    }

    @Override
    public void setIsHmiSourceOfMastering(boolean isMasteringSourceFromHMI)
    {
        // Only stored; the controller sees the new value the next time an action query or
        // mastering call pushes it.
        _hmiIsSourceOfMastering = isMasteringSourceFromHMI;
    }

    @Override
    public boolean isHmiSourceOfMastering()
    {
        return _hmiIsSourceOfMastering;
    }

}
