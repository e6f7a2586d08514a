package com.quatelor.mastering.provider.algorithms.emd;

import com.quatelor.device.IJointDevice;
import com.quatelor.device.IMovableDevice;
import com.quatelor.device.common.JointPosition;
import com.quatelor.geometry.SpatialObject;
import com.quatelor.mastering.provider.IMasteringAlgorithmHelper;
import com.quatelor.mastering.provider.MasteringProvider;
import com.quatelor.mastering.provider.algorithms.AbstractMasteringAlgorithm;
import com.quatelor.mastering.provider.algorithms.TurningDirection;
import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.mastering.provider.exceptions.MasteringExceptionConverter;
import com.quatelor.mastering.provider.motions.JointStopCondition;
import com.quatelor.motion.IMotionContainer;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.MasteringCheckData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringInfo;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRangeException;
import com.quatelor.roboticsAPI.deviceModel.MasteringAction;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionEnabledInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionsInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringCheckResult;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;
import com.quatelor.roboticsAPI.safetyModel.IControllerSafety;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The EMD-based mastering algorithm. The joint is moved in negative direction
 * toward the sensor, at most by the machine data value maxDistEmtMastering.
 * 
 * The relative mastering velocity is derived from the machine data values
 * masteringVelocity and maxJointSpeed.
 * 
 */
public class MasteringAlgorithmEmd extends AbstractMasteringAlgorithm {

	private static final Logger LOG = LoggerFactory.getLogger(MasteringAlgorithmEmd.class);

	/**
	 * The optimal internal transmission ratio based on relative velocity given
	 * for mastering.
	 */
	private static final double REDFACVEL_INV = 6.66;

	public MasteringAlgorithmEmd(final IResource robotResource, final SpatialObject robot,
			final IMotionExecutionService executionService) {
		super(robotResource, robot, executionService);
	}

	public MasteringAlgorithmEmd(final String deviceName,
			final IPositionMastering positionMastering, final ISSRExecutor reqService,
			final IJointDevice jointDevice, final IMovableDevice movableDevice,
			final IControllerSafety controllerSafety, final IMasteringAlgorithmHelper masteringHelper) {
		super(deviceName, positionMastering, reqService, jointDevice, movableDevice, controllerSafety,
				masteringHelper);
	}

	/**
	 * Creates a new MasteringAlgorithmEmd instance for a given device, robot
	 * object and a motion execution service.
	 * 
	 * @param device
	 *            the physical device
	 * @param robot
	 *            the robot object
	 * @param executionService
	 *            the {@link IMotionExecutionService}
	 * @return the MasteringAlgorithmEmd instance
	 */
	public static MasteringAlgorithmEmd instanceFor(final IResource device, final SpatialObject robot,
			final IMotionExecutionService executionService) {
		return new MasteringAlgorithmEmd(device, robot, executionService);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void master(final int jointIndex, final String toolId) throws MasteringException {
		LOG.info("Starting position mastering for jointID {} ", (jointIndex + 1));
		LOG.info("Starting EMD-based position mastering for jointID {} ", (jointIndex + 1));
		doMastering(jointIndex, toolId, MasteringMethod.EMD, MasteringProvider.POSITIVE_MAMES_OFFSET_SIGN);
		LOG.debug("Mastering for jointID {} and tool with ID '{}' finished successfully", (jointIndex + 1), toolId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ToolOffsetValidity learnToolOffset(final int jointIndex, final String toolId)
			throws MasteringException {

		// This runs outside the try block. If it throws, neither the wait for closed brakes nor
		// the controller reset below takes place.
		ensureValidToolForLearnOffset(toolId);
		LOG.info("Starting learn tool offset for jointID {} and tool with ID '{}'", (jointIndex + 1), toolId);
		try {
			// The request is raised inside the try block, so the finally block resets it on every
			// path, even if this call itself fails.
			standardPositionControllerRequest(jointIndex, true);
			final ToolOffsetValidity toolOffsetValidity = doLearnOffset(jointIndex, toolId, MasteringMethod.EMD,
					MasteringProvider.POSITIVE_MAMES_OFFSET_SIGN);
			LOG.debug("Learn tool offset for jointID {} and tool with ID '{}' finished successfully", (jointIndex
					+ 1), toolId);
			return toolOffsetValidity;
		} catch (final RuntimeException | MasteringException e) {
			// In case of a non-lowlevel error ensure that all brakes are closed
			// before throwing an error or leaving the try block
			getMasteringAlgorithmHelper().waitForClosedBrakes();
			throw e;
		} finally {
			standardPositionControllerRequest(jointIndex, false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MasteringCheckData check(final int jointIndex, final String toolId) throws MasteringException {
		LOG.info("Starting check for jointID {} and tool with ID '{}'", (jointIndex + 1), toolId);
		try {
			standardPositionControllerRequest(jointIndex, true);
			final MasteringCheckResult result = doCheck(jointIndex, toolId, MasteringMethod.EMD,
					MasteringProvider.POSITIVE_MAMES_OFFSET_SIGN);
			final MasteringCheckData data = new MasteringCheckData(result, false);
			LOG.debug("Check for jointID {} and tool with ID '{}' finished successfully", (jointIndex + 1),
					toolId);
			return data;

		} catch (final RuntimeException | MasteringException e) {
			// In case of a non-lowlevel error ensure that all brakes are closed
			// before throwing an error or leaving the try block
			getMasteringAlgorithmHelper().waitForClosedBrakes();
			throw e;
		} finally {
			standardPositionControllerRequest(jointIndex, false);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This implementation does nothing.
	 */
	@Override
	public void moveToMamesIfRequired(final int jointIndex) {
		// Nothing to do for this algorithm
	}

	/**
	 * Checks which mastering action for the specified joint is executable. A
	 * mastering action is executable if the requirements specified in the
	 * {@link MasteringMethod#EMD EMD} documentation are fulfilled.
	 * 
	 * @param masteringInfo
	 *            The current mastering info. (So that the same mastering info
	 *            can be used to determine the executable mastering actions for
	 *            all joints.)
	 * @return the info of the executable mastering actions
	 */
	@Override
	public MasteringActionsInfo[] getExecutableMasteringActionsInfo(
			final PositionMasteringInfo masteringInfo) {

		// The device state is read once, so all joints are judged against the same snapshot, like
		// the shared masteringInfo.
		final MasteringDeviceState deviceState = getPositionMastering().getMasteringDeviceState();
		LOG.debug("The mastering device state is: '{}'", deviceState);

		// isJointMastered is indexed up to getJointCount() - 1, so it must hold at least that many
		// entries.
		final boolean[] isJointMastered = masteringInfo.getMasteringStates();

		final MasteringActionsInfo[] actionsForAllJoints = new MasteringActionsInfo[masteringInfo.getJointCount()];
		// Every joint gets the same seven actions in a fixed order. UNMASTER is enabled exactly
		// when the joint is mastered, whatever the device state. The other six also need
		// JOINT_IN_MASTERING_RANGE.
		for (int i = 0; i < masteringInfo.getJointCount(); i++) {
			final List<MasteringActionEnabledInfo> actionsEnablingInfos = new ArrayList<>();
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.UNMASTER,
					isJointMastered[i]));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.MASTER, isMasteringExecutable(
					i, masteringInfo, deviceState)));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.REMASTER,
					isRemasteringExecutable(i, masteringInfo, deviceState)));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.LEARN_TOOL_OFFSET,
					isLearnToolOffsetExecutable(i, masteringInfo, deviceState)));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.RELEARN_TOOL_OFFSET,
					isRelearnToolOffsetExecutable(i, masteringInfo, deviceState)));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(
					MasteringAction.CHECK_MASTERING_AND_TOOL_OFFSET,
					isCheckMasteringAndToolOffsetExecutable(i, masteringInfo, deviceState)));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.CHECK_MASTERING,
					isCheckMasteringExecutable(i, masteringInfo, deviceState)));

			// The joint index stored in each entry is 0-based, unlike the 1-based IDs in the log
			// messages.
			actionsForAllJoints[i] = new MasteringActionsInfo(i, actionsEnablingInfos
					.toArray(new MasteringActionEnabledInfo[0]));
		}

		return actionsForAllJoints;

	}

	/**
	 * This method starts a motion to find the EMD.
	 * 
	 * @param jointIndex
	 *            the joint index
	 * @return the motion container of the started motion
	 * @throws MasteringException
	 *             A {@link MasteringException} is thrown if the search motion
	 *             could not start
	 */
	@Override
	protected IMotionContainer startMasteringMotion(final int jointIndex)
			throws MasteringException {

		LOG.debug("Moving toward the sensor during mastering of jointID {} ", (jointIndex + 1));
		// Service to get the MaxDistEmtMastering
		SSR ssr = SSRFactory.createMachineDataRequest(getDeviceName(), new String[] { "maxDistEmtMastering" }); //$NON-NLS$
		Message response = getRequestService().sendSynchronousSSR(ssr);
		final double[] responseData = response.getParamDoubleArray("maxDistEmtMastering"); //$NON-NLS$
		// The machine data arrays are indexed by the 0-based joint index. The value is used in
		// rad, as the degree conversion in the log shows.
		final double maxDistEmtMastering = responseData[jointIndex];
		LOG.debug("MaxDistEmtMastering for jointID {} is {} deg ({} rad)", (jointIndex + 1), //$NON-NLS$
				Math.toDegrees(maxDistEmtMastering), maxDistEmtMastering);

		// Optimal internal transmission ratio based on relative velocity given
		// for mastering
		final double masteringVelocityRel = getMasteringVelocityRel(jointIndex);

		// Jog joint
		final JointPosition initialJointPos = getCommandedJointPosition();

		final JointStopCondition stopCondition = new JointStopCondition();
		// The search runs only in negative direction. The jog may travel at most
		// maxDistEmtMastering below the commanded start, e.g. a start of 0.5 rad with 0.2 rad
		// gives a bound of 0.3 rad.
		stopCondition.validIfGreaterThan(jointIndex, initialJointPos.get(jointIndex) - maxDistEmtMastering);
		try {
			// The true flag disables the control loop monitoring for this jog. A start timeout
			// arrives as PositionRangeException and leaves as MasteringException.
			return getPositionRangeFinder().startSearchMotion(jointIndex, masteringVelocityRel,
					TurningDirection.MATH_NEGATIVE, stopCondition, true);
		} catch (final PositionRangeException e) {
			throw MasteringExceptionConverter.toMasteringException(e);
		}
	}

	private double getMasteringVelocityRel(final int jointIndex) {
		// Service to get the MasteringVelocity
		SSR ssr = SSRFactory.createMachineDataRequest(getDeviceName(), new String[] { "masteringVelocity" }); //$NON-NLS$
		Message response = getRequestService().sendSynchronousSSR(ssr);
		double[] responseData = response.getParamDoubleArray("masteringVelocity"); //$NON-NLS$
		final double masteringVelocityAbs = responseData[jointIndex];
		LOG.debug("MasteringVelocity for jointID {} is {} °/s ({} rad/s)", (jointIndex + 1), //$NON-NLS$
				Math.toDegrees(masteringVelocityAbs), masteringVelocityAbs);

		// Service to get the maxJointVel
		ssr = SSRFactory.createMachineDataRequest(getDeviceName(), new String[] { "maxJointSpeed" }); //$NON-NLS$
		response = getRequestService().sendSynchronousSSR(ssr);
		responseData = response.getParamDoubleArray("maxJointSpeed"); //$NON-NLS$
		final double maxJointVel = responseData[jointIndex];
		LOG.debug("MaxJointSpeed for jointID {} is {} °/s ({} rad/s)", (jointIndex + 1), //$NON-NLS$
				Math.toDegrees(maxJointVel), maxJointVel);

		// Optimal internal transmission ratio based on relative velocity given
		// for mastering
		return REDFACVEL_INV * masteringVelocityAbs / maxJointVel;
	}

	/**
	 * Any device state other than JOINT_IN_MASTERING_RANGE disables the action without consulting
	 * the base class. The five helpers below use the same gate.
	 */
	private boolean isMasteringExecutable(final int jointIndex, final PositionMasteringInfo masteringInfo,
			final MasteringDeviceState deviceState) {

		if (deviceState != MasteringDeviceState.JOINT_IN_MASTERING_RANGE) {
			return false;
		}

		return super.isMasteringExecutable(jointIndex, masteringInfo);
	}

	private boolean isRemasteringExecutable(final int jointIndex, final PositionMasteringInfo masteringInfo,
			final MasteringDeviceState deviceState) {

		if (deviceState != MasteringDeviceState.JOINT_IN_MASTERING_RANGE) {
			return false;
		}

		return super.isRemasteringExecutable(jointIndex, masteringInfo);
	}

	private boolean isLearnToolOffsetExecutable(final int jointIndex, final PositionMasteringInfo masteringInfo,
			final MasteringDeviceState deviceState) {

		if (deviceState != MasteringDeviceState.JOINT_IN_MASTERING_RANGE) {
			return false;
		}

		return super.isLearnToolOffsetExecutable(jointIndex, masteringInfo);
	}

	private boolean isRelearnToolOffsetExecutable(final int jointIndex, final PositionMasteringInfo masteringInfo,
			final MasteringDeviceState deviceState) {

		if (deviceState != MasteringDeviceState.JOINT_IN_MASTERING_RANGE) {
			return false;
		}

		return super.isRelearnToolOffsetExecutable(jointIndex, masteringInfo);
	}

	private boolean isCheckMasteringAndToolOffsetExecutable(final int jointIndex,
			final PositionMasteringInfo masteringInfo, final MasteringDeviceState deviceState) {

		if (deviceState != MasteringDeviceState.JOINT_IN_MASTERING_RANGE) {
			return false;
		}

		return super.isCheckMasteringAndToolOffsetExecutable(jointIndex, masteringInfo);
	}

	private boolean isCheckMasteringExecutable(final int jointIndex, final PositionMasteringInfo masteringInfo,
			final MasteringDeviceState deviceState) {

		if (deviceState != MasteringDeviceState.JOINT_IN_MASTERING_RANGE) {
			return false;
		}
		return super.isCheckMasteringExecutable(jointIndex, masteringInfo);
	}
}
