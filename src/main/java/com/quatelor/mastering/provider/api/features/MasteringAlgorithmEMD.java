package com.quatelor.mastering.provider.api.features;

import com.quatelor.common.ThreadUtil;
import com.quatelor.mastering.provider.api.common.IMasteringAlgorithmHelper;
import com.quatelor.mastering.provider.api.exception.MasteringException;
import com.quatelor.mastering.provider.api.exception.NotReadyToMoveException;
import com.quatelor.mastering.provider.api.motions.MasteringJointJoggingMotion;
import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringException;
import com.quatelor.roboticsAPI.deviceModel.JointLimits;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.MasteringResult;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.IMotionContainerListener;
import com.quatelor.roboticsAPI.motionModel.stopConditions.IMotionStopCondition;
import com.quatelor.roboticsAPI.motionModel.stopConditions.JointStopCondition;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class MasteringAlgorithmEMD is an implementation of the
 * IMasteringAlgorithm interface for EMD-based mastering of axes.
 */
public class MasteringAlgorithmEMD implements IMasteringAlgorithm {

	private static final Logger LOG = LoggerFactory.getLogger(MasteringAlgorithmEMD.class);
	private final IMasteringAlgorithmHelper _masteringHelper;
	private final IPositionMastering _positionMastering;
	private final Robot _robot;
	private static final double MAINTAIN_TIMEOUT_SECS = 0.5;
	/**
	 * Scales the ratio of mastering velocity to max joint speed into the relative jog velocity.
	 */
	private static final double REDFACVEL_INV = 6.66;
	/**
	 * Pause in ms between notch checks in pollUntilNotchFound.
	 */
	private static final long POLLINGTIME_FOR_NOTCHFOUNDCHECKS = 50L;

	/**
	 * returns a new instance of a MasteringAlgorithmEMD
	 * 
	 * @param robot
	 *            - a Robot object necessary for the following mastering
	 *            operations.
	 * @return the MasteringAlgorithmEMD instance
	 */
	public static MasteringAlgorithmEMD instanceFor(final Robot robot) {
		return new MasteringAlgorithmEMD(robot);
	}

	/**
	 * The helper and the position mastering both act on this same robot.
	 */
	private MasteringAlgorithmEMD(final Robot robot) {
		_robot = robot;
		_masteringHelper = new MasteringAlgorithmHelper(robot);
		_positionMastering = new PositionMastering(robot);
	}

	/**
	 * EMD mastering of one axis.
	 * 
	 * @see com.quatelor.mastering.provider.api.features.IMasteringAlgorithm#masterAxis
	 *      (int)
	 * 
	 */
	@Override
	public List<Integer> masterAxis(final int axisNum) throws MasteringException {
		/* Check if axis is masterable */
		List<Integer> unmasteredAxisIndices = null;
		// An already mastered axis is rejected before any reset or motion.
		if (_positionMastering.isAxisMastered(axisNum)) {
			throw new MasteringException(MasteringResult.ALREADY_MASTERED);
		}
		// Axis 5 is never moved here; it takes its reference from setPositionReference. Every
		// other axis goes through doMastering.
		if (axisNum != 5) {
			/* EMD mastering for every axis but axis number 5 */
			LOG.info("Starting EMD-based position mastering for axis with ID #{}", axisNum);
			unmasteredAxisIndices = doMastering(axisNum);
		} else {
			/*
			 * manual reference mastering via setPositionReference
			 */
			LOG.info("Starting manual position mastering for axis with ID #{}", axisNum);
			try {
				unmasteredAxisIndices = _positionMastering.setPositionReference(axisNum);
			} catch (PositionMasteringException e) {
				// This is the same result code the EMD path uses when confirming the notch fails,
				// so callers cannot tell the two paths apart by result.
				throw new MasteringException(MasteringResult.SET_NEW_POSITION_VALUE_FOR_NOTCH_POSITION_FAILED, e);
			}
		}
		return unmasteredAxisIndices;
	}

	/**
	 * The EMD-based mastering algorithm doesn't need a pre-mastering position.
	 * 
	 * @see com.quatelor.mastering.provider.api.features.IMasteringAlgorithm#searchPreMasteringPosition
	 *      (int)
	 * @param axisID
	 *            the axis ID, only used for logging
	 */
	@Override
	public void searchPreMasteringPosition(int axisID) {
		LOG.info("Mastering: Skipping searchPreMasteringPosition for Axis #{} because of EMD-based mastering method",
				axisID);
	}

	/**
	 * Start EMD mastering of a specific axis.
	 * 
	 * @param axisNum
	 *            axis which should be mastered
	 * @return the list of axes which are currently not mastered
	 */
	protected List<Integer> doMastering(final int axisNum) throws MasteringException {
		// Resetting the ipo home interface after an exception would be a good
		// way to clean up
		boolean cleanUpNecessaryFlag = false;
		// If this first reset fails, the flag is still false, so no second reset is attempted.
		try {
			_positionMastering.resetIpoHomeInterface(axisNum);
			cleanUpNecessaryFlag = true; // reset was successful, so we are in a
			// defined state, so we can clean up
		} catch (final PositionMasteringException e) {
			throw new MasteringException(MasteringResult.RESET_IPO_HOME_FAILED, e);
		}
		// The flag is true while the interface may be left active, so any exception from
		// activation or motion triggers a reset in finally.
		try {
			tryActivateIpoHomeInterface(axisNum);
			tryExecuteMasteringMotion(axisNum);
			// This is cleared only after the motion returned normally. The reset is then skipped
			// and the notch is confirmed below.
			cleanUpNecessaryFlag = false; // no clean up necessary, because mastering was successful.
		} finally {
			if (cleanUpNecessaryFlag) {
				try {
					// ResetIpoHomeInterface, because an exception occurred during mastering.
					_positionMastering.resetIpoHomeInterface(axisNum);
				} catch (final PositionMasteringException e) {
					// This failure is only logged, so the exception from activation or motion
					// keeps propagating unchanged.
					LOG.error("Reset of ipoHome interface after exception failed (Axis #{})", axisNum, e);
					// but ignoring this error because we won't show it to the outside..
				}
			}
		}
		/* try to confirm the mastering results */
		List<Integer> unmasteredAxisIndices;
		// This is reached only when activation and motion completed, because their exceptions
		// leave the method through the finally block.
		try {
			unmasteredAxisIndices = _positionMastering.setPositionNotch(axisNum);
		} catch (final PositionMasteringException e) {
			throw new MasteringException(MasteringResult.SET_NEW_POSITION_VALUE_FOR_NOTCH_POSITION_FAILED, e);
		}
		return unmasteredAxisIndices;
	}

	protected void tryActivateIpoHomeInterface(int axisNum) throws MasteringException {
		try {
			_positionMastering.activateIpoHomeInterface(axisNum);
		} catch (final PositionMasteringException e) {
			throw new MasteringException(MasteringResult.ACTIVATE_IPO_HOME_FAILED, e);
		}
	}

	/**
	 * Maps each failure of the motion to its own result. NotReadyToMoveException is unchecked and
	 * comes from the helper's moveAsync.
	 */
	protected void tryExecuteMasteringMotion(int axisNum) throws MasteringException {
		try {
			executeMasteringMotion(axisNum);
		} catch (final TimeoutException e) {
			throw new MasteringException(MasteringResult.MASTERING_MOTION_START_TIMEOUT, e);
		} catch (final PositionMasteringException e) {
			throw new MasteringException(MasteringResult.MASTERING_POSITION_NOT_FOUND, e);
		} catch (final NotReadyToMoveException e) {
			throw new MasteringException(MasteringResult.ROBOT_NOT_READY_TO_MOVE, e);
		}
	}

	/**
	 * Execute a real EMD mastering motion.
	 * 
	 * @param axisNum
	 *            selected axis for mastering
	 * @throws TimeoutException
	 *             EMD mastering timed out
	 * @throws PositionMasteringException
	 *             EMD mastering of the axis failed
	 */
	private void executeMasteringMotion(final int axisNum) throws TimeoutException, PositionMasteringException {

		/*
		 * Before executing a mastering motion, we set the timeout for the
		 * maintain state to a low value. The original value is reset in a
		 * finally scope after the motion has been started.
		 */
		final Object oldMaintainTimeout = RoboticsAPIDefaults.getRequiredParameter("MAINTAIN_TIMEOUT_SECS");
		// The lowered default applies to the motion started next. It is restored in finally even
		// if starting throws.
		RoboticsAPIDefaults.set("MAINTAIN_TIMEOUT_SECS", MAINTAIN_TIMEOUT_SECS);
		IMotionContainer motionContainer = null;
		try {
			motionContainer = startMasteringMotion(axisNum);
		} finally {
			/* setting back the maintain state timeout */
			RoboticsAPIDefaults.set("MAINTAIN_TIMEOUT_SECS", oldMaintainTimeout);
		}
		try {
			// The jog is cancelled whether or not the notch was found. Afterwards the code waits
			// for the cancel, cancels all motions through the helper and sleeps 750 ms so the axes
			// are at rest.
			pollUntilNotchFound(axisNum, motionContainer);
		} finally {
			/* cancel the mastering movement */
			motionContainer.cancel();
		}
		/* wait until the mastering movement is canceled */
		motionContainer.await();

		/* cancel all the maintain states */
		_masteringHelper.cancelAll();
		/*
		 * Wait 750 ms so the axes have stopped completely before the next
		 * movement is issued.
		 */
		ThreadUtil.milliSleep(750);
	}

	/**
	 * Polling method that waits until the notch position has been found.<br>
	 * If the notch position hasn't been found, and the mastering motion has
	 * stopped (motionContainer.isFinished()), an PositionMasteringException is
	 * thrown
	 *
	 * @param axisNum
	 *            int ID of axis which searches for mastering position
	 * @param motionContainer
	 *            motionContainer which represents the mastering jogging
	 *            movement
	 */
	private void pollUntilNotchFound(final int axisNum, final IMotionContainer motionContainer)
			throws PositionMasteringException {
		// This loop has no time limit of its own. It ends when the notch is found or when the
		// motion finishes, for example through its joint stop condition.
		while (!_positionMastering.checkIfNotchFound(axisNum)) {
			// A finished motion with no recorded notch counts as failure and becomes
			// MASTERING_POSITION_NOT_FOUND.
			if (motionContainer.isFinished()) {
				/*
				 * the mastering movement is done, but the notch hasn't been
				 * recorded --> something bad and unexpected happened!
				 */
				LOG.debug("notch not found");
				throw new PositionMasteringException(
						"Mastering-signal-recording is still running but mastering movement has stopped");
			}
			ThreadUtil.milliSleep(POLLINGTIME_FOR_NOTCHFOUNDCHECKS);
		}
		LOG.debug("notch found");
	}

	/**
	 * Starts the Mastering-movement
	 * 
	 * @param axisNum
	 *            int, ID of axis which searches for mastering position
	 * @throws TimeoutException
	 *             Throws a TimeOutException if the movement didn't start within
	 *             1000ms of sending the move command
	 * @return the motion container of the masteringMovement
	 */
	private IMotionContainer startMasteringMotion(final int axisNum) throws TimeoutException {
		LOG.debug("Moving toward the sensor");
		/*
		 * Creating a new machine data request to the robot controller in order
		 * to get the max movement distance to the notch position for the given
		 * axis
		 */
		SSR ssr = SSRFactory.createMachineDataRequest(_robot.getName(), new String[] { "maxDistEmtMastering" });
		// Each parameter needs its own synchronous request. The cast throws ClassCastException if
		// the controller is another type.
		Message response = ((SunriseController) _robot.getController()).sendSynchronousSSR(ssr);

		/*
		 * The response of the system entry "maxDistEmtMastering" isn't only a
		 * number, but an array with one entry per axis. This array here
		 * contains the entries of "maxDistEmtMastering" of the response
		 */
		double[] responseData = response.getParamDoubleArray("maxDistEmtMastering");
		// The per-axis arrays are indexed directly by axisNum, and the commanded joint position
		// and the velocity array are indexed the same way.
		double maxDistEmtMastering = responseData[axisNum]; // in rad

		LOG.debug("MaxDistEmtMastering for axis #{} is {} ° ({} rad)", axisNum, Math.toDegrees(maxDistEmtMastering),
				maxDistEmtMastering);

		/*
		 * Creating a new machine data request to the robot controller in order
		 * to get the mastering velocity for the given axis
		 */
		ssr = SSRFactory.createMachineDataRequest(_robot.getName(), new String[] { "masteringVelocity" });
		response = ((SunriseController) _robot.getController()).sendSynchronousSSR(ssr);

		/* the same procedure as above with the masteringVelocity */
		responseData = response.getParamDoubleArray("masteringVelocity");
		double masteringVelocityAbs = responseData[axisNum]; // in rad / s
		LOG.debug("MasteringVelocity for axis #{} is {} °/s ({} rad/s)", axisNum, Math.toDegrees(masteringVelocityAbs),
				masteringVelocityAbs);

		/*
		 * Creating a new machine data request to the robot controller in order
		 * to get the max joint speed allowed for the given axis
		 */
		ssr = SSRFactory.createMachineDataRequest(_robot.getName(), new String[] { "maxJointSpeed" });
		response = ((SunriseController) _robot.getController()).sendSynchronousSSR(ssr);

		/* the same procedure as above with the maxJointSpeed */
		responseData = response.getParamDoubleArray("maxJointSpeed");
		double maxJointVel = responseData[axisNum]; // in rad / s
		LOG.debug("MaxJointSpeed for axis #{} is {} °/s ({} rad/s)", axisNum, Math.toDegrees(maxJointVel), maxJointVel);
		/*
		 * the relative mastering movement-velocity is defined by the ratio of
		 * the masteringVelocity to the maxJointVel, multiplied by the factor
		 * "REDFACVEL_INV".
		 */
		double masteringVelocityRel = REDFACVEL_INV * masteringVelocityAbs / maxJointVel;

		/*
		 * Get the commanded joint position as reference for the stop condition
		 */
		JointPosition initialJointPos = _masteringHelper.getCommandedJointPosition();

		/*
		 * Start a search motion and switch the state so that the motion is
		 * running during the following steps
		 */
		JointStopCondition stopCondition = new JointStopCondition(); // new stop condition for the mastering motion

		// the maxPosition is the initial position minus the maxDistance in
		// order to master the axis/es correctly
		stopCondition.validIfGreaterThan(axisNum, initialJointPos.get(axisNum) - maxDistEmtMastering);

		// starting the movement of the axes at the given velocities
		return startRangeSearchMotion(axisNum, masteringVelocityRel,
				MasteringAlgorithmMMD.TurningDirection.MathNegative, stopCondition);

	}

	/**
	 * Method to start the mastering motion jogging in relative mode.
	 *
	 * @param axisID
	 *            The axis ID which defines the axis to be jogged.
	 * @param relMoveVel
	 *            The relative velocity.
	 * @param searchDirection
	 *            The search direction.
	 * @param stopCondition
	 *            The StopCondition that stops the motion when the condition
	 *            comes true.
	 * @return The motion encapsulated in a
	 *         {@link com.quatelor.roboticsAPI.motionModel.IMotionContainer}.
	 * @throws TimeoutException
	 *             If the motion didn't start within 1000ms. The motion is
	 *             cancelled.
	 */
	private IMotionContainer startRangeSearchMotion(final int axisID, final double relMoveVel,
			final MasteringAlgorithmMMD.TurningDirection searchDirection, final IMotionStopCondition stopCondition)
			throws TimeoutException {

		// The velocity array has six entries, all zero except axisID, so an axisID outside 0..5
		// throws ArrayIndexOutOfBoundsException.
		LOG.debug("Starting RangeSearchMotion - Axis #{}, searchDirection: {}", axisID, searchDirection);

		/* set mastering velocity to zero */
		final double[] velocities = new double[] { 0., 0., 0., 0., 0., 0. };
		/* set velocity for axis directed by the given axisID */
		velocities[axisID] = searchDirection.getValue() * relMoveVel;
		/*
		 * the value of the overallOverride can be set manually (especially for
		 * debugging) or let it be set to 1.0 for the normal mastering process
		 */
		double override = 1.0;

		/* create the jogging motion with the given velocities */
		final MasteringJointJoggingMotion motion = new MasteringJointJoggingMotion(velocities, override);

		// Without a stop condition the jog keeps running until it is cancelled.
		if (stopCondition != null) {
			motion.breakWhen(stopCondition);
		}

		/*
		 * the gatekeeper will wait for the mastering motion jogging to actually
		 * start - otherwise the asynchronous moveAsync method may return
		 * successfully, but the mastering motion jogging won't have started yet
		 */
		final MotionExecutionGatekeeper gatekeeper = new MotionExecutionGatekeeper();
		// If the robot is not ready, NotReadyToMoveException is thrown here before any motion is
		// started.
		final IMotionContainer jogContainer = _masteringHelper.moveAsync(motion, gatekeeper);
		try {
			/* wait for the jogging motion to actually start */
			gatekeeper.awaitExecuting(1000, TimeUnit.MILLISECONDS);
		} catch (final TimeoutException e) {
			/* in case of an timeout, try to cancel the jogging motion */
			jogContainer.cancel();
			// The timeout is rethrown after the cancel, so the caller reports
			// MASTERING_MOTION_START_TIMEOUT.
			throw e;
		}
		return jogContainer;
	}

	/**
	 * Every move goes through a readiness check first, so an unready robot fails with
	 * NotReadyToMoveException instead of being commanded.
	 */
	private static class MasteringAlgorithmHelper implements IMasteringAlgorithmHelper {
		private Robot _robot;

		public MasteringAlgorithmHelper(final Robot robot) {
			_robot = robot;
		}

		@Override
		public JointPosition getCommandedJointPosition() {
			return _robot.getCommandedJointPosition();
		}

		@Override
		public final JointPosition getCurrentJointPosition() {
			return _robot.getCurrentJointPosition();
		}

		@Override
		public IMotionContainer move(IMotion motion) {
			NotReadyToMoveException.checkAndThrow(_robot);
			return _robot.move(motion);
		}

		@Override
		public IMotionContainer moveAsync(IMotion motion, IMotionContainerListener listener) {
			NotReadyToMoveException.checkAndThrow(_robot);
			return _robot.moveAsync(motion, listener);
		}

		@Override
		public OperationMode getOperationMode() {
			return _robot.getOperationMode();
		}

		@Override
		public boolean robotIsReadyToMove() {
			return _robot.isReadyToMove();
		}

		@Override
		public void cancelAll() {
			// This cancels every motion of the controller's execution service, not only the
			// mastering jog.
			_robot.getController().getExecutionService().cancelAll();
			
		}

		@Override
		public final JointLimits getJointLimits() {
			return _robot.getJointLimits();
		}
		
	}
}
