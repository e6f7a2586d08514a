/*
 * Masters, learns tool offsets for, and checks one joint at a time using a hall sensor, building
 * on the superclass's shared mastering steps. Each operation first drives the joint to a
 * pre-mastering position through the finder, then runs the matching superclass step with the
 * automatic method and the configured offset sign. Learning and checking hold a
 * position-controller request for the joint throughout, wait for the brakes to close when anything
 * fails, and release the request afterwards. The search motion toward the sensor turns the joint
 * in the mathematically negative direction, bounded by the configured sensor range below its
 * starting position.
 */
package com.quatelor.mastering.provider.algorithms.mmd;

import com.quatelor.device.IJointDevice;
import com.quatelor.device.IMovableDevice;
import com.quatelor.device.common.JointPosition;
import com.quatelor.geometry.SpatialObject;
import com.quatelor.mastering.provider.IMasteringAlgorithmHelper;
import com.quatelor.mastering.provider.algorithms.AbstractMasteringAlgorithm;
import com.quatelor.mastering.provider.algorithms.TurningDirection;
import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.mastering.provider.exceptions.MasteringExceptionConverter;
import com.quatelor.mastering.provider.motions.JointStopCondition;
import com.quatelor.motion.IMotionContainer;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.MasteringCheckData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringInfo;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRangeException;
import com.quatelor.roboticsAPI.deviceModel.MasteringAction;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionEnabledInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionsInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringCheckResult;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;
import com.quatelor.roboticsAPI.safetyModel.IControllerSafety;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Algorithm for the MMD position mastering.
 */
public class MasteringAlgorithmMmd extends AbstractMasteringAlgorithm
{
    private static final Logger LOG = LoggerFactory.getLogger(MasteringAlgorithmMmd.class);

    /**
     * Brings the joint to a position from which the sensor search can start; it is called before
     * every master, learn and check.
     */
    private final IPreMasteringPositionFinder _preMasteringPositionFinder;
    /**
     * Supplies the offset sign, mastering positions, velocities and sensor ranges. The first
     * constructor also hands this same instance to the finder, so later changes to it affect both.
     */
    private final MmdMasteringConfiguration _config;

    /**
     * Constructs an instance of the mastering algorithm using hall sensor for the device.
     * 
     * @param device the device that has to be mastered
     * @param robot the device the mastered device is moved by
     * @param executionService the execution service the motion is based on
     * @param config the mastering configuration
     */
    public MasteringAlgorithmMmd(final IResource device, final SpatialObject robot, final IMotionExecutionService executionService, final MmdMasteringConfiguration config)
    {
        super(device, robot, executionService);
        // The finder is built from the superclass's collaborators, so it can only be created after
        // super has run.
        _preMasteringPositionFinder = new PreMasteringPositionFinder(getPositionMastering(), getJointDevice(), getMasteringAlgorithmHelper(), config);
        _config = config;
    }


    /**
     * Takes every collaborator ready-made, including the finder, so nothing is derived from a
     * device or robot.
     */
    public MasteringAlgorithmMmd(final String deviceName, final IPositionMastering positionMastering,
        final ISSRExecutor reqService, final IJointDevice jointDevice, final IMovableDevice movableDevice,
        final IControllerSafety controllerSafety, final IMasteringAlgorithmHelper masteringHelper,
        final IPreMasteringPositionFinder preMasteringPositionFinder,
        final MmdMasteringConfiguration config)
    {
        super(deviceName, positionMastering, reqService, jointDevice, movableDevice, controllerSafety,
            masteringHelper);
        _preMasteringPositionFinder = preMasteringPositionFinder;
        _config = config;
    }

    /**
     * Constructs an instance of this class with the default configuration.
     * 
     * @param device the device the algorithm is to perform on
     * @param robot the robot, which holds the device to be mastered
     * @param executionService the execution service the motion is based on
     * @return the mastering algorithm
     */
    public static MasteringAlgorithmMmd instanceFor(final IResource device, final SpatialObject robot,
            final IMotionExecutionService executionService)
    {
        // The defaults are offset sign -1, a 40-degree sensor range, search velocity 0.9 for each
        // joint and prepare velocity 0.25.
        final MmdMasteringConfiguration config = new MmdMasteringConfiguration();
        LOG.debug("MMD mastering for LBR");

        return new MasteringAlgorithmMmd(device, robot, executionService, config);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.mastering.provider.IMasteringAlgorithm#master(int, java.lang.String)
     */
    @Override
    public void master(final int jointIndex, final String toolId) throws MasteringException
    {
        LOG.info("Starting position mastering for jointID {} and tool with ID '{}'", jointIndex + 1, toolId);

        // Positioning comes first; if it throws, doMastering is never reached.
        _preMasteringPositionFinder.searchPreMasteringPosition(jointIndex);

        doMastering(jointIndex, toolId, MasteringMethod.AUTOMATIC, _config.getMamesOffsetSign());

        LOG.debug("Mastering for jointID {} and tool with ID '{}' finished successfully", jointIndex + 1, toolId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.mastering.provider.IMasteringAlgorithm#learnToolOffset(int, java.lang.String)
     */
    @Override
    public ToolOffsetValidity learnToolOffset(final int jointIndex, final String toolId) throws MasteringException
    {
        // The tool is validated before the controller request is made, so an invalid tool fails
        // without acquiring anything that would need releasing.
        ensureValidToolForLearnOffset(toolId);

        LOG.info("Starting learn tool offset for jointID {} and tool with ID '{}'", jointIndex + 1, toolId);

        try
        {
            // Acquires the joint's position-controller request; the finally block releases it on
            // every path, success included.
            standardPositionControllerRequest(jointIndex, true);

            _preMasteringPositionFinder.searchPreMasteringPosition(jointIndex);
            final ToolOffsetValidity validity = doLearnOffset(jointIndex, toolId, MasteringMethod.AUTOMATIC, _config.getMamesOffsetSign());

            LOG.debug("Learn tool offset for jointID {} and tool with ID '{}' finished successfully", jointIndex + 1, toolId);

            return validity;
        }
        // on failure, wait until the brakes are closed again before rethrowing
        catch (final RuntimeException | MasteringException e)
        {
            // The catch runs before finally, so the brakes are confirmed closed before the
            // controller request is released. The original exception is then rethrown unchanged.
            getMasteringAlgorithmHelper().waitForClosedBrakes();

            throw e;
        }
        finally
        {
            standardPositionControllerRequest(jointIndex, false);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.mastering.provider.IMasteringAlgorithm#check(int, java.lang.String)
     */
    @Override
    public MasteringCheckData check(final int jointIndex, final String toolId) throws MasteringException
    {
        LOG.info("Starting check for jointID {} and tool with ID '{}'", jointIndex + 1, toolId);

        try
        {
            standardPositionControllerRequest(jointIndex, true);

            _preMasteringPositionFinder.searchPreMasteringPosition(jointIndex);

            final MasteringCheckResult result = doCheck(jointIndex, toolId, MasteringMethod.AUTOMATIC,
                    _config.getMamesOffsetSign());

            final MasteringCheckData data = new MasteringCheckData(result, true);

            LOG.debug("Check for jointID {} and tool with ID '{}' finished successfully", jointIndex + 1, toolId);

            return data;
        }
        // on failure, wait until the brakes are closed again before rethrowing
        catch (final RuntimeException | MasteringException e)
        {
            getMasteringAlgorithmHelper().waitForClosedBrakes();

            throw e;
        }
        finally
        {
            standardPositionControllerRequest(jointIndex, false);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.mastering.provider.IMasteringAlgorithm#moveToMamesIfRequired(int)
     */
    @Override
    public void moveToMamesIfRequired(final int jointIndex) throws MasteringException
    {
        // Always moves, with no check whether the joint is already there. The target is this
        // joint's entry of the configured mastering positions (0 for every joint by default), at
        // the prepare velocity (0.25 by default). An index beyond the configured array throws
        // ArrayIndexOutOfBoundsException.
        moveToMames(jointIndex, _config.getMames()[jointIndex], _config.getJoggingVelocityWhenPrepare());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.mastering.provider.IMasteringAlgorithm#getExecutableMasteringActionsInfo(com.quatelor.roboticsAPI.
     * controllerModel.sunrise.positionMastering.PositionMasteringInfo)
     */
    @Override
    public MasteringActionsInfo[] getExecutableMasteringActionsInfo(final PositionMasteringInfo masteringInfo)
    {
        // Unmaster is enabled exactly when the joint is mastered. All other flags come from the
        // inherited predicates, which receive the joint index and the whole info.
        final boolean[] isJointMastered = masteringInfo.getMasteringStates();
        final MasteringActionsInfo[] actionsForAllJoints = new MasteringActionsInfo[masteringInfo.getJointCount()];
        for (int i = 0; i < masteringInfo.getJointCount(); i++)
        {
            // Seven entries per joint, in the order unmaster, master, remaster, learn offset,
            // relearn offset, combined check, check.
            final List<MasteringActionEnabledInfo> actionsEnablingInfos = new ArrayList<MasteringActionEnabledInfo>();
            actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.UNMASTER, isJointMastered[i]));
            actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.MASTER, isMasteringExecutable(i, masteringInfo)));
            actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.REMASTER, isRemasteringExecutable(i, masteringInfo)));
            actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.LEARN_TOOL_OFFSET, isLearnToolOffsetExecutable(i, masteringInfo)));
            actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.RELEARN_TOOL_OFFSET, isRelearnToolOffsetExecutable(i, masteringInfo)));
            actionsEnablingInfos.add(new MasteringActionEnabledInfo(
                MasteringAction.CHECK_MASTERING_AND_TOOL_OFFSET, isCheckMasteringAndToolOffsetExecutable(i, masteringInfo)));
            actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.CHECK_MASTERING, isCheckMasteringExecutable(i, masteringInfo)));
            actionsForAllJoints[i] = new MasteringActionsInfo(i, actionsEnablingInfos.toArray(new MasteringActionEnabledInfo[]
            {}));
        }
        return (actionsForAllJoints);
    }

    /**
     * Starts the motion toward the sensor.
     * 
     * @param jointIndex the 0-based joint index
     * @return the motion container
     * @throws MasteringException if the search motion could not be started
     */
    @Override
    protected IMotionContainer startMasteringMotion(final int jointIndex) throws MasteringException
    {
        // target position is the negative side of the hall sensor
        final JointPosition commandedJointPos = getCommandedJointPosition();
        final JointStopCondition stopCondition = new JointStopCondition();
        // The configuration returns the range in radians; the 40-degree default is converted on
        // each call.
        final double hallSensorRange = _config.getHallSensorRange(jointIndex);
        final double initialJointPos = commandedJointPos.get(jointIndex);
        // The motion stays valid only while the joint is above its start minus the range. Example:
        // starting at 10 degrees with the 40-degree default, the threshold is -30 degrees, so the
        // search covers at most 40 degrees in the negative direction.
        stopCondition.validIfGreaterThan(jointIndex,
            initialJointPos - hallSensorRange);
        // Logs in degrees, although all the computation above is in radians.
        LOG.debug("Moving joint ID {} toward the sensor with range {} starting at {}", jointIndex,
            Math.toDegrees(hallSensorRange),
            Math.toDegrees(initialJointPos));

        try
        {
            // Uses the joint's search velocity from the configuration (0.9 by default). The getter
            // returns a copy, so indexing it leaves the stored array untouched.
            return getPositionRangeFinder().startSearchMotion(jointIndex,
                    _config.getJoggingVelocityWhenSearch()[jointIndex],
                TurningDirection.MATH_NEGATIVE, stopCondition, true);
        }
        catch (final PositionRangeException e)
        {
            // Converted so that callers see only MasteringException from this method.
            throw MasteringExceptionConverter.toMasteringException(e);
        }
    }
}
